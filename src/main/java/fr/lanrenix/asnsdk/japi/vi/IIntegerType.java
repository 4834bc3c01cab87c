package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 Integer type (IntInteger or LongInteger or HugeInteger).
// This interface is used as a marker. You cannot act on it in your application.
//

public interface IIntegerType extends IType
{
}
