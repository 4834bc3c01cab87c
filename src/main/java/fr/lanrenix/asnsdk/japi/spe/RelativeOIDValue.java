package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.jrnt.OidConverter;
import fr.lanrenix.asnsdk.jrnt.RelativeOidStringConverter;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * RelativeOIDValue
 */
public class RelativeOIDValue extends Value implements IOctetStringValue {
    /**
     * internal value storage block
     */
    protected byte[] value;

    /**
     * Default value : empty Relative Object Identifier
     */
    public RelativeOIDValue(){
        // Each instance gets its own one-byte zero array, not an empty one.
        value = new byte[] { 0x00 };
    }

    /**
     * Internal data constructor
     *
     * @param value the initial value for the RelativeOIDValue instance
     * @exception InvalidValueException if the parameter is not valid
     */
    public RelativeOIDValue(byte[] value) throws InvalidValueException {
        // The OID check is used for relative OIDs too; the array is kept by reference.
        if (! OidConverter.isValid(value)) throw new InvalidValueException("the OID encoding is invalid");
        this.value = value;
    }

    /**
     * Internal data constructor, that extract data from big array
     *
     * @param value the big array
     * @param offset the offset of the data
     * @param count the size of the data field
     * @exception InvalidValueException the parameter is invalid (never if correct offset and count are given)
     */
    public RelativeOIDValue(byte[] value, int offset, int count) throws InvalidValueException {
        // Copy first, then check; a failed check throws before the instance is usable.
        this.value = new byte[count];
        System.arraycopy(value, offset, this.value, 0, count);
        if (! OidConverter.isValid(this.value)) throw new InvalidValueException("the OID encoding is invalid");
    }

    /**
     * Constructor to fill the object from a string value
     *
     * @param value the string to translate
     * @exception Asn1ValueException if the given mnemonics value is not corrected
     * @exception LimitationException if tne encoding limitation is overhead
     */
    public RelativeOIDValue(String value) throws Asn1ValueException, LimitationException {
        // The text is parsed with the relative OID converter, not the absolute one.
        this.value = RelativeOidStringConverter.valueOf(value);
    }

    /**
     * Avoid to implement fragment knowledge, the binary value is return with fragment header
     *
     * @param value the binary value to set, must start with a valid header
     * @exception InvalidValueException if the value is not valid
     */
    public void setBerValue(byte[] value) throws InvalidValueException {
        // Assignment follows the check, so a rejected array leaves the old value.
        if (! OidConverter.isValid(value)) throw new InvalidValueException("the OID encoding is invalid");
        this.value = value;
    }

    /**
     * Avoid to implement fragment knowledge, the binary value is return with fragment header
     *
     * @param value the array that contains the binary value
     * @param offset the offset of the data
     * @param count the size of the data field
     * @exception InvalidValueException if the value is not valid (never if correct offset and count are given)
     */
    public void setBerValue(byte[] value, int offset, int count) throws InvalidValueException {
        // The field is overwritten by the copy before the check, so a failed check keeps the
        // rejected bytes.
        this.value = new byte[count];
        System.arraycopy(value, offset, this.value, 0, count);
        if (! OidConverter.isValid(this.value)) throw new InvalidValueException("the OID encoding is invalid");
    }

    /**
     * The setStringValue methods will set the value of the instance
     *
     * @param value the inner value of the instance
     * @exception Asn1ValueException if the given mnemonics value is not corrected
     * @exception LimitationException if tne encoding limitation is overhead
     */
    public void setStringValue(String value) throws Asn1ValueException, LimitationException {
        this.value = RelativeOidStringConverter.valueOf(value);
    }

    /**
     * The getBerValue methods will retrieve data ready to be decoded as an BER relative object identifier
     *
     * @return the inner value of the instance
     */
    public byte[] getBerValue() {
        return value;
    }

    /**
     * The getStringValue methods will retrieve the upper dot notation value of the instance
     *
     * @return the inner value of the instance
     * @exception Asn1ValueException if a mnemonics value does not match a standard value
     * @exception LimitationException if tne encoding limitation is overhead
     */
    public String getStringValue() throws Asn1ValueException, LimitationException {
        // Dots separate the arcs in the text form.
        return RelativeOidStringConverter.toString(value, '.');
    }

    /**
     * ASN accessor to set the value of the ValueInstance
     *
     * @param context the running context
     * @param value the storage block initialized with value
     */
    public void asnSetOSValue(Context context, byte[] value) {
        // No validity check is made on this path.
        this.value = value;
    }

    /**
     * ASN accessor to get the value of the ValueInstance
     *
     * @param context the running context
     * @return the storage block initialized with value
     */
    public byte[] asnGetOSValue(Context context) {
        return this.value;
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return true if it corresponds
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 31 is accepted.
        return nature == IType.NATURE_RELATIVE_OID;
    }
}
