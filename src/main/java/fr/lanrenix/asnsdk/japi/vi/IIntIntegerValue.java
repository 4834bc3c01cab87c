package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 INTEGER value (when encoded with an 32-bits signed integer).
//
//

public interface IIntIntegerValue extends IValue 
{
   /**
    *   Sets the value to an 32-bits signed integer number.
    *
   *   @param ctx                The context associated with the current thread.
    * @param iVal  	     The 32-bits value of the integer number.
    */
   //asn-signature type-safe
   abstract void asnSetIntValue( Context ctx, int iVal );

   /**
    *   Returns the value, encoded as an 32-bits signed integer.
    *
   *   @param ctx                The context associated with the current thread.
    *
    *   @return  The 32-bits value of the integer number.
    */
   //asn-signature type-safe
   abstract int asnGetIntValue( Context ctx );
}
