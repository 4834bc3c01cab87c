package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds an integer of any size as big-endian bytes. The default is a single zero byte.
 */
public class HugeIntegerValue extends Value
                        implements IOctetStringValue {
    
    protected byte [] value;
    
    /**
     * Creates a new {@link HugeIntegerValue} that contains
     * the long value of 0.
     */
    public HugeIntegerValue () {
        value = new byte [] { (byte) 0 };
    }

    /**
     * Creates a new {@link HugeIntegerValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * HugeIntegerValue tmp = new HugeIntegerValue();
     * tmp.setValue (value);
     * </pre>
     * @param value a long representing the integer to be contained in this 
     * {@link HugeIntegerValue}.
     * @see HugeIntegerValue#getValue
     */
    public HugeIntegerValue( long value )
    {
        // Always 8 bytes, with no trimming of leading bytes. For example, 258 gives 00 00 00 00 00
        // 00 01 02, and -1 gives eight FF bytes.
        this.value = new byte [8];
        // The arithmetic shift keeps the sign, so a negative value fills the upper bytes with FF.
        for (int i = 7; i >= 0; i--, value >>= 8) {
            this.value [i] = (byte) value;
        }
    }        

    /**
     * Creates a new {@link HugeIntegerValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * HugeIntegerValue tmp = new HugeIntegerValue();
     * tmp.setValue (value);
     * </pre>
     * @param a byte array representing the big integer
     * in big endian notation
     * @exception IllegalArgumentException the parameter is null or
     * empty
     * @see HugeIntegerValue#getValue
     */
    public HugeIntegerValue( byte [] value )
    {
        // A null array throws NullPointerException when its length is read, before this check;
        // only an empty array gets IllegalArgumentException.
        if( value.length == 0 )
            throw new IllegalArgumentException( "the parameter is null or empty" );
        
        // Kept by reference, not copied.
        this.value = value;
    }        

    /**
     * Creates a new {@link HugeIntegerValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * HugeIntegerValue tmp = new HugeIntegerValue();
     * tmp.setValue (value,
     *      offset,
     *      count);
     * </pre>
     * @param a byte array containing the big integer
     * in big endian notation
     * @exception IndexOutOfBoundsException <code>offset</code> is
     * negative or <code>offset + count</code> is outside
     * <code>value</code>
     * @see HugeIntegerValue#getValue
     */
    public HugeIntegerValue( byte [] value, int offset, int count )
    {
        // An empty slice is rejected. A negative count fails with NegativeArraySizeException when
        // the array is allocated.
        if( count == 0 )
            throw new IllegalArgumentException( "the parameter is empty" );
        
        // Copies the slice, so the caller's array can change later without effect.
        this.value = new byte [count];
        System.arraycopy (value, offset, this.value, 0, count);
    }        
    
    /**
     * Sets a new value for this big integer.
     * @param a long representing the integer to be contained in this 
     * {@link HugeIntegerValue}.
     * @see HugeIntegerValue#getValue
     */
    public void setValue (long value) 
    {
        // Same fixed 8-byte big-endian form as the long constructor.
        this.value = new byte [8];
        for (int i = 7; i >= 0; i--, value >>= 8) {
            this.value [i] = (byte) value;
        }
    }
    
    /**
     * Sets a new value for this big integer.
     * @param a byte array representing the big integer value in big
     * endian notation
     * @exception IllegalArgumentException the parameter is null or
     * empty
     * @see HugeIntegerValue#getValue
     */
    public void setValue (byte [] value) 
    {
        // As in the constructor, null fails with NullPointerException on the length read.
        if( value.length == 0 )
            throw new IllegalArgumentException( "the parameter is null or empty" );
        
        this.value = value;
    }
    
    /**
     * Sets a new value for this big integer.
     * @param a byte array representing the big integer value in big
     * endian notation
     * @exception IndexOutOfBoundsException <code>offset</code> is
     * negative or <code>offset + count</code> is outside
     * <code>value</code>
     * @see HugeIntegerValue#getValue
     */
    public void setValue (byte [] value, int offset, int count) 
    {
        if( count == 0 )
            throw new IllegalArgumentException( "the parameter is empty" );
        
        this.value = new byte [count];
        System.arraycopy (value, offset, this.value, 0, count);        
    }
    
    
    /**
     * Returns the big integer value that is contained in this
     * {@link HugeIntegerValue} in big endian notation.
     * @return a byte array representing the big integer contained in
     * this {@link HugeIntegerValue} in big endian notation
     * @see HugeIntegerValue#setValue
     */
    public byte [] getValue() 
    {
        return value;
    }
    
    public void asnSetOSValue( Context context, byte [] value )
    {
        // The decoder path skips the empty check and stores the array by reference.
        this.value = value;
    }
    
    public byte [] asnGetOSValue( Context context )
    {
        return value;
    }
    
    public boolean asnIsNature( short nature ) 
    {
        return (nature == IType.NATURE_HUGE_INTEGER);
    }
    
}
