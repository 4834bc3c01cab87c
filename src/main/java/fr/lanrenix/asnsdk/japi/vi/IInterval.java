package fr.lanrenix.asnsdk.japi.vi;

//
//   This Interface is used to return an interval constraint.
//
//

public interface IInterval
{
   /**
    *   Returns the encoded lower bound of the interval.
   *   <p>
   *  If the constraint is "MIN..MAX", this method returns Long.MIN_VALUE.
   *  Note : if the constraint has been defined with a character string field
   *        (BMPString, ...), this method returns Long.MIN_VALUE as well.
   *
    *   @return  The  lower bound.
    */
   //asn-signature type-safe
   abstract long getLowerBound();

   /**
    *   Returns the encoded upper bound of the interval.
    *
   *   <p>
   *  If the constraint is "MIN..MAX", this method return Long.MAX_VALUE.
   *  Note : if the constraint has been defined with an character string field,
   *    (BMPString, ...), this method returns Long.MAX_VALUE as well.
   *
    *   @return  The upper bound.
    */
   //asn-signature type-safe
   abstract long getUpperBound();

   /**
    *   Returns the lower bound of the integer constraint.
    *   <p>
   *   If the constraint value is larger than a 32-bits unsigned integer number, this method returns this constraint.
   *
   *   <p>
   *  If the constraint is "MIN..MAX", this method returns null.
   *
    *   @return  The lower bound or null.
    */
   //asn-signature type-safe
   abstract byte[] getHugeIntegerLowerBound();

   /**
    *   Returns the upper bound of the integer constraint.
   *   <p>
   *   If the constraint value is larger than a 32-bits unsigned integer number, this method returns this constraint.
   *
    *   <p>
   *  If the constraint is "MIN..MAX", this method returns null.
   *
    *   @return  The upper bound or null.
    */
   //asn-signature type-safe
   abstract byte[] getHugeIntegerUpperBound();
}
