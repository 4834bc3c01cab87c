package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 type (named SET OF or SEQUENCE OF component).
//
//   This interface can be used to get information on the SET OF or SEQUENCE OF component
//   like a BOOLEAN, an INTEGER, etc.
//
//

public interface ISetSeqOfNamedType extends INamedType
{

}
