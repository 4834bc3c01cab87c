package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds the user integer standing for an ENUMERATED value. With the no-argument constructor it
 * starts at 0, the Java default for int.
 */
public class EnumeratedValue extends Value
                        implements IEnumeratedValue {
    
    protected int value;
    
    public EnumeratedValue() { }
    
    /**
     * Creates a new {@link EnumeratedValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * EnumeratedValue tmp = new EnumeratedValue();
     * tmp.setValue (value);
     * </pre>
     * @param an integer representing the user value
     * corresponding to the ASN.1 value
     * @see EnumeratedValue#getValue
     */
    public EnumeratedValue (int value) {
        this.value = value;
    }
    
    /**
     * Sets a new value for this enumerated value.
     * @param an integer representing the user value
     * corresponding to the ASN.1 value
     * @see EnumeratedValue#getValue
     */
    public void setValue (int value) {
        this.value = value;
    }
    
    /**
     * Returns the user value that represents the ASN.1 value
     * contained in this {@link EnumeratedValue}.
     * @return an integer representing the user value
     * corresponding to the ASN.1 value
     * @see EnumeratedValue#setValue
     */
    public int getValue() {
        return value;
    }
    
    /**
     * Decoder and encoder entry points share the same field as setValue and getValue. No range
     * check is made on the integer.
     */
    public void asnSetEnumeratedValue (Context context, int value) {
        this.value = value;
    }
    
    public int asnGetEnumeratedValue (Context context) {
        return value;
    }
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_ENUMERATED);
    }
    
    /**
     * The read positions of an unknown extension are not kept by this type.
     */
    public void asnSetUnknownEnumeratedExtensionOffset (int readHighestBytePosition, int readHighestByte, int readHighestBitPosition, int readHighestBit) {  }
    
}
