package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConstraintException;
import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 open type field (SET and SEQUENCE component).
//
//

public interface IOpenTypeFieldType extends IType
{
   /**
    *   Returns an array containing informations on the named items referenced in the
    *  parent INamedType's AT-notation field.
   *
   *  @param  ctx         The context associated with the current thread.
   *
    *  @param  pContext   The AT-notation Field information.
   *
    *   @return            Array of the named items referenced in the parent INamedType's AT-notation field or
   *            null if the AT-notation field is not present.
    */
   //asn-signature type-safe
   INamedItem[] getNamedItems( Context ctx, IAtNotationContext pContext );

   /**
   *   Returns the special named item created to decode undecodable types.
   *
    *   @return        Name information.
    */
   //asn-signature type-safe
   INamedItem getUndecodableValueNamedItem();

   /**
    *   Returns true if it is necessary to call putAtNotationValues after the module encoding
    *   for the open type related to this type to be encoded correctly.
    *
    *   @return        true if it is necessary to call putAtNotationValues after the module encoding.
    */
   abstract boolean isObjectSetExtensible();

   /**
    *   Updates implicit information on the AT-NOTATION Field type.
   *
   *   @param ctx              The context associated with the current thread.
   *   @param pContext         AT-NOTATION tables.
   *   @param pContention      informations on a PER-containing type.
   *
   *   @throws Asn1ValueException      If an unexpected problem occurs.
   *   @throws ConstraintException     If one or more contraints are violated.
    */
   //asn-signature type-safe
	abstract void putAtNotationValues(Context ctx, IAtNotationContext pContext, ITypeAssignment pContention)
         throws Asn1ValueException, ConstraintException;
}
