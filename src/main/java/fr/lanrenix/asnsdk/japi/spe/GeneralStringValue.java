package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds the octets of a GeneralString as a byte array, empty by default.
 */
public class GeneralStringValue extends Value
                        implements IOctetStringValue {

/**
 * Zero-length, so sharing one array across every default instance leaves no content that could
 * change.
 */
private static final byte [] DEFAULT_VALUE = new byte [0];                            
    
    protected byte [] value;
    
    /**
     * Creates a new {@link GeneralStringValue} that contains
     * an empty sequence of octets.
     */
    public GeneralStringValue () {
        value = DEFAULT_VALUE;
    }
    
    /**
     * Creates a new {@link GeneralStringValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * GeneralStringValue tmp = new GeneralStringValue();
     * tmp.setValue (value); 
     * </pre>
     * @param a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version International reference version)
     * @exception IllegalArgumentException the parameter
     * is <code>null</code>
     * @see GeneralStringValue#getValue
     */
    public GeneralStringValue (byte [] value) {
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        // The array is kept by reference, not copied, so later changes the caller makes to it show
        // through here.
        this.value = value;
    }        

    /**
     * Creates a new {@link GeneralStringValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * GeneralStringValue tmp = new GeneralStringValue();
     * tmp.setValue (value,
     *      offset,        
     *      count); 
     * </pre>
     * @param value a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version International reference version)
     * @param offset position of the first octet of this sequence of
     * octets in <code>value</code>
     * @param count length of the sequence of octets
     * @exception IndexOutOfBoundsException <code>offset</code> is
     * negative or <code>offset + count</code> is outside
     * <code>value</code>
     * @see GeneralStringValue#getValue
     */
    public GeneralStringValue (byte [] value, int offset, int count) {
        // Copies the slice, so the caller's array can change afterwards without effect. For
        // example, offset 2 and count 3 copies value[2] to value[4]. A negative count throws
        // NegativeArraySizeException before the copy is attempted.
        this.value = new byte [count];
        System.arraycopy (value, offset, this.value, 0, count);
    }
    
    /**
     * Sets a new value for this generalized string value.
     * @param value a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version International reference version)
     * @exception IllegalArgumentException the parameter
     * is <code>null</code>
     * @see GeneralStringValue#getValue
     */
    public void setValue (byte [] value) {
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        this.value = value;
    }
    
    /**
     * Sets a new value for this generalized string value.
     * @param value a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version the International reference version)
     * @param offset position of the first octet of this sequence of
     * octets in <code>value</code>
     * @param count length of the sequence of octets
     * @exception IndexOutOfBoundsException <code>offset</code> is
     * negative or <code>offset + count</code> is outside
     * <code>value</code>
     * @see GeneralStringValue#getValue
     */
    public void setValue (byte [] value, int offset, int count) {
        this.value = new byte [count];
        System.arraycopy (value, offset, this.value, 0, count);
    }
    
    /**
     * Returns the value that is contained in this {@link GeneralStringValue}.
     * @return a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version International reference version)
     * @see GeneralStringValue#setValue
     */
    public byte [] getValue() {
        // Returns the internal array itself; writing into it changes this value.
        return value;
    }
    
    public void asnSetOSValue (Context context, byte [] value) {
        // The decoder path skips the null check and stores the array by reference.
        this.value = value;
    }
    
    public byte [] asnGetOSValue (Context context) {
        return value;
    }
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_GENERAL_STRING);
    }
    
}
