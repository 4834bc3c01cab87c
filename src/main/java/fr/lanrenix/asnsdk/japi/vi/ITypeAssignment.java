package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 typeAssignment (module level).
//
//

public interface ITypeAssignment extends ILocationType
{
   /**
   *   Returns the index of the type of an assignment declared at the module level.
   *
   *   @param ctx                The context associated with the current thread.
   *
    *  @return     the index of the type of an assignment declared at the module level.
    */
   //asn-signature type-safe
   abstract int getTypeIndex(Context ctx);
}
