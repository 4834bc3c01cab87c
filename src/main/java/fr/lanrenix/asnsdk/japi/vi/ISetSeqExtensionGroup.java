package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 extension group (SET and SEQUENCE component).
//
//   This interface can be used to get information on the SET and SEQUENCE extension components
//   like a BOOLEAN, an INTEGER, etc.
//
//

public interface ISetSeqExtensionGroup extends ISetSeqType, ISetSeqNamedType
{
   /** Returns true if it is really a group or false if the extensions are not in a group.
    * 	@param ctx				The context associated with the current thread.
    *  @return 	True if the extensions are in a group, false otherwise.
    */
   //asn-signature type-safe
   abstract boolean isGroup(Context ctx);
}
