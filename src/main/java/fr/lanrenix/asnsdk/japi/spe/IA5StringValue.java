package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds an IA5String as a Java String. The characters are not checked against the ASCII range
 * here.
 */
public class IA5StringValue extends Value
                        implements IUnicodeStringValue {
    
    private static final String DEFAULT_VALUE = "";
    
    protected String value;
    
    /**
     * Creates a new {@link IA5StringValue} that contains
     * an empty string.
     */
    public IA5StringValue() {
        value = DEFAULT_VALUE;
    }

    /**
     * Creates a new {@link IA5StringValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * IA5StringValue tmp = new IA5StringValue();
     * tmp.setValue (value);
     * </pre>
     * @param a string that contains only ASCII characters.
     * @exception IllegalArgumentException the parameter is
     * <code>null</code>
     * @see IA5StringValue#getValue
     */
    public IA5StringValue (String value) {
        // Only null is rejected; the content is stored without checking its characters.
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        this.value = value;
    }

    /**
     * Sets a new value for this IA5 string.
     * @param a string that contains only ASCII characters.
     * @exception IllegalArgumentException the parameter is
     * <code>null</code>
     * @see IA5StringValue#getValue
     */
    public void setValue (String value) {
        // Same rule as the constructor: null is rejected and the content is not checked.
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        this.value = value;
    }
    
    /**
     * Returns the string that is contained in this {@link IA5StringValue}.
     * @return a string that is contained in this {@link IA5StringValue}
     * that only contains ASCII characters.
     * @see IA5StringValue#setValue
     */
    public String getValue() {
        return value;
    }
    
    public void asnSetUSValue (Context context, String value) {
        // The decoder path has no null check, so null can be stored through it.
        this.value = value;
    }
    
    public String asnGetUSValue (Context context) {
        return value;
    }
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_IA5_STRING);
    }
    
}
