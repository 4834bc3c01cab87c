package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDurationValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds an ASN.1 DURATION, either parsed from its string form by the ISO 8601 service or given as
 * a ready-built duration.
 */
public class DurationValue extends ISO8601DurationValue {

    /**
     * Creates a new {@link DurationValue} initialized with <code>null</code>.
     */
    public DurationValue() { }

    /**
     * Creates a new duration with the specified value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * DurationValue tmp = new DurationValue();
     * tmp.setStringValue (value);
     * </pre>
     * @param a string encoding of this DURATION (ASN.1 DURATION type from 2000
     *          ) to be contained in this {@link DurationValue}
     * @exception InvalidValueException if the parameter is not a
     *             valid encoding
     */
    public DurationValue (String value) throws InvalidValueException {
        // service 24 is the ISO 8601 time support
        IISO8601TimeSupport ic = (IISO8601TimeSupport)
                ConfigurationManager.getService
                ((short) 24);
        // The parser stores the result into this object; an invalid string throws
        // InvalidValueException.
        ic.parseStringToDuration (value, this);
    }

    /**
     * Stores the given duration by reference, with no null check or validation.
     */
    public DurationValue (AbstractDurationValue value) {
        this.value = value;
    }

    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_DURATION);
    }

}
