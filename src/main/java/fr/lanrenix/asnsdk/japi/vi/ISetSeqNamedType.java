package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 type (SET and SEQUENCE component).
//
//   This interface can be used to get information on the SET and SEQUENCE components
//   like a BOOLEAN, an INTEGER, etc.
//
//

public interface ISetSeqNamedType extends INamedType
{
   /**
    *   Returns true if the field is mandatory in the ASN.1 structure, false otherwise.
    *
   *   @param ctx                The context associated with the current thread.
   *
    * 	@return  True if the field is mandatory false otherwise.
    */
   //asn-signature type-safe
   abstract boolean isMandatory( Context ctx );

   /**
    *   Returns the default value of the field specified in the ASN.1 specification. If the field is not mandatory,
    *    the default value returned corresponds to :
    * - for optional component of a SET or SEQUENCE type : null
    * - for default component of a SET or SEQUENCE type : its default value (must be a constant)
    * This method can only be used for a DefaultValue (note the uppercase D) object.
   *
   *
    *   @return  The default value of this naming interface or null if there is no default value.
    */
   //asn-signature type-safe
   abstract IInternalValue getDefaultValue();

   /**
   *   Returns true if this ASN.1 type is defined after the extension '...' keyword.
    *
   *   @param ctx                The context associated with the current thread.
   *
    *   @return True if the field is an extension.
    */
   //asn-signature type-safe
   abstract boolean isExtension( Context ctx );

   /**
    *
    *   Returns the number which is associated with this named type and which is used in an AT-notation field,
    *   i.e. the number after an @ in the reference to the item. This value is set only if this type is part
    *   of a CLASS defined in an X.681 specification which was used in an INFORMATION-OBJECT definition.
    *   For example, the application option "UNIQUE" of the CLASS
    *   <code>LibraryRelation ::= CLASS {&action, &role, &id UNIQUE}</code>
    *   would cause the return of the value 3. The method returns 0 otherwise.
    *
    *   @return  The AT-notation associated to this item.
    */
   //asn-signature type-safe
   abstract int getAtNotationId();
}
