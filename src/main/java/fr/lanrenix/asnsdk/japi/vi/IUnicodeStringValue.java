package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 UTF8String string value.
//
//

public interface IUnicodeStringValue extends IValue
{
   /**
    *   Sets the value to a UTF8String number.
    *
   *   @param ctx                The context associated with the current thread.
    *
    * @param pToUS        The string to assign to the value.
   *
    */
   //asn-signature type-safe
   abstract void asnSetUSValue( Context ctx, String pToUS);

   /**
    *   Returns the UTF8String associated with this value.
    *
   *   @param ctx                The context associated with the current thread.
   *
    *   @return  The UTF8String.
    */
   //asn-signature type-safe
   abstract String asnGetUSValue( Context ctx );
}
