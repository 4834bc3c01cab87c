package fr.lanrenix.asnsdk.japi;

/**
 * Exception thrown by SDK API when the ASN.1 structure  is inconsistent;
 * <br>
 * The  message of the exception can be {@link #INCOMPLETE_TAG  INCOMPLETE_TAG},
 * {@link #INVALID_BER_STRUCTURE INVALID_BER_STRUCTURE},{@link #ILLEGAL_UTF8 ILLEGAL_UTF8},
 *  or {@link #ILLEGAL_XML_OR_UTF8 ILLEGAL_XML_OR_UTF8}
 * 
 *
 */
public class InconsistentStructureException extends InvalidStructureException {

    /**
     * These message strings are the exception messages, so callers can identify the exact failure
     * by comparing getMessage() with them.
     */
    public static final String INCOMPLETE_TAG  = "the  decoded tag is incomplete";

    /**
     * This constant has the same name as the inherited TAG_MISMATCH but different text, so it
     * hides the parent's constant when used through this class.
     */
    public static final String TAG_MISMATCH = "Unexpected tag";

    public static final String INVALID_BER_STRUCTURE = "the data in encoding stream do not have a valid BER structure";

    public static final String ILLEGAL_UTF8 = "the encoding contains illegal UTF-8 sequences of bytes";

    public static final String ILLEGAL_XML_OR_UTF8 = "the encoding contains illegal XML characters or UTF-8 sequences";

    public static final String UNEXPECTED_END_OF_STREAM = "Unexpected end of stream reached when decoding";

    public static final String INVALID_BIT_STRING_LENGTH = "Invalid bitstring length";

    public static final String INVALID_OCTET_STRING = "Invalid ber encoding the value should be encoded in primitive form";

	/**
	The default constructor of the Exception should be called by the SDK developers only.
	@param message the message of the exception
	*/
	public InconsistentStructureException(String message) {
		super( message );
	}

	/**
	The default constructor of the Exception should be called by the SDK developers only.
	@param message the message of the exception
	@param valuePath the path of the value
	*/
	public InconsistentStructureException(String message,ValuePath valuePath) {
		super( message,valuePath );
	}


	/**
	The default constructor of the Exception should be called by the SDK developers only.
	@param message the message of the exception
	@param valuePath the path of the value
	@param offsetInStream the offset in the stream where the exception is detected
	*/
	public InconsistentStructureException(String message, int offsetInStream , ValuePath valuePath) {
		// The stream offset is placed before the value path, which is the same argument order as
		// in the parent class's constructor.
		super( message ,  offsetInStream ,valuePath);
	}


}
