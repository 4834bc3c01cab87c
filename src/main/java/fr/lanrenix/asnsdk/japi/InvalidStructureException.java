package fr.lanrenix.asnsdk.japi;

/**
 * Exception thrown by SDK API when the ASN.1 structure and the
 * value are inconsistent;
 * <br>
 * The  type of the exception can be {@link #INCONSISTENT_VALUE INCONSISTENT_VALUE},
 * {@link #MANDATORY_FIELD_MISSING MANDATORY_FIELD_MISSING} 
 * {@link #INVALID_CHOICE_ALTERNATIVE INVALID_CHOICE_ALTERNATIVE} 
 * {@link #NO_SUCH_FIELD NO_SUCH_FIELD} 
 * {@link #AMBIGUOUS_TAG AMBIGUOUS_TAG},
 * {@link #INVALID_CHOICE_ALTERNATIVE_INDEX INVALID_CHOICE_ALTERNATIVE_INDEX} 
 * {@link #TAG_MISMATCH TAG_MISMATCH} 
 * {@link #CONSTRUCTED_TAG_EXPECTED CONSTRUCTED_TAG_EXPECTED} 
 * {@link #ALREADY_DECODED_FIELD ALREADY_DECODED_FIELD}
 *  
 *
 */

public class InvalidStructureException extends Asn1ValueException {

    /**
     * These messages form the set of texts this exception type carries; subclasses add their own
     * messages beside them.
     */
    public static final String INCONSISTENT_VALUE = "the value in decoded form is not consistent with its type";

    public static final String MANDATORY_FIELD_MISSING = "the value has a mandatory field missing";

    public static final String INVALID_CHOICE_ALTERNATIVE = "the value has an invalid choice alternative";

    public static final String INVALID_CHOICE_ALTERNATIVE_INDEX = "the alternative number of the choice is out of range";

	/**
	 * This constant has the same text as DysfunctionException.NO_SUCH_FIELD, so the message alone
	 * does not tell the two exception types apart.
	 */
	public static final String NO_SUCH_FIELD = "the searched field does not match the class";

	public static final String AMBIGUOUS_TAG = "the first tag does not allow to identify the message type";

	public static final String TAG_MISMATCH = "the  decoded tag does not match the expected value tag";

	public static final String UNEXPECTED_TAG = "the  decoded tag is unexpected";

	public static final String CONSTRUCTED_TAG_EXPECTED = "the decoder expect a constructed tag";

	public static final String ALREADY_DECODED_FIELD = "the actual field is already decoded";

	public static final String FIRST_BER_TAG_NOT_PDU = "the BER tag value is not a message type";

	public static final String PRIMITIVE_BER_TAG = "the BER tag value is primitive, whereas it should be constructed";

	public static final String MISSING_CHOICE_VALUE = "the choice has a missing value ";

	public static final String UNKNOWN_TAG = "the tag is not a known tag";

	/**
	 * This is the text used when a read length goes beyond the maximum PDU length passed to the
	 * decoders.
	 */
	public static final String MAX_PDU_LENGTH_REACHED = "the read length exceed the pdu length";

	public static final String OPEN_TYPE_END_NOT_REACHED = "the end of open type encoding is not reached";

	public static final String NAME_SPACE_NOT_PRESENT = "the namespace shall not be absent";

	public static final String UNAUTHORIZED_NAME_SPACE = "unauthorized namespace";

	public static final String ILLEGAL_ATTRIBUTE = "illegal attribute";



	/**
	The default constructor of the Exception should be called by the SDK developers only.
	@param message the message of the exception
	*/
	public InvalidStructureException(String message) {
		super( message );
	}

	/**
	The default constructor of the Exception should be called by the SDK developers only.
	@param message the message of the exception
	@param valuePath the path of the value
	*/
	public InvalidStructureException(String message,ValuePath valuePath) {
		super( message,valuePath );
	}

	/**
	The default constructor of the Exception should be called by the SDK developers only.
	@param message the message of the exception
	@param valuePath the path of the value
	@param offsetInStream the offset in the stream where the exception is detected
	*/
	public InvalidStructureException(String message,int offsetInStream , ValuePath valuePath) {
		// The offset and the path are both passed up to Asn1ValueException unchanged.
		super( message ,  offsetInStream ,valuePath);
	}

}
