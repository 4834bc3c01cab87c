package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds an ISO646String as a Java String, empty by default. No character check is made here.
 */
public class ISO646StringValue extends Value
                        implements IUnicodeStringValue {
    
    private static final String DEFAULT_VALUE = "";
    
    protected String value;
    
    /**
     * Creates a new {@link ISO646StringValue} that contains
     * an empty string.
     */
    public ISO646StringValue () {
        value = DEFAULT_VALUE;
    }

    /**
     * Creates a new {@link ISO646StringValue} and sets its
     * value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * ISO646StringValue tmp = new ISO646StringValue();
     * tmp.setValue (value);
     * </pre>
     * @param a string that only contains ASCII characters.
     * @exception IllegalArgumentException the parameter is
     * <code>null</code>
     * @see ISO646StringValue#getValue
     */
    public ISO646StringValue (String value) {
        // Null is rejected; the characters are stored without checking that they are ASCII.
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        this.value = value;
    }

    /**
     * Sets a new value for this {@link ISO646StringValue}.
     * @param a string that only contains ASCII characters.
     * @exception IllegalArgumentException the parameter is
     * <code>null</code>
     * @see ISO646StringValue#getValue
     */
    public void setValue (String value) {
        // Same rule as the constructor: null throws, and any other string is stored as given.
        if (value == null)
            throw new IllegalArgumentException ("the parameter is null");
        
        this.value = value;
    }
    
    /**
     * Returns the string that is contained in this {@link ISO646StringValue}.
     * @return a string that is contained in this {@link ISO646StringValue}
     * that only contains ASCII characters.
     * @see ISO646StringValue#setValue
     */
    public String getValue() {
        return value;
    }
    
    public void asnSetUSValue (Context context, String value) {
        // The decoder path accepts any string, null included, with no check.
        this.value = value;
    }
    
    public String asnGetUSValue (Context context) {
        return value;
    }
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_ISO646_STRING);
    }
    
 
    
}
