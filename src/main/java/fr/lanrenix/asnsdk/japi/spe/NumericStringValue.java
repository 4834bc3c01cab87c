package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * NumericStringValue
 */
public class NumericStringValue extends Value implements IUnicodeStringValue {
    /**
     * default value
     */
    private static final String DEFAULT_VALUE = "";

    /**
     * Internal value storage block
     */
    protected String value;

    /**
     * Default constructor
     */
    public NumericStringValue(){
        // The empty string is shared safely because String is immutable.
        value = DEFAULT_VALUE;
    }

    /**
     * Internal data constructor
     *
     * @param value the initial value for the NumericStringValue instance
     */
    public NumericStringValue(String value) {
        // A null is refused here so getValue never returns null after this constructor.
        if (value == null) throw new IllegalArgumentException("the parameter is null");
        this.value = value;
    }

    /**
     * the setValue methods will set the value of the instance
     *
     * @param value the inner value of the instance
     */
    public void setValue(String value) {
        if (value == null) throw new IllegalArgumentException("the parameter is null");
        this.value = value;
    }

    /**
     * The getValue methods will retrieve the value of the instance
     *
     * @return the inner value of the instance
     */
    public String getValue() {
        return value;
    }

    /**
     * ASN accessor to set the value of the ValueInstance
     *
     * @param context the running context
     * @param value the storage block initialized with value
     */
    public void asnSetUSValue(Context context, String value) {
        // Unlike setValue, this accessor does no null check, so a null passed here is stored as
        // is.
        this.value = value;
    }

    /**
     * ASN accessor to get the value of the ValueInstance
     *
     * @param context the running context
     * @return the storage block initialized with value
     */
    public String asnGetUSValue(Context context) {
        return value;
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return true if it corresponds
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 28 is accepted; any other code returns false.
        return nature == IType.NATURE_NUMERIC_STRING;
    }
}
