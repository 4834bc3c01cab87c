package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * TeletexStringValue
 */
public class TeletexStringValue extends Value implements IOctetStringValue {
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
    public TeletexStringValue() {
        // The empty default array is shared by all default-built instances.
        this.value = DEFAULT_VALUE;
    }

    /**
     * Internal data constructor
     *
     * @param value the initial value for the TeletexStringValue instance
     */
    public TeletexStringValue(byte[] value) {
        // The caller's array is kept without copying.
        if (value == null) throw new IllegalArgumentException("the parameter is null");
        this.value = value;
    }

    /**
     * Internal data constructor, that extract data from big array
     *
     * @param value the big array
     * @param offset the offset of the data
     * @param count the size of the data field
     */
    public TeletexStringValue(byte[] value, int offset, int count) {
        // This overload copies, so later changes to the source do not reach the instance.
        this.value = new byte[count];
        System.arraycopy(value, offset, this.value, 0, count);
    }

    /**
     * The setValue methods will set the value of the instance
     *
     * @param value the inner value of the instance
     */
    public void setValue(byte[] value) {
        if (value == null) throw new IllegalArgumentException("the parameter is null");
        this.value = value;
    }

    /**
     * Internal data set, that extract data from big array
     *
     * @param value the big array
     * @param offset the offset of the data
     * @param count the size of the data field
     */
    public void setValue(byte[] value, int offset, int count) {
        // The old array is replaced by a fresh copy.
        this.value = new byte[count];
        System.arraycopy(value, offset, this.value, 0, count);
    }

    /**
     * The getValue methods will retrieve the value of the instance
     *
     * @return the byte[] inner value of the instance
     */
    public byte[] getValue() {
        return this.value;
    }

    /**
     * ASN accessor to set the value of the ValueInstance
     *
     * @param context the running context
     * @param value the storage block initialized with value
     */
    public void asnSetOSValue(Context context, byte[] value) {
        // No null check here, so this path can store null.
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
     * @return same value this nature
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 33 is accepted.
        return nature == IType.NATURE_TELETEX_STRING;
    }
}
