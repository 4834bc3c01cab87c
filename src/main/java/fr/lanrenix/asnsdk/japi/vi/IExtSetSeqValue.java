package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;

/**
 * IExtSetSeqValue represents the 'value' of an extended SET type or an extended SEQUENCE type.
 * This interface is implemented by a user class implementing an extended IValue.
 */
public interface IExtSetSeqValue extends ISetSeqValue {
    /**
     * The SPE gets the value contained in the group named type in a Extension List.
     * 
     * @param ctxt The used Context.
     * 
     * @param extGroup
     *            The extension group named type containing the requested named type.
     * @param namedType
     *            The named type for which the SPE want to get the value.
     * @return The value contained in the named type.
     */
    public IValue asnGetSetSeqGroupValue(Context ctxt, ISetSeqExtensionGroup extGroup, ISetSeqNamedType namedType);

    /**
     * The SPE removes the value contained in the group named type in a Extension List.
     * 
     * @param ctxt The used Context.
     * 
     * @param extGroup
     *            The extension group named type containing the requested named type.
     * @param namedType
     *            The named type for which the SPE want to remove the value.
     */
    public void asnUnsetSetSeqGroupValue(Context ctxt, ISetSeqExtensionGroup extGroup, ISetSeqNamedType namedType);
    
    /**
     * The SPE removes the extension group in a Extension List.
     * 
     * @param ctxt The used Context.
     * 
     * @param extGroup
     *            The extension group named type to remove.
     */
    public void asnUnsetSetSeqGroupValue(Context ctxt, ISetSeqExtensionGroup extGroup);

    /**
     * The SPE tests whether an extension group is present.
     * 
     * @param ctxt The used Context.
     * @param extGroup The extension group named type.
     * @return <code>true</code> If the group is present in the set/SEQ value, <code>false</code> otherwise.
     */
    public boolean asnIsSetSeqGroupPresent(Context ctxt, ISetSeqExtensionGroup extGroup);

    /**
     * The SPE creates a new Value with the corresponding value.
     * In the OPTIONAL case, a new group (the extension group) is created with
     * a flag set to "true" for the named type, and the value is created.
     * In the DEFAULT_VALUE case, a new group is created with
     * a flag set to "default" for the named type, 
     * and the DefaultValue is set.
     * If there is already such an object, it is suppressed and the new one is created.
     * 
     * @param ctxt The used Context.
     * @param extGroup
     *            The extension group named type containing the named type.
     * @param namedType
     *            The new named type.
     * @return The new value containing the new set/SEQ type.
     */
    public IValue asnSetNewSetSeqGroupValue(Context ctxt, ISetSeqExtensionGroup extGroup, ISetSeqNamedType namedType);

    /**
     * The SPE creates a new Value with the corresponding value.
     * In the OPTIONAL case, the caller has to wait for an end-of-synchTmpSetSeqScope
     * to decode it. 
     * In that case, a new group (the extension group) is NOT
     * created with a flag set to "true" for the named type, and the value is created.
     * In the DEFAULT_VALUE case, a new SetSeqGroup is created with
     * a flag set to "default" for the named type, 
     * and the DefaultValue is set.
     * If there is already such an object, it is suppressed and the new one is created.
     * 
     * @param ctxt The used Context.
     * @param extGroup
     *            The extension group named type containing the named type.
     * @param namedType
     *            The new named type.
     * @return The new value containing the new set/SEQ type.
     */
    public IValue asnSetNewTmpSetSeqGroupValue(Context ctxt, ISetSeqExtensionGroup extGroup, ISetSeqNamedType namedType);
    
    
    /*** unknown extension management ***/

    /**
     * SPE specific: adds an unknown Sequence extension.
     * 
     * @param ctxt The used Context.
     * @param unkValue the new value to add.
     */
    public void asnAddUnknownSetSeqExtension(Context ctxt, UnknownExtensionValue unkValue);
    
    /**
     * SPE specific: gets the number of unknown extensions stored
     * in that Sequence.
     * 
     * @param ctxt The used Context.
     * @return the number of unknown extensions.
     */
    public int asnGetUnknownSetSeqExtensionCount(Context ctxt);
    
    /**
     * SPE specific: gets the unknown extension identified
     * by unkExtRank. This value should be decoded by the caller.
     * 
     * @param ctxt The used Context.
     * @param unkExtRank ranking of extensions in the SEQUENCE (including
     *                   unknown ones).
     * @return the extension value, or null if its extension rank is
     *         not unkExtRank.
     */
    public UnknownExtensionValue asnGetUnknownSetSeqExtension(Context ctxt, short unkExtRank);
    
    /**
     * SPE specific: saves the offsets for the extensions in that set/SEQ.
     * 
     * @param startOffset The start Octet Offset of the data that represents the value.
     * @param startBitOffset The first bit Offset (in the first octet) of the data that represents the value.
     * @param endOffset The last Octet Offset of the data that represents the value.
     * @param endBitOffset The last bit Offset (in the last octet) of the data that represents the value.
     */
    public void asnSetUnknownSetSeqExtensionOffset(int startOffset, int startBitOffset, int endOffset, int endBitOffset);
    
    /**
     * SPE specific: sets the offsets for the extension group.
     * 
     * @param ctxt The used Context.
     * @param startOffset The start Octet Offset of the data that represents the value.
     * @param startBitOffset The first bit Offset (in the first octet) of the data that represents the value.
     * @param endOffset The last Octet Offset of the data that represents the value.
     * @param endBitOffset The last bit Offset (in the last octet) of the data that represents the value.
     * @param extGroupTp The extension group named type containing the requested named type.
     */
    public void asnSetSetSeqGroupValueOffset(Context ctxt, int startOffset, int startBitOffset, int endOffset, int endBitOffset, ISetSeqExtensionGroup extGroupTp);
    
    /**
     * SPE specific: removes the unknown extensions in that
     * Sequence.
     * 
     * @param ctxt The used Context.
     */
    public void asnRemoveAllUnknownSetSeqExtension(Context ctxt);
}
