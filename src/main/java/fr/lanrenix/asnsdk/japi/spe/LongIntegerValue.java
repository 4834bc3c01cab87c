package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds an INTEGER value that fits in 64 bits. With the no-argument constructor it starts at the Java default for long.
 */
public class LongIntegerValue extends Value
                        implements ILongIntegerValue {
    
    protected long value;
    
    public LongIntegerValue() { }
    
    /**
     * Creates a new {@link LongIntegerValue} and sets its value.
     * @param value the value
     * @see LongIntegerValue#getValue
     */
    public LongIntegerValue (long value) {
        this.value = value;
    }
    
    /**
     * Sets a new value.
     * @param value the value
     * @see LongIntegerValue#getValue
     */
    public void setValue (long value) {
        this.value = value;
    }
    
    /**
     * Returns the value.
     * @return the value
     * @see LongIntegerValue#setValue
     */
    public long getValue() {
        return value;
    }
    
    /**
     * The context is not used; this writes the same field as setValue, so both setters give the
     * same result.
     */
    public void asnSetLongValue (Context context, long value) {
        this.value = value;
    }
    
    public long asnGetLongValue (Context context) {
        return value;
    }
    
    /**
     * True only for NATURE_LONG_INTEGER; a check against any other nature rejects this value.
     */
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_LONG_INTEGER);
    }
    
}
