package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * OpenTypeValue
 */
public class OpenTypeValue extends Value implements IOpenTypeValue {
    /**
     * Default value
     */
    private static final byte[] DEFAULT_VALUE = new byte[0];

    /**
     * whether the value is stored decoded
     */
    protected boolean isDecoded;

    /**
     * the decoded value
     */
    protected Value value;

    /**
     * the rule used for the encoded value
     */
    protected short encodingRule;

    /**
     * the encoded value
     */
    protected byte[] encoding;

    /**
     * default value constructor
     */
    public OpenTypeValue() {
        // A default instance is neither decoded nor given an encoding rule: isDecoded is false and
        // encodingRule is 0, with an empty encoding.
        this.encoding = DEFAULT_VALUE;
    }

    /**
     * Decoded data constructor
     *
     * @param value the ASN value containing the decoded value
     */
    public OpenTypeValue(Value value) {
        // The decoded value and the encoding are exclusive; here the encoding stays null.
        if (value == null) throw new IllegalArgumentException("the parameter value is null");
        this.isDecoded = true;
        this.value = value;
    }

    /**
     * Encoded data constructor
     *
     * @param encodingRule the rule used to encode
     * @param encoding the ASN value containing the encoded value
     */
    public OpenTypeValue(short encodingRule, byte[] encoding) {
        // encodingRule is stored as given; 0 is not rejected.
        if (encoding == null) throw new IllegalArgumentException("the parameter encoding is null");
        this.isDecoded = false;
        this.encodingRule = encodingRule;
        this.encoding = encoding;
    }

    /**
     * setValue enable to change the value stored inside
     *
     * @param value the ASN value containing the decoded value
     */
    public void setDecodedValue(Value value) {
        if (value == null) throw new IllegalArgumentException("the parameter value is null");
        this.isDecoded = true;
        this.value = value;
        // Clearing the rule and the encoding keeps only one form set, so callers reading the
        // encoded side get 0 and null.
        this.encodingRule = 0;
        this.encoding = null;
    }

    /**
     * setEncodedValue enable to change the encoded value
     *
     * @param encodingRule the rule used to encode
     * @param encoding the encoded data
     */
    public void setEncodedValue(short encodingRule, byte[] encoding) {
        if (encoding == null) throw new IllegalArgumentException("the parameter encoding is null");
        this.isDecoded = false;
        this.encodingRule = encodingRule;
        this.encoding = encoding;
        // The decoded value is dropped so it cannot disagree with the new encoding.
        this.value = null;
    }

    /**
     * Tell whether the value is decoded or not
     *
     * @return true if it is decoded
     */
    public boolean isDecodedValue() {
        return isDecoded;
    }

    /**
     * getValue enable to retrieve the value stored
     *
     * @return the ASN value containing the decoded value which may be null
     */
    public Value getDecodedValue() {
        return value;
    }

    /**
     * getEncodedRule enable to retrieve the encoding rule
     *
     * @return the encoding rule (0 is not set)
     */
    public short getEncodedRule() {
        return encodingRule;
    }

    /**
     * getEncodedValue enable to retrieve the encoded value
     *
     * @return the encoded data
     */
    public byte[] getEncodedValue() {
        return encoding;
    }

    /**
     * ASN accessor to set the decoded value of the OpenType
     *
     * @param context the running context
     * @param typeIndex the typeIndex of the decoded valued
     * @param value the decoded value
     */
    public void asnSetDecodedValue(Context context, int typeIndex, IValue value) {
        // No null check here, unlike setDecodedValue; a null value would later make
        // asnGetDecodedTypeIndex throw.
        this.isDecoded = true;
        this.value = (Value) value;
        this.encodingRule = 0;
        this.encoding = null;
    }

    /**
     * ASN accessor to set the Encoded value of the ValueInstance
     *
     * @param context the running context
     * @param encodingRule the encoding rule to set
     * @param encoding the value to store
     * @param firstUnusedBitInLastOctet bit information of the encoding, not used in this implementation
     */
    public void asnSetEncodedValue(Context context, short encodingRule, byte[] encoding, int firstUnusedBitInLastOctet) {
        // No null check here, unlike setEncodedValue. firstUnusedBitInLastOctet is ignored.
        this.isDecoded = false;
        this.encodingRule = encodingRule;
        this.encoding = encoding;
        this.value = null;
    }

    /**
     * ASN accessor to set the Encoded value of the ValueInstance
     *
     * @param startByteOffset the offset for the value without the tag/length header
     * @param endByteOffset the end offset for the value without the tag/length header
     * @param startBitOffset the first bit to read in the start byte
     * @param endBitOffset the first bit to ignore in the end byte
     */
    public void asnSetEncodedValueOffset(int startByteOffset, int endByteOffset, int startBitOffset, int endBitOffset) {
        // does nothing in this implementation
        // may be overloaded to set an encoding offset
    }

    /**
     * ASN accessor to check that the OpenType is decoded or not
     *
     * @param context the running context
     * @return true if it is a decoded value
     */
    public boolean asnIsDecodedValue(Context context) {
        return isDecoded;
    }

    /**
     * ASN accessor to retrieve the typeIndex for the decoded value
     *
     * @param context the running context
     * @return the typeIndex if it is a decoded value
     */
    public int asnGetDecodedTypeIndex(Context context) {
        // -1 is returned when the value is held only in encoded form.
        return (isDecoded) ? value.asnGetTypeIndex() : -1;
    }

    /**
     * ASN accessor to retrieve the decoded value
     *
     * @param context the running context
     * @return the decoded value if it is a decoded value
     */
    public IValue asnGetDecodedValue(Context context) {
        return value;
    }

    /**
     * ASN accessor to get the encoding rule used for the encoding
     *
     * @param context the running context
     * @return the encoding rule (0 if it is a decoded value)
     */
    public short asnGetEncodedRule(Context context) {
        return encodingRule;
    }

    /**
     * ASN accessor to retrieve the encoded value if the decoded, which is stored, is not decoded
     *
     * @param context the running context
     * @return the encoded value (null if it is a decoded value)
     */
    public byte[] asnGetEncodedValue(Context context) {
        return encoding;
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return check if this nature
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 21 is accepted.
        return nature == IType.NATURE_OPEN_TYPE;
    }
}
