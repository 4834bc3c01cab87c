package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 OCTET STRING value.
//
//

public interface IOctetStringValue extends IValue
{
   /**
    *   Sets the value to an array of bytes.
    *
   *   @param ctx                The context associated with the current thread.
   *
    * @param pToOS       The array of 'bytes' to assign to the value. The number of bytes is this array is the number of the bytes of the value string.
   *
    */
   //asn-signature type-safe
   abstract void asnSetOSValue( Context ctx, byte[] pToOS);

   /**
    *   Returns the array of contiguous bytes of the OCTET STRING associated with this value.
    *
   *   @param ctx                The context associated with the current thread.
   *
    *   @return  The array of contiguous bytes of the OCTET STRING.
    */
   //asn-signature type-safe
   abstract byte[] asnGetOSValue( Context ctx );
}
