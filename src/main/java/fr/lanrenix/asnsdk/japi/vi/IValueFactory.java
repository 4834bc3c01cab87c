package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   Interface used to declare a value factory.
//
//

public interface IValueFactory
{
   /**
    *   Create a new Virtual ASN.1 API value.
    *
   * @param ctx             The context associated with the current thread.
   * @param pType           The ASN.1 type of the value.
   *
    *   @return                      The Virtual ASN.1 API value.
    */
   //asn-signature type-safe
	IValue asnCreateValue(Context ctx, ITypeAssignment pType);
}
