package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.vi.IRealValue;
import fr.lanrenix.asnsdk.jrnt.RealDoubleToolkit;
import fr.lanrenix.asnsdk.jrnt.RealToolkit;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * RealValue
 */
public class RealValue extends Value implements IRealValue {
    /**
     * Default value
     */
    private static final byte[] DEFAULT_VALUE = new byte[0];

    /**
     * Internal value storage block
     */
    protected byte[] value;

    /**
    * Default constructor
    */
    public RealValue(){
        // The default is an empty array, which is not run through checkBerFormat.
        this.value = DEFAULT_VALUE;
    }

    /**
     * Constructor to initialize the value with a BER encoded block
     *
     * @param value a BER encoded block
     * @exception InvalidValueException if the given BER code is wrong
     */
    public RealValue(byte[] value) throws InvalidValueException {
        // The BER form is checked before storing; on failure the field is left unset. The array is
        // kept by reference.
        if (! RealToolkit.checkBerFormat(value)) throw new InvalidValueException("the REAL encoding is invalid");
        this.value = value;
    }

    /**
     * Internal data constructor, that extract data from big array
     *
     * @param value the big array
     * @param offset the offset of the data
     * @param count the size of the data field
     * @exception InvalidValueException if the given BER code is wrong ir if correct offset and count are not given
     */
    public RealValue(byte[] value, int offset, int count) throws InvalidValueException {
        // The copy is made before the check; a bad offset or count throws from System.arraycopy.
        this.value = new byte[count];
        System.arraycopy(value, offset, this.value, 0, count);
        if (! RealToolkit.checkBerFormat(this.value)) throw new InvalidValueException("the REAL encoding is invalid");
    }

    /**
     * Constructor to initialize the value with a string
     *
     * @param value the string representation of the real value
     * @exception InvalidValueException if the given string is invalid
     */
    public RealValue(String value) throws InvalidValueException {
        // The string is converted straight to BER; only the BER bytes are kept.
        this.value = RealToolkit.javaStringToBer(value);
    }

    /**
     * Constructor to initialize the value with a double
     *
     * @param value the initial value of the instance
     */
    public RealValue(double value) {
        // The double is converted to BER at construction; reading it back through getDoubleValue
        // converts again.
        this.value = RealDoubleToolkit.doubleToBer(value);
    }

    /**
     * Avoid to implement fragment knowledge, the binary value is return with fragment header
     *
     * @param value the binary value to set, must start with a valid header
     * @exception InvalidValueException if the value is not valid
     */
    public void setBerValue(byte[] value) throws InvalidValueException {
        // The old value is kept if the check fails, since assignment comes after it.
        if (! RealToolkit.checkBerFormat(value)) throw new InvalidValueException("the REAL encoding is invalid");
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
        // The field is replaced by the copy before the check, so a failed check leaves the
        // rejected bytes stored.
        this.value = new byte[count];
        System.arraycopy(value, offset, this.value, 0, count);
        if (! RealToolkit.checkBerFormat(this.value)) throw new InvalidValueException("the REAL encoding is invalid");
    }

    /**
     * Sets the value from a string value
     *
     * @param value the string to translate
     * @exception InvalidValueException if the value is invalid
     * @exception LimitationException if the real value is too large for Java representation
     */
    public void setStringValue(String value) throws InvalidValueException, LimitationException {
        this.value = RealToolkit.javaStringToBer(value);
    }

    /**
     * the setDoubleValue methods will set the value of the instance
     *
     * @param value the inner value of the instance
     */
    public void setDoubleValue(double value) {
        // Any double is accepted here; no exception is declared.
        this.value = RealDoubleToolkit.doubleToBer(value);
    }

    /**
     * The getBerValue methods will retrieve data ready to be decoded as an BER RealType
     *
     * @return the inner value of the instance
     */
    public byte[] getBerValue() {
        return value;
    }

    /**
     * Access to the value as a string
     *
     * @return a string which represents the value encoded
     * @exception InvalidValueException if the value is invalid
     */
    public String getStringValue() throws InvalidValueException {
        return RealToolkit.berToJavaString(this.value);
    }

    /**
     * Access to the value as a double (may raise some loss of precision)
     *
     * @return a double which represents the value encoded
     * @exception InvalidValueException if the value is invalid
     */
    public double getDoubleValue() throws InvalidValueException {
        // The stored BER bytes are decoded on every call; precision may be lost.
        return RealDoubleToolkit.berToDouble(this.value);
    }

    /**
     * ASN accessor to set the value of the ValueInstance
     *
     * @param context the running context
     * @param value the storage block initialized with value
     */
    public void asnSetOSValue(Context context, byte[] value) {
        // No format check on this path, unlike setBerValue.
        this.value = value;
    }

    /**
     * ASN accessor to get the value of the ValueInstance
     *
     * @param context the running context
     * @return the storage block initialized with value
     */
    public byte[] asnGetOSValue(Context context) {
        return value;
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return true if it corresponds
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 20 is accepted.
        return nature == IType.NATURE_REAL;
    }
}
