package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 type (SET and SEQUENCE type).
//
//   This interface can be used to get information on the SET and SEQUENCE components
//   like a BOOLEAN, an INTEGER, etc.
//
//

public interface ISetSeqType extends IType
{
   /**
    *   Returns the number of fields (components) in the ASN.1 SET or SEQUENCE type.
    *
    * @return The number of fields.
    */
   //asn-signature type-safe
   abstract int getFieldCount();

   /**
    *   Returns the number of fields (components) in the ASN.1 SET or SEQUENCE type,
    *   before the ASN.1 type extension.
    *
    * @return  The number of fixed fields.
    */
   //asn-signature type-safe
   abstract int getRootCount();

   /**
    *   Returns the number of fields (components) in the ASN.1 SET or SEQUENCE type,
    *   after the ASN.1 type extension.
    *
    * @return  The number of extension fields.
    */
   //asn-signature type-safe
   abstract int getExtCount();

   /**
    *   Returns the interface to a field component of the SET or SEQUENCE type.
    *   The index is an unsigned integer in the range [0...fieldNumber[.
    *
    *   @param    fieldIndex - the index referring to the field.
    *
    * 	@return  The IP interface of this SET or SEQUENCE object's field component.
    */
   //asn-signature type-safe
   abstract ISetSeqNamedType getNamedType(int fieldIndex);

   /**
    *   Returns the interface to an extension component of the SET or SEQUENCE type.
    *   The index is an unsigned integer in the range [0...fieldNumber[.
    *
    *   @param    fieldIndex - the index referring to the field.
    *
    * 	@return  The IP interface of this SET or SEQUENCE object's extension component.
    **/
   //asn-signature type-safe
   abstract ISetSeqExtensionGroup getExtNamedType(int fieldIndex);

   /**
    *   Returns the AT-NOTATION identifiers of this ASN.1 SET or SEQUENCE type.
    *
    *   <p>
    *   If the SET or SEQUENCE type does not contain the AT-NOTATION field,
    *   this method returns null.
    *   If no value of this SET or SEQUENCE type is defined, this method returns null.
    *
    * @return Array of the AT-NOTATION identifiers of this type.
    */
   //asn-signature type-safe
   int[] getAtNotationIdList();

}
