package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds a BOOLEAN value. With the no-argument constructor it starts at the Java default for boolean.
 */
public class BooleanValue extends Value
                        implements IBooleanValue {
    
    /**
     * setValue and asnSetBooleanValue write this same field, and the context argument of the asn
     * methods is not used.
     */
    protected boolean value;
    
    public BooleanValue() { }
    
    /**
     * Creates a new {@link BooleanValue} and sets its value.
     * @param value the value
     * @see BooleanValue#getValue
     */
    public BooleanValue (boolean value) {
        this.value = value;
    }
    
    /**
     * Sets a new value.
     * @param value the value
     * @see BooleanValue#getValue
     */
    public void setValue (boolean value) {
        this.value = value;
    }
    
    /**
     * Returns the value.
     * @return the value
     * @see BooleanValue#setValue
     */
    public boolean getValue() {
        return value;
    }
    
    public void asnSetBooleanValue (Context context, boolean value) {
        this.value = value;
    }
    
    public boolean asnGetBooleanValue (Context context) {
        return value;
    }
    
    /**
     * True only for NATURE_BOOLEAN, so the converter refuses this value for any other type before
     * casting it.
     */
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_BOOLEAN);
    }
    
}
