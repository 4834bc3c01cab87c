/*
 * Defines fixed message texts for values that break an ASN.1 constraint, plus three constructors
 * that pass a message and, optionally, an error offset and a value path straight to
 * InvalidValueException. The constants below are meant to be passed as the description, so callers
 * can compare a caught exception's message against them.
 */
package fr.lanrenix.asnsdk.japi;

/**
 * This exception is thrown by the decoding or encoding operations applied to an ASN.1 value if an ASN.1 constraint is not satisfied.
 */
public class ConstraintException extends InvalidValueException
{
	/**
	 * Messages for violated constraints on the named ASN.1 types, on extensions in SEQUENCE or
	 * SET, and on component relations and object sets.
	 */
	public static final String INTEGER_CONSTRAINT = "INTEGER constraint violation";
	public static final String ENUMERATED_CONSTRAINT = "ENUMERATED constraint violation";
	public static final String SET_SEQ_OF_CONSTRAINT = "SEQUENCE OF or SET OF constraint violation";
	public static final String BIT_STRING_CONSTRAINT = "BIT STRING constraint violation";
	public static final String OCTET_STRING_CONSTRAINT = "OCTET STRING constraint violation";
	public static final String STRING_SIZE_CONSTRAINT = "String size constraint violation";
	public static final String STRING_ALPHABET_CONSTRAINT = "String alphabet constraint violation";
	public static final String PRESENT_EXTENSION_AFTER_ABSENT_MANDATORY = "Present extension after absent mandatory extension in SEQUENCE or SET";
	public static final String EMPTY_EXTENSION_GROUP = "Empty extension group in SEQUENCE or SET";
	public static final String EMBEDDED_PDV_CONSTRAINT = "EMBEDDED PDV constraint violation";
	public static final String CHARACTER_STRING_CONSTRAINT = "CHARACTER STRING constraint violation";
	public static final String COMPONENT_RELATION_CONSTRAINT = "Component Relation Constraint violation";
	public static final String NO_OBJECT_MATCHING = "the object set contains no object matching the constraint";
	public static final String NO_TYPE_MATCHING = "the object matching the constraint contains no type";
	public static final String OID_IRI_CONSTRAINT = "OID-IRI constraint violation";
	public static final String RELATIVE_OID_IRI_CONSTRAINT = "RELATIVE-OID-IRI constraint violation";
	public static final String SETTINGS_CONSTRAINT = "SETTINGS constraint violation";

	/**
	 * Messages for invalid date, time-of-day, fraction, interval and duration components.
	 */
	public static final String INVALID_DATE_DAY = "Invalid day number";
	public static final String INVALID_DATE_MONTH = "Invalid month number";
	public static final String INVALID_DATE_WEEK = "Invalid week number";
	public static final String INVALID_TOD_HOUR = "Invalid hour number";
	public static final String INVALID_TOD_MINUTE = "Invalid minute number";
	public static final String INVALID_TOD_SECOND = "Invalid second number";
	public static final String INVALID_TOD_TIME_DIFF = "Invalid time difference";
	public static final String INVALID_FRACTION = "Invalid fraction component";
	public static final String NEGATIVE_INTERVAL_RECURRENCE = "Negative interval recurrence";
	public static final String INCOHERENT_START_END_TYPES = "Different date or time type for start and end";
	public static final String NEGATIVE_DURATION_COMPONENT = "Negative duration component";


	/**
	 * Carries only the message; no stream offset or value path is supplied.
	 */
	public ConstraintException (String description)
	{
		super(description);
	}


	/**
	 * Adds the location of the error in the value, without a stream offset.
	 */
	public ConstraintException (String description, ValuePath valuePath)
	{
		super(description, valuePath);
	}


	/**
	 * Adds both the stream offset of the error and its location in the value.
	 */
	public ConstraintException (String description, int errorOffset, ValuePath valuePath)
	{
		super(description, errorOffset, valuePath);
	}
}
