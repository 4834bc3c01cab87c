package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.vi.IExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds either a known enumerated integer or an unknown extension. A non-null unknownExtension
 * marks the extension case, and the integer is then not meaningful.
 */
public class ExtEnumeratedValue extends EnumeratedValue
        implements IExtEnumeratedValue {
    
    protected UnknownExtensionValue unknownExtension;
    
    /**
     * Creates a new {@link ExtEnumeratedValue}
     */
    public ExtEnumeratedValue() { }

    /**
     * Creates a new extended enumerated value and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * ExtEnumeratedValue tmp = new ExtEnumeratedValue();
     * tmp.setValue (value);
     * </pre>
     * @param an integer representing the user value
     * corresponding the ASN.1 enumerated value
     * @see ExtEnumeratedValue#getValue
     */
    public ExtEnumeratedValue (int value) {
        super (value);
    }

    /**
     * Creates a new unknown extension and initializes it with the
     * unknown extension passed as parameter.
     * <p>
     * This method is equivalent to:
     * <pre>
     * ExtEnumeratedValue tmp = new ExtEnumeratedValue();
     * tmp.setUnknownExtension (unknownExtension); 
     * </pre>
     * @param the unknown extension to be set for this extended enumerated value
     * @exception IllegalArgumentException the unknown extension is <code>null</code>
     * @see ExtEnumeratedValue#getUnknownExtension
     */
    public ExtEnumeratedValue (UnknownExtensionValue unknownExtension) {
        // Null is rejected here. The inherited integer stays at 0.
        if (unknownExtension == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        this.unknownExtension = unknownExtension;
    }

    /**
     * Sets a new user value for this extended enumerated value.
     * @param value an integer representing the user value
     * corresponding the ASN.1 enumerated value
     */
    public void setValue (int value) {
        // Setting a known value clears any unknown extension, so isUnknownExtension turns false.
        super.setValue (value);
        unknownExtension = null;
    }

    /**
     * Sets a new unknown extension for this extended enumerated value.
     * @param unknownExtension a not-<code>null</code>
     * {@link UnknownExtensionValue}
     * @see ExtEnumeratedValue#getUnknownExtension
     */
    public void setUnknownExtension (UnknownExtensionValue unknownExtension) {
        // Unlike the constructor this has no null check; passing null simply removes the extension
        // and leaves the current integer in place.
        this.unknownExtension = unknownExtension;
    }

    /**
     * Tells whether this extended enumerated value contains an unknown
     * extension.
     */
    public boolean isUnknownExtension() {
        return (unknownExtension != null);
    }

    /**
     * Returns the unknown extension that is contained
     * in this {@link ExtEnumeratedValue}.
     * @return the unknown extension of this {@link ExtEnumeratedValue}
     * @see ExtEnumeratedValue#setUnknownExtension
     */
    public UnknownExtensionValue getUnknownExtension() {
        return unknownExtension;
    }

    public void asnSetEnumeratedValue (Context context, int value) {
        // The decoder path clears the extension in the same way as setValue.
        super.asnSetEnumeratedValue (context, value);
        unknownExtension = null;
    }

    public void asnSetUnknownEnumeratedExtension (Context context,
            UnknownExtensionValue unknownExtension) {
        // Null is accepted here and clears the extension.
        this.unknownExtension = unknownExtension;
    }

    public boolean asnIsUnknownEnumeratedExtension (Context context) {
        return (unknownExtension != null);
    }

    public UnknownExtensionValue asnGetUnknownEnumeratedExtension (Context context) {
        return unknownExtension;
    }

    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_EXT_ENUMERATED);
    }

}
