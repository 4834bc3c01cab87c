package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * This interface represents the 'value' of a containing BIT STRING.
 */
public interface IContainingBitStringValue extends IOpenTypeValue {

    /**
     * The SPE gets the bit count.
     * 
     * @param ctxt The used Context.
     * @return The length of the bit string.
     */	
	int asnGetCBSBitCount(Context ctxt);
}
