/*
 * Type node for OBJECT IDENTIFIER or, when isRelative is set, RELATIVE-OID; that flag picks both
 * the base type name and the nature. Values are compared and built as encoded bytes: the API value
 * is read and written as an octet string, and the runtime value is a ByteString slice in
 * ObjectIdentifierValue. An API value of another nature throws InvalidStructureException.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class ObjectIdentifier extends Type
{
protected boolean isRelative;

/**
 * Returns the name of the built-in ASN.1 type.
 */
public String getAsnBaseTypeName()
{
    return (isRelative ? "RELATIVE-OID" : "OBJECT IDENTIFIER");
}

/**
 * @see fr.lanrenix.asnsdk.japi.vi.IType
 */
public boolean allowUnspecifiedItems()
{
    return true;
}

public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException
{
    if (!right.asnIsNature(getNature()))
      {
        throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }
    byte[] value= ((IOctetStringValue)right).asnGetOSValue(context);
    ByteString bString= ((ObjectIdentifierValue)left).value;

    // Byte-for-byte comparison of encodings: differing lengths return false before the loop, e.g.
    // 3 stored bytes against a 4-byte value.
    if (bString.getCount()!=value.length)
      return false;
    else
      {
        byte[] bValue= bString.getValue();
        int offset= bString.getOffset();
        for (int count = 0; count < value.length; count++)
        {
            if (value[count]!=bValue[offset])
              return false;
            offset++;
        }
      }
    return true;

}

public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException
{
        if (!inputValue.asnIsNature(getNature()))
          {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
          }
        IOctetStringValue localValue= ((IOctetStringValue)inputValue);
        ByteString bString= ((ObjectIdentifierValue)defaultValue).value;
        // Copies the default encoding's slice into a fresh array, stores it in inputValue and
        // returns that same object.
        byte[] bVal= new byte[bString.getCount()];
        System.arraycopy(bString.getValue(), bString.getOffset(), bVal, 0, bVal.length);
        localValue.asnSetOSValue(context, bVal);
        return localValue;

}

public short getNature()
{
    // Both methods above test the API value against this nature, so it must match what such values
    // report.
    return (short) (isRelative ? 31 : 9);
}

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}

}
