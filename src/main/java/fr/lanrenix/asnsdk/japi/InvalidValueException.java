/*
 * Defines the failure raised when a value or its encoding breaks a constraint, along with the
 * fixed message texts passed as its message argument. The constants fall into three runs: encoding
 * and structure errors for binary and string forms, XML (XER) parsing errors, and ISO 8601 date,
 * time and interval component errors. Each constructor passes its arguments straight to
 * Asn1ValueException, so any value path or bit position is left to the superclass.
 * LimitationException extends this class, so a handler for InvalidValueException also receives
 * limitation failures.
 */
package fr.lanrenix.asnsdk.japi;

/**
 * signals that a value does not fulfill a value constraint.
 */
@SuppressWarnings("serial")
public class InvalidValueException extends Asn1ValueException {
    /**
     * These are static final String literals, so they are compile-time constants that the compiler
     * inlines into calling classes; changing a text means recompiling every class that uses it.
     */
    public static final String INVALID_OID_ENCODING = "the OID encoding is invalid";
    public static final String INVALID_REAL_ENCODING = "the REAL encoding is invalid";
    public static final String INVALID_DECIMAL_ENCODING = "the DECIMAL encoding is invalid";
    /**
     * One message covers both UTCTime and GeneralizedTime, so the text alone does not say which of
     * the two time types failed.
     */
    public static final String INVALID_TIME_ENCODING = "the UTCTime or GeneralizedTime encoding is invalid";
    public static final String INVALID_BIT_COUNT = "the bitCount parameter does not match value length";
    /**
     * Unlike the other texts, this one ends with a space, so anything concatenated after it stays
     * separated from the message.
     */
    public static final String MISSING_CHOICE_VALUE = "the choice has a missing value ";
    /**
     * The two rule-mismatch messages differ only in the construct they name: an unknown extension
     * or an open type. UnknownExtensionValue keeps the rule of an unknown extension in its rule
     * field.
     */
    public static final String INVALID_UNKNOWN_EXTENSION_RULE = "the encoding rule mismatch on unknown extension";
    public static final String INVALID_OPENTYPE_ENCODING_RULE = "the encoding rule mismatch on open type";
    public static final String INVALID_OPENTYPE_PDU = "the type in the open type is not a valid message type";
    /**
     * The two Java String checks are distinct: surrogate chars that do not form a valid high-low
     * pair, and characters that XML does not permit.
     */
    public static final String BAD_SURROGATE_PAIR = "the Java String contains incorrect surrogate chars";
    public static final String INVALID_XML_CHARACTER = "the Java String contains invalid XML characters";
    public static final String INVALID_ENUMERATED_VALUE = "the value has an invalid enumerated value";
    /**
     * Concerns the shape of the BER stream. INVALID_BER_ENCODING below concerns whether the data
     * matches any type of the abstract syntax.
     */
    public static final String INVALID_BER_FORM = "the data in encoding stream do not have a valid BER structure";
    public static final String INVALID_BMP_ENCODING = "the encoding do not contain a valid BMP STRING";
    public static final String INVALID_UNIVERSAL_ENCODING = "the encoding do not contain a valid UNIVERSAL STRING";
    public static final String NULL_ELEMENT_NOT_SUPPORTED = "the Set/Sequence Of value must not contain a null element";
    /**
     * There is one length message per rule set (BER, aligned PER, unaligned PER), so the text
     * names the rules that were in use.
     */
    public static final String INVALID_BER_LENGTH_VALUE = "the BER length value is not valid";
    public static final String INVALID_PER_LENGTH_VALUE = "the PER length value is not valid";
    public static final String INVALID_UPER_LENGTH_VALUE = "the UPER length value is not valid";
    public static final String INVALID_BER_ENCODING = "the encoding does not much any type of the abstract syntax";
    /**
     * A read BER tag that matches more than one type assignment leaves the decoder unable to pick
     * a type. The previous constant covers the case where no type matches.
     */
    public static final String AMBIGUOUS_TYPE_ASSIGNMENT = "there is more than one type assignment that match the read ber tag";
    /**
     * Three UTF-8 faults are kept apart: an invalid lead byte, a character written with more bytes
     * than it needs, and any other malformed sequence.
     */
    public static final String BAD_START_OF_UTF8_SEQUENCE = "bad start of UTF-8 sequence";
    public static final String OVERLONG_UTF8_SEQUENCE = "overlong UTF-8 sequence";
    public static final String BAD_UTF8_SEQUENCE = "bad UTF-8 sequence";
    /**
     * In BER, a BIT STRING's contents begin with an octet giving the number of unused bits in the
     * last octet, which must be 0 to 7.
     */
    public static final String INVALID_UNUSED_BITS = "the octet for unused bits is not valid";
    /**
     * The BIT STRING and OCTET STRING content-constraint messages carry the same text; only the
     * constant used tells which string type failed.
     */
    public static final String INVALID_BIT_STRING_TYPE = "the typeAssignment of the value does not match the content constraint";
    public static final String INVALID_OCTET_STRING_TYPE = "the typeAssignment of the value does not match the content constraint";
    public static final String INCONSISTENT_NUMBER_EMBED_VALUES = "the number of embed values is inconsistent with the number of elements";

    // XER error types
    public static final String INVALID_ELEMENT = "value expected";
    public static final String NO_MORE_DATA_TO_READ = "Unexpected end of string";
    /**
     * Namespace problems have four separate texts: a namespace that is not allowed, a prefix with
     * no declaration, a namespace that is required but missing, and one present where none is
     * expected.
     */
    public static final String UNAUTHORIZED_NAMESPACE = "Unauthorized namespace";
    public static final String INVALID_OCTET_STRING_FORMAT = "Bad Octet String Format";
    public static final String INVALID_REAL_VALUE = "the REAL value is invalid";
    public static final String NOT_ENOUGH_ENUMS_FOR_NAMED_TYPES = "not enough enums for named types";
    public static final String UNKNOWN_ATTRIBUTE = "unknown attribute";
    public static final String UNKNOWN_PREFIX = "undefined namespace prefix";
    public static final String EXPECTED_NAMESPACE = "namespace expected";
    public static final String UNEXPECTED_NAMESPACE = "unexpected namespace";
    public static final String EMPTY_TAG_NOT_CTRL_CHAR= "The empty tag is not a control character";
    public static final String ILLEGAL_XML_VALUE="illegal XML value";
    public static final String INVALID_INTEGER_ENCODING = "the INTEGER encoding is invalid";

    /**
     * The *_VALUE_EXPECTED texts that follow name the kind of content, one per basic type, that
     * was needed at that point in the XML input.
     */
    public static final String EXPECTED_TAG = "expected tag";
    public static final String ELEMENT_MET_TWICE = "element met twice";
    public static final String BOOLEAN_VALUE_EXPECTED = "boolean value expected";
    public static final String INTEGER_VALUE_EXPECTED = "integer value expected";
    public static final String REAL_VALUE_EXPECTED = "real value expected";
    public static final String DECIMAL_VALUE_EXPECTED = "decimal value expected";
    public static final String STRING_VALUE_EXPECTED = "string value expected";
    public static final String ENUMERATED_VALUE_EXPECTED = "enumerated value expected";
    /**
     * The four containing-string messages cover two choices: BIT or OCTET STRING, and whether the
     * contents were expected in encoded or decoded form.
     */
    public static final String CONTAINING_BIT_STRING_ENCODED_FORM_EXPECTED = "containing bit string in encoded form expected";
    public static final String CONTAINING_BIT_STRING_DECODED_FORM_EXPECTED = "containing bit string in decoded form expected";
    public static final String CONTAINING_OCTET_STRING_ENCODED_FORM_EXPECTED = "containing octet string in encoded form expected";
    public static final String CONTAINING_OCTET_STRING_DECODED_FORM_EXPECTED = "containing octet string in decoded form expected";

    /**
     * The *_ABSENT texts report a required component that is missing. The INVALID_* texts further
     * down report a component that is present but not valid.
     */
    public static final String ISO8601_VALUE_NOT_SET = "absent time value.";
    public static final String ISO8601DATE_C_ABSENT = "century absent from the date value";
    public static final String ISO8601DATE_D_ABSENT = "day absent from the date value";
    public static final String ISO8601DATE_M_ABSENT = "month absent from the date value";
    public static final String ISO8601DATE_W_ABSENT = "week absent from the date value";
    public static final String ISO8601DATE_Y_ABSENT = "year absent from the date value";
    public static final String ISO8601TIME_OF_DAY_DIFF_ABSENT = "time difference absent from the time of day value.";
    public static final String ISO8601TIME_OF_DAY_FRACTION_ABSENT = "fraction absent from the time of day value.";
    public static final String ISO8601TIME_OF_DAY_MINUTE_ABSENT = "minute absent from the time of day value.";
    public static final String ISO8601TIME_OF_DAY_SECOND_ABSENT = "second absent from the time of day value.";
    public static final String ISO8601START_END_START_ABSENT = "start point absent from the start-end value.";
    public static final String ISO8601START_END_END_ABSENT = "end point absent from the start-end value.";
    /**
     * These two duration-form messages are opposites: one for a duration limited to the weeks
     * component, the other for one where weeks may not appear.
     */
    public static final String ISO8601DURATION_WEEKS_FORM = "only the weeks component is available.";
    public static final String ISO8601DURATION_NOT_WEEKS_FORM = "the weeks component is not available.";
    /**
     * Applies only to the year and century components, when their digit count exceeds what is
     * allowed.
     */
    public static final String VALUE_EXCEEDS_DIGITS = "Value exceeds digits number for year/century";
    public static final String INVALID_DATE_VALUE = "invalid Date value";
    public static final String INVALID_CENTURY_VALUE = "invalid century number";
    public static final String INVALID_YEAR_VALUE = "invalid year number";
    public static final String INVALID_MONTH_VALUE = "invalid month number";
    public static final String INVALID_WEEK_VALUE = "invalid week number";
    public static final String INVALID_DAY_VALUE = "invalid day number";
    public static final String INVALID_TIMEOFDAY_VALUE = "invalid Time-of-Day value";
    /**
     * Separate from INVALID_TIME_FRACTION: this one is about the number of fraction digits
     * compared with the TIME settings.
     */
    public static final String INVALID_TIMEOFDAY_FRACTION = "TimeOfDay fractionDigits not compliant to TIME settings";
    public static final String INVALID_HOUR_VALUE = "invalid hour number";
    public static final String INVALID_MINUTE_VALUE = "invalid minute number";
    public static final String INVALID_SECOND_VALUE = "invalid second number";
    public static final String INVALID_TIME_DIFFERENCE = "invalid time difference";
    public static final String INVALID_TIME_FRACTION = "invalid time fraction";
    public static final String INVALID_DATETIME_VALUE = "invalid Date-Time value";
    public static final String INVALID_STARTEND_VALUE = "invalid Start-End value";
    public static final String INVALID_DURATION_VALUE = "invalid Duration value";
    public static final String INVALID_DURATION_ACCURACY = "invalid duration accuracy";
    /**
     * Recurrence is checked both ways: missing where a recurring interval needs one, and present
     * where a plain interval must not have one.
     */
    public static final String MISSING_INTERVAL_RECURRENCE = "interval recurrence value missing";
    public static final String UNEXPECTED_INTERVAL_RECURRENCE = "the interval cannot have a recurrence.";
    public static final String INVALID_STARTDURATION_VALUE = "invalid Start-Duration value";
    public static final String INVALID_DURATIONEND_VALUE = "invalid Duration-End value";
    public static final String INVALID_INTERVAL_VALUE = "invalid Interval value";
    public static final String INVALID_RECINTERVAL_VALUE = "invalid Rec-Interval value";

    /**
     * A general TIME message, distinct from the component-specific texts above.
     */
    public static final String INVALID_TIME_VALUE = "invalid TIME value";


    /**
     * Message-only form, with no value path and no bit position.
     */
    public InvalidValueException(String message) {
        super(message);
    }

    /**
     * Adds a ValuePath alongside the message; both are passed unchanged to Asn1ValueException.
     */
    public InvalidValueException(String message, ValuePath vPath) {
        super(message, vPath);
    }

    /**
     * bitPosition is an int, so a position above Integer.MAX_VALUE cannot be given through this
     * constructor.
     */
    public InvalidValueException(String message, int bitPosition, ValuePath vPath) {
        super(message, bitPosition, vPath);
    }
}
