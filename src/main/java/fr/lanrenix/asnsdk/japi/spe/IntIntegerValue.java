package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds an INTEGER value that fits in 32 bits. With the no-argument constructor it starts at the Java default for int.
 */
public class IntIntegerValue extends Value
                        implements IIntIntegerValue {
    
    /**
     * setValue and asnSetIntValue write this same field, and the context argument of the asn
     * methods is not used.
     */
    protected int value;
    
    public IntIntegerValue() { }
    
    /**
     * Creates a new {@link IntIntegerValue} and sets its value.
     * @param value the value
     * @see IntIntegerValue#getValue
     */
    public IntIntegerValue (int value) {
        this.value = value;
    }
    
    /**
     * Sets a new value.
     * @param value the value
     * @see IntIntegerValue#getValue
     */
    public void setValue (int value) {
        this.value = value;
    }
    
    /**
     * Returns the value.
     * @return the value
     * @see IntIntegerValue#setValue
     */
    public int getValue() {
        return value;
    }
    
    public void asnSetIntValue (Context context, int value) {
        this.value = value;
    }
    
    public int asnGetIntValue (Context context) {
        return value;
    }
    
    /**
     * True only for NATURE_INT_INTEGER. A type of LONG or HUGE INTEGER nature is refused even when
     * the number would fit.
     */
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_INT_INTEGER);
    }
    
}
