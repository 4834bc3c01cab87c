package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * ObjectDescriptorValue
 */
public class ObjectDescriptorValue extends Value implements IOctetStringValue {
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
    public ObjectDescriptorValue(){
        // The one empty array is shared by every instance built this way, so writing into the
        // array from getValue would change the default for all of them.
        value = DEFAULT_VALUE;
    }

    /**
     * Internal data constructor
     *
     * @param value the initial value for the ObjectDescriptorValue instance
     */
    public ObjectDescriptorValue(byte[] value) {
        // The caller's array is kept, not copied; later changes to it show through getValue.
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
    public ObjectDescriptorValue(byte[] value, int offset, int count) {
        // Unlike the single-array constructor, this one copies, so the instance owns its bytes. A
        // negative count or a range past the array end throws from the JDK; a null array throws
        // NullPointerException.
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
        // The array is stored by reference, not copied.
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
        this.value = new byte[count];
        System.arraycopy(value, offset, this.value, 0, count);
    }

    /**
     * The getValue methods will retrieve the value of the instance
     *
     * @return the inner value of the instance
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * ASN accessor to set the value of the ValueInstance
     *
     * @param context the running context
     * @param value the storage block initialized with value
     */
    public void asnSetOSValue(Context context, byte[] value) {
        // No null check here, so this accessor can leave the value null.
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
        // Only nature code 29 is accepted.
        return nature == IType.NATURE_OBJECT_DESCRIPTOR;
    }
}
