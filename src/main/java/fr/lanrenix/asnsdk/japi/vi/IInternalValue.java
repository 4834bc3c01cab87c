package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 value. This interface is used as a marker. You cannot act on it your application..
//

public interface IInternalValue
{
}
