package fr.lanrenix.asnsdk.jrnt.ber;

/**
 * One entry of a decoder's length stack. copyEncoding and skipEncoding use value only when
 * isIndefinite is false.
 */
public class LenInfo {

    /**
     * this field is used to store the length value of the encoding
     */

    protected int value;

    protected boolean isIndefinite;

    protected boolean isConstructed;

    public LenInfo(int value, boolean isIndefinite, boolean isConstructed) {
        this.value = value;
        this.isIndefinite = isIndefinite;
        this.isConstructed = isConstructed;
    }

}
