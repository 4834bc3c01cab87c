package fr.lanrenix.asnsdk.japi;

/**
 * Corresponds to an error triggered by an invalid configuration of the ASN.1 SDK.
 */
public class BadConfigurationException extends RuntimeException
{
	// Indicates that the content of the stream is not an abstract syntax.
	public static final String ABSTRACT_SYNTAX_STREAM_MISMATCH   =  "the content of the stream is not an abstract syntax";
	/** Indicates that the content of the abstract syntax stream has a bad version number. */
	public static final String ABSTRACT_SYNTAX_VERSION_MISMATCH  =  "the content of the abstract syntax stream has a bad version number";
	/** Indicates that the requested service is not configured. */
	public static final String SERVICE_NOT_CONFIGURED		  =  "the requested service is not configured";
	/** Indicates that the requested service is not available for the abstract syntax. */
	public static final String SERVICE_UNAVAILABLE			 =  "this service is not available for this abstract syntax";
	/** Indicates that the trace writer is not defined in the context. */
	public static final String NO_TRACE_WRITER				=  "the trace writer is not defined in the context";
	/** Indicates that the abstract syntax is not defined in the context. */
	public static final String NO_ABSTRACT_SYNTAX			 =  "the abstract syntax is not defined in the context";
	/** Indicates that the value factory is not defined in the context. */
	public static final String NO_VALUE_FACTORY				=  "the value factory is not defined in the context";
	/** Indicates that the license is invalid. */
	public static final String EXPIRATION_DATE				 = "Invalid license. Please check the validity of your license.";

	/** Indicates that the encoder encountered an unknown encoding rule.*/
	public static final String UNKNOWN_ENCODING_RULE		   = "The encoding rule is unknown";

	/**
	 * Private so that every instance carries a description, normally one of the constants above.
	 */
	private BadConfigurationException()
	{
	}

	/**
	 * The description is expected to be one of the constants of this class, but any string is
	 * accepted as it is.
	 */
	public BadConfigurationException(String description)
	{
		super(description);
	}
}
