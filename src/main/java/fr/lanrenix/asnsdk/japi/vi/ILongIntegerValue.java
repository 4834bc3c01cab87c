package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 INTEGER value (when encoded with an 64-bits signed integer).
//
//

public interface ILongIntegerValue extends IValue
{
   /**
    *   Sets the value to an 64-bits signed integer number.
    *
   *   @param ctx                The context associated with the current thread.
   * @param lVal   	  The 64-bits value of the integer number.
   *
    */
   //asn-signature type-safe
   abstract void asnSetLongValue( Context ctx, long lVal );

   /**
    *   Returns the value, encoded as an 64-bits signed integer.
    *
   *   @param ctx                The context associated with the current thread.
   *
    *   @return  The 64-bits value of the integer number.
    */
   //asn-signature type-safe
   abstract long asnGetLongValue( Context ctx );
}
