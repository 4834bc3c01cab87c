package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds the octets of a GraphicString as a byte array, empty by default.
 */
public class GraphicStringValue extends Value
                            implements IOctetStringValue {

/**
 * A single zero-length array shared by all default instances; it has no content that could change.
 */
private static final byte [] DEFAULT_VALUE = new byte [0];                                
    
    protected byte [] value;
    
    /**
     * Creates a new {@link GraphicStringValue} that contains
     * an empty sequence of octets.
     */
    public GraphicStringValue () {
        value = DEFAULT_VALUE;
    }
    
    /**
     * Creates a new {@link GraphicStringValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * GraphicStringValue tmp = new GraphicStringValue();
     * tmp.setValue (value); 
     * </pre>
     * @param a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version International reference version)
     * @exception IllegalArgumentException the parameter
     * is <code>null</code>
     * @see GraphicStringValue#getValue
     */
    public GraphicStringValue (byte [] value) {
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        // Stored by reference, not copied; changes the caller makes to the array afterwards are
        // visible here.
        this.value = value;
    }        

    /**
     * Creates a new {@link GraphicStringValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * GraphicStringValue tmp = new GraphicStringValue();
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
     * @see GraphicStringValue#getValue
     */
    public GraphicStringValue (byte [] value, int offset, int count) {
        // Copies only the slice. For example, offset 1 and count 4 copies value[1] to value[4]. A
        // negative count fails with NegativeArraySizeException, and a bad range fails in
        // arraycopy.
        this.value = new byte [count];
        System.arraycopy (value, offset, this.value, 0, count);
    }
    
    /**
     * Sets a new value for this graphic string value.
     * @param value a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version International reference version)
     * @exception IllegalArgumentException the parameter
     * is <code>null</code>
     * @see GraphicStringValue#getValue
     */
    public void setValue (byte [] value) {
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        this.value = value;
    }
    
    /**
     * Sets a new value for this graphic string value.
     * @param value a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version the International reference version)
     * @param offset position of the first octet of this sequence of
     * octets in <code>value</code>
     * @param count length of the sequence of octets
     * @exception IndexOutOfBoundsException <code>offset</code> is
     * negative or <code>offset + count</code> is outside
     * <code>value</code>
     * @see GraphicStringValue#getValue
     */
    public void setValue (byte [] value, int offset, int count) {
        // The copy detaches this value from the caller's array.
        this.value = new byte [count];
        System.arraycopy (value, offset, this.value, 0, count);
    }
    
    /**
     * Returns the value that is contained in this {@link GraphicStringValue}.
     * @return a byte array representing a sequence of octets
     * conforming to ISO/IEC 646 (version International reference version)
     * @see GraphicStringValue#setValue
     */
    public byte [] getValue() {
        // The internal array is returned directly, so writing into it changes this value.
        return value;
    }
    
    public void asnSetOSValue (Context context, byte [] value) {
        // The decoder path has no null check and keeps the array by reference.
        this.value = value;
    }
    
    public byte [] asnGetOSValue (Context context) {
        return value;
    }
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_GRAPHIC_STRING);
    }
    
 
}
