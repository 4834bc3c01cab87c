package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * IBitStringValue represents the 'value' of the BIT STRING type.
 */
public interface IBitStringValue extends IValue {
	
	/**
	 * The SPE sets the bit string value.
	 * 
	 * @param ctxt The used Context.
	 * @param bsValue The bytes that contain the bits.
	 * @param bsBitCount The number of bits.
	 */
	void asnSetBSValue(Context ctxt, byte[] bsValue, int bsBitCount);
	
	/**
	 * The SPE gets the bit string length value.
	 * 
	 * @param ctxt The used Context.
	 * @return the bit string length value.
	 */	
	int asnGetBSBitCount(Context ctxt);
	
	/**
	 * The SPE gets the bit string value.
	 * 
	 * @param ctxt The used Context.
	 * @return the bit string value.
	 */
	byte[] asnGetBSValue(Context ctxt);
	
}
