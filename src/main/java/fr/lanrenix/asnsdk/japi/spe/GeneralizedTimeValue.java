package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.jrnt.GeneralizedTimeToolkit;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds a UTCTime or GeneralizedTime as its string form. The public constructor and setter check
 * it with GeneralizedTimeToolkit.isValid.
 */
public class GeneralizedTimeValue extends Value
                           implements IUnicodeStringValue {
    
    /**
     * Default string used so that a new value is never null.
     */
    private static final String DEFAULT_VALUE = "0000010100";
    
    protected String value;
    
    /**
     * Creates a new {@link GeneralizedTimeValue} that contains
     * the value "0000010100" (Jan, 1st of year 0000, hour 00).
     */
    public GeneralizedTimeValue() {
        value = DEFAULT_VALUE;
    }
    
    /**
     * Create a new {@link GeneralizedTimeValue} and initializes
     * it with a new value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * GeneralizedTimeValue tmp = new GeneralizedTimeValue();
     * tmp.setValue (value);
     * </pre>
     * @param a string representation for the date to be contained
     * in this new {@link GeneralizedTimeValue}. The string must follow rules
     * of the ASN.1 UTCTime or GeneralizedTime.
     * @exception InvalidValueException the parameter does not
     * follow rules of the ASN.1 UTCTime or GeneralizedTime
     * @see GeneralizedTimeValue#getValue
     */
    public GeneralizedTimeValue (String value) throws InvalidValueException {
        // Checked before storing, so an invalid string never builds an object.
        if (! GeneralizedTimeToolkit.isValid (value)) {
            throw new InvalidValueException ("the UTCTime or " +
                    "GeneralizedTime encoding is invalid");
        }
        this.value = value;
    }   

    /**
     * Sets a new value for this {@link GeneralizedTimeValue}.
     * @param a string representation for the date to be contained
     * in this new {@link GeneralizedTimeValue}. The string must follow rules
     * of the ASN.1 UTCTime or GeneralizedTime.
     * @exception InvalidValueException the parameter does not
     * follow rules of the ASN.1 UTCTime or GeneralizedTime
     * @see GeneralizedTimeValue#getValue
     */
    public void setValue (String value) throws InvalidValueException {
        // On failure the exception is thrown before assignment, so the previous value is kept.
        if (! GeneralizedTimeToolkit.isValid (value)) {
            throw new InvalidValueException ("the UTCTime or " +
                    "GeneralizedTime encoding is invalid");
        }
        this.value = value;
    }
    
    /**
     * Returns the date that is contained in this 
     * {@link GeneralizedTimeValue} expressed as a string that
     * conforms with ASN.1 UTCTime or GeneralizedTime.
     * @return the date that is contained in this 
     * {@link GeneralizedTimeValue}.
     * @see GeneralizedTimeValue#setValue
     */
    public String getValue() {
        return value;
    }
    
    /**
     * The decoder path skips the isValid check and accepts any string, null included.
     */
    public void asnSetUSValue (Context context, String value) {
        this.value = value;
    }
    
    public String asnGetUSValue (Context context) {
        return value;
    }
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_GENERALIZED_TIME);
    }
    
}
