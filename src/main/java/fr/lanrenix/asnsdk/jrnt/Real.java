package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IRealValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Runtime type for REAL; values are kept as their BER encoding.
 */
public class Real extends Type {


    /**
     * This field describes the coded information of the REAL.
     */
    protected Sequence sequence;

    protected short forbiddenBase;
    
    
    public String getAsnBaseTypeName() {
        return "REAL";
    }

    public short getNature() {
        // Nature code 20 is the code checked on API values in equalValues and buildApiValue.
        return 20;
    }

    public boolean allowUnspecifiedItems() {
        return true;
    }
    
    
    
    /**
     * Compares a decoded REAL with the API value after normalizing it through berToDer; a nature
     * other than 20 is a structure error, not inequality.
     */
    public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException {
        // checks nature
        if (! right.asnIsNature(IType.NATURE_REAL)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        // gets BER value of the API value
        byte[] value = RealToolkit.berToDer(((IRealValue) right).asnGetOSValue(context));
        // gets BER value of the left value
        ByteString bString = ((RealValue) left).value;
        // Copies only the used slice of the shared buffer, from offset for count bytes, so the
        // comparison ignores bytes around it.
        byte[] bValue = new byte [bString.getCount()];
        System.arraycopy(bString.getValue(), bString.getOffset(), bValue, 0, bValue.length);
        // left and right values must have the same type
        short realType = RealToolkit.getType(value);
        // Different REAL kinds are never equal, whatever their bytes.
        if (realType != RealToolkit.getType(bValue)) {
            return false;
        }
        // for these types, the encodings must match byte for byte
        if (realType == 10 || realType == 2) {
            if (value.length != bValue.length) {
                return false;
            }
            for (int count = 0; count < value.length; count++) {
                if (value[count] != bValue[count]) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Same rules as the IValue overload, but the right side is raw BER bytes and its nature is not
     * checked.
     */
    public boolean equalValues(Context context, Value left, byte[] right) throws Asn1ValueException {
        // gets BER value of the API value
        byte[] value = RealToolkit.berToDer(right);
        // gets BER value of the left value
        ByteString bString = ((RealValue) left).value;
        byte[] bValue = new byte [bString.getCount()];
        System.arraycopy(bString.getValue(), bString.getOffset(), bValue, 0, bValue.length);
        // left and right values must have the same type
        short realType = RealToolkit.getType(value);
        if (realType != RealToolkit.getType(bValue)) {
            return false;
        }
        // for these types, the encodings must match byte for byte
        if (realType == 10 || realType == 2) {
            if (value.length != bValue.length) {
                return false;
            }
            for (int count = 0; count < value.length; count++) {
                if (value[count] != bValue[count]) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Writes a copy of the default encoding into the input value and returns that same object.
     */
    public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException {
        if (! inputValue.asnIsNature(IType.NATURE_REAL)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        // The REAL value is used through its octet-string view so the BER bytes can be set
        // directly.
        IOctetStringValue localValue = (IRealValue) inputValue;
        ByteString bString = ((RealValue) defaultValue).value;
        byte[] bVal = new byte [bString.getCount()];
        System.arraycopy(bString.getValue(), bString.getOffset(), bVal, 0, bVal.length);
        localValue.asnSetOSValue(context, bVal);
        return localValue;
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
