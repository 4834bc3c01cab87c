/*
 * Compares and fills API string values for a restricted character string type, choosing a path by
 * type nature. UTF8String and the two OID IRI natures hold a String in UnicodeStringValue; every
 * other nature holds bytes in the ByteString slice of a NonUnicodeStringValue. Both methods first
 * require the API value to report the same nature, else throw InvalidStructureException.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class NonKnownMultiplierCharacterString extends RestrictedCharacterString
{
    /**
     * Returns true only for an exact match: same byte count and bytes, or equal String contents.
     */
    public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException
    {
        short nature= getNature();
        
        if (!right.asnIsNature(nature))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        // natures 36, 50 and 51 hold Unicode strings, all others byte strings
        else if (nature!=IType.NATURE_UTF8_STRING && nature!=IType.NATURE_OID_IRI && nature!=IType.NATURE_RELATIVE_OID_IRI)
        {
            
            byte[] value= ((IOctetStringValue)right).asnGetOSValue(context);
            ByteString bString= ((NonUnicodeStringValue)left).value;
            
            // Length is checked first so the loop cannot run past the slice; 3 stored bytes
            // against a 4-byte value return false at once.
            if (bString.getCount()!=value.length)
                return false;
            else
            {
                byte[] bValue= bString.getValue();
                // The ByteString is a window into a larger array starting at offset, so its index
                // advances apart from count.
                int offset= bString.getOffset();
                for (int count = 0; count < value.length; count++)
                {
                    if (value[count]!=bValue[offset])
                        return false;
                    offset++;
                }
            }
        }
        else
        {
            
            String rightValue= ((IUnicodeStringValue)right).asnGetUSValue(context);
            String leftValue= ((UnicodeStringValue)left).value;

            // compareTo is 0 only for identical char sequences, so this is exact, case-sensitive
            // equality.
            return (leftValue.compareTo(rightValue) == 0);
        }
        return true;
    }
    
    /**
     * Writes the default value into inputValue and returns that same object.
     */
    public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException
    {

        short nature= getNature();
                
        if (!inputValue.asnIsNature(nature))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        else if (nature!=IType.NATURE_UTF8_STRING && nature!=IType.NATURE_OID_IRI && nature!=IType.NATURE_RELATIVE_OID_IRI)
        {
            IOctetStringValue localValue= ((IOctetStringValue)inputValue);
            ByteString bString= ((NonUnicodeStringValue)defaultValue).value;
            // Copies only count bytes from offset, so the API value gets a fresh array rather than
            // the slice's backing array.
            byte[] bVal= new byte[bString.getCount()];
            System.arraycopy(bString.getValue(), bString.getOffset(), bVal, 0, bVal.length);
            localValue.asnSetOSValue(context, bVal);
            return localValue;
        }
        else
        {
            IUnicodeStringValue localValue= ((IUnicodeStringValue)inputValue);
            String stringValue= ((UnicodeStringValue)defaultValue).value;
            localValue.asnSetUSValue(context, stringValue);
            return localValue;
        }        
    }

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}
}
