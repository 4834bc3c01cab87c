/*
 * Reports a size or feature limit of this Java implementation rather than a malformed value, yet
 * it is still an InvalidValueException, so existing handlers catch it. Its overflow messages name
 * the Java primitive whose range was exceeded (int, long or short), and its constructors mirror
 * the parent's three forms.
 */
package fr.lanrenix.asnsdk.japi;

/**
 * signals that a requested functionality is not yet supported or that a parameter/argument is not "accepted"
 * by the architecture.
 */
@SuppressWarnings("serial")
public class LimitationException extends InvalidValueException {
	public static final String INTEGER_OVERFLOW = "the capacity of the Java int type is exceeded";

	public static final String LONG_OVERFLOW = "the capacity of the Java long type is exceeded";

	/**
	 * The optional-count and extension-count messages share one text naming short.
	 */
	public static final String OPTIONAL_COUNT_OVERFLOW = "the capacity of the Java short type is exceeded";

	public static final String EXTENSION_COUNT_OVERFLOW = "the capacity of the Java short type is exceeded";

	public static final String NOT_COMPARABLE_VALUES = "Encoded and decoded values are not comparable";

	public static final String ENCODING_NOT_SUPPORTED = "Encoding not yet supported";

	public LimitationException(String message) {
		super(message);
	}

	public LimitationException(String message, ValuePath vPath) {
		super(message, vPath);
	}

    public LimitationException(String message, int bitPosition, ValuePath vPath) {
        super(message, bitPosition, vPath);
    }
}
