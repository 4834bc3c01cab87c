package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 type (SET OF and SEQUENCE OF type).
//
//

public interface ISetSeqOfType extends IType
{
   /**
    *   Returns the interface to the only component (named type) of the SET OF or SEQUENCE OF ASN.1 type.
    *
    * 	@return  The IP interface of this ISetSeqOfType object's named type.
    */
   //asn-signature type-safe
   abstract ISetSeqOfNamedType getNamedType();
}
