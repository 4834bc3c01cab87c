package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * IEnumeratedValue represents the 'value' of the ENUMERATED type.
 */
public interface IEnumeratedValue extends IValue {

    /**
     * The SPE sets the enumerated value.
     * 
     * @param ctxt The used Context.
     * @param value The enumerated value that the SPE wants to be set.
     */
    public void asnSetEnumeratedValue(Context ctxt, int value);
    
    /**
     * The SPE gets the enumerated value.
     * 
     * @param ctxt The used Context.
     * @return value The enumerated value that the SPE want to get.
     */
    public int asnGetEnumeratedValue(Context ctxt);

    /**
     * SPE specific: sets the offsets of the unknown extension
     * value of the ENUMERATED.
     * 
     * @param startOffset The start Octet Offset of the data that represents the value.
     * @param startBitOffset The first bit Offset (in the first octet) of the data that represents the value.
     * @param endOffset The last Octet Offset of the data that represents the value.
     * @param endBitOffset The last bit Offset (in the last octet) of the data that represents the value.
     */
    public void asnSetUnknownEnumeratedExtensionOffset(int startOffset, int startBitOffset, int endOffset, int endBitOffset);

    
    
}
