package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * PrintableStringValue
 */
public class PrintableStringValue extends Value implements IUnicodeStringValue {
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
    public PrintableStringValue(){
        // The empty string default cannot be altered, so sharing it is harmless.
        value = DEFAULT_VALUE;
    }

    /**
     * Internal data constructor
     *
     * @param value the initial value for the PrintableStringValue instance
     */
    public PrintableStringValue(String value) {
        // A null is refused, so getValue does not return null after this constructor.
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
        // This accessor stores null without a check.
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
     * @return same value this nature
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 30 is accepted.
        return nature == IType.NATURE_PRINTABLE_STRING;
    }
}
