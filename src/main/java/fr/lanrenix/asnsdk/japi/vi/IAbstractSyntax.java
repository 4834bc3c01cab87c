package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface represents an information about an AbstractSyntax.
 */
public interface IAbstractSyntax {

    /**
     * NOER - Flag to identify a no-encoding-rule.
     */
    public static final short RULE_NOER = 0x0000;

    /**
     * PER - Flag to identify the Packed-Encoding-Rule.
     */
    public static final short RULE_PER = 0x0001;

    /**
     * UPER - Flag to identify the Unaligned-Packed-Encoding-Rule.
     */
    public static final short RULE_UPER = 0x0002;
    
    /**
     * BER - Flag to identify the Basic-Encoding-Rule.
     */
    public static final short RULE_BER = 0x0003;

    /**
     * DER - Flag to identify the Distinguished-Encoding-Rule.
     */
    public static final short RULE_DER = 0x0004;

    /**
     * XER - Flag to identify the XML-Encoding-Rule.
     */
    public static final short RULE_XER = 0x0005;

    /**
     * CXER - Flag to identify the Canonical-XML-Encoding-Rule.
     */
    public static final short RULE_CXER = 0x0006;

        /**
     * EXER - Flag to identify the Extended-XML-Encoding-Rule.
     */
    public static final short RULE_EXER = 0x0007;

    /*** generic methods ***/

    /**
     * Gets the Java package prefix.
     * 
     * @return the prefix of the package. This prefix respects the format
     *         ("x.y.z.").
     */
    public String getJavaPackagePrefix();
    
    
    /**
     * Check for a supported encoding rule.
     * 
     * @param rule the rule we are testing
     */
    public boolean isServiceAvailable(short rule);

    /**
     * Check if user ask for a custom BER
     * 
     * if true, a new BER encoder/decoder 
     * needs to be instantitated.
     * 
     */
    public boolean isUserSelectedBer();

    /**
     * BER specific:
     * In a BER context, read the next tag in the stream,
     * and create an IBerTag.
     * 
     * @param ctxt
     * @param in the stream including the tag we need to create
     * @return an instance of an IBerTag implementation
     */
    public IBerTag getBerTagFromStream(Context ctxt, InputStream in) throws Asn1ValueException, IOException;
    

    /*** BER methods ***/

    /**
     * BER specific:
     * Gets the index of a type after its berTag.
     * This method is used only for the Existing-Type-Flavors.
     * 
     * @param berTag the berTag of the type we are looking for
     * @return the index of the corresponding type. If there is no correspondance, <code>-1</code>.
     */
    public int getTypeIndexByBerTag(IBerTag berTag);


    /*** XER methods ***/


    /**
     * Gets the index of a type after its xerTag.
     * 
     * @param xerTag the xerTag of the type we are looking for
     * @return the index of the corresponding type. If there is no correspondance, <code>-1</code>.
     */
    public int getTypeIndexByXerTag(String xerTag);
    
    /**
     * Gets the ITypeAssignment for the type referenced by index.
     * @param index
     * @return the ITypeAssignment of the type.
     */
    public ITypeAssignment getITypeAssignment(int index);


    /**
     * Gets the ISetSeqType of the unknownExtensionSequence.
     * 
     * @return the IType element of the sequence.
     */
    public ISetSeqType getUnknownExtensionSequence();

    /**
     * Gets the ISetSeqType of the encodedValueSequence.  
     * 
     * @return the IType element of the sequence.
     */
    public ISetSeqType getEncodedValueSequence();

    /**
     * Gets the ISetSeqType of the UndecodableSequence.
     * 
     * @return the IType element of the sequence.
     */
    public ISetSeqType getUndecodableSequence();

    /**
     * Gets the ISetSeqType of the ContainingBitStringEncodedValueSequence.
     * 
     * @return the IType element of the sequence.
     */
    public ISetSeqType getContainingBitStringEncodedValueSequence();


    /* PDU methods */

    /**
     * Gets the assignment of the PDU used for encoding.
     * @return PDU's assignment.
     */
    public ITypeAssignment getPduAssignment();

    /**
     * Gets an array of the possible PDU to decode.
     * @return an array of the possible PDUs to decode.
     */
    public ITypeAssignment[] getPdus();
}
