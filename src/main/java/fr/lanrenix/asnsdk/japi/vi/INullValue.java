package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 NULL value. This interface is used as a marker. You cannot act on it in your application.
//
//

public interface INullValue extends IValue
{
}
