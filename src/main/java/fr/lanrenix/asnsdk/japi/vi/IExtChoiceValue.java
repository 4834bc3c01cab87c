package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;

/**
 * IExtChoiceValue represents an extended CHOICE value.
 */
public interface IExtChoiceValue extends IChoiceValue {
    /**
     * This represents the fact that the extension has an
     * unknown value.
     * This will only be used by the codecs.
     * It never leaves the SPEs.
     */
    public static final short UNKNOWN_EXTENSION=-1;
 
    /*** unknown value management ***/
    
    /**
     * Sets the unknown extension value for a CHOICE.
     * 
     * @param ctxt The used Context.
     * @param unkValue The unknown extension value of the CHOICE.
     */
	public void asnSetUnknownChoiceExtension(Context ctxt, UnknownExtensionValue unkValue);
	
	/**
	 * Checks if the extension value is unknown for a CHOICE.
     * 
     * @param ctxt The used Context.
	 * @return <code>true</code> if the extension value is unknown, <code>false</code> otherwise.
	 */
	public boolean asnIsUnknownChoiceExtension(Context ctxt);
	
	/**
	 * Gets the UnknownExtensionValue of the CHOICE.
     * 
     * @param ctxt The used Context.
	 * @return The UnknownExtensionValue of the CHOICE.
	 * If this method is called but there is no UnknownExtensionValue of the CHOICE, a DysfunctionException is raised.
	 */
	public UnknownExtensionValue asnGetUnknownChoiceExtension(Context ctxt);
	
    /**
     * SPE specific: sets the Extension Value unknown in current CHOICE,
     * reading bit stream from startOffset to endOffset.
     * 
     * @param startOffset The start Octet Offset of the data that represents the value.
     * @param startBitOffset The first bit Offset (in the first octet) of the data that represents the value.
     * @param endOffset The last Octet Offset of the data that represents the value.
     * @param endBitOffset The last bit Offset (in the last octet) of the data that represents the value.
     */
	public void asnSetUnknownChoiceExtensionOffset(int startOffset, int startBitOffset, int endOffset, int endBitOffset);
	
	/**
	 * SPE specific: removes any UnknownExtension for this value.
     * 
     * @param ctxt The used Context.
	 */
	public void asnRemoveUnknownChoiceExtension(Context ctxt);
}
