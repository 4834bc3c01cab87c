package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 type (SET and SEQUENCE component).
//
//   This interface can be used to get information on the SET and SEQUENCE components
//   like a BOOLEAN, an INTEGER, etc.
//
//

public interface INamedType extends ILocationType
{
   /**
    *   Returns the cardinal number of the field ([1..MaxFieldNumber]) in the ASN.1 structure.
    *   If the field is a component of a SET or SEQUENCE type, the field number is the number of the component.
    *
    *   If the UNPROTECT-VALUES application option is specified, then this method returns the
    *   value 32767 which is the maximum possible value of a SNACC field number.
    *
    *   @param ctx            The context associated with the current thread.
   *
   *   @return The cardinal number.
    */
   //asn-signature type-safe
   abstract short getFieldNumber(Context ctx);

   /**
   *   Returns true if the ASN.1 type associated with this IName object is recursive,
   *   false otherwise. Note that if the ASN.1 type is recursive, its caller is also recursive.
   *   This method must be called before calling the getType() method which would else
   *  create an infinite loop.
   *
   *   @return True if the ASN.1 type is recursive false otherwise.
   */
   //asn-signature type-safe
   abstract boolean isRecursive();
}
