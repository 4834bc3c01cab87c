/*
 * Groups six boolean flags, all false by default, with no behaviour of their own.
 */
package fr.lanrenix.asnsdk.jrnt;

public class EncodingFlags {

	protected boolean must_be_character_encodable;

	protected boolean must_be_without_whitespace;

	protected boolean non_empty_if_possible;

	protected boolean as_discriminant_as_possible;

	protected boolean add_type_attribute;

	protected boolean ignore_default_for_empty;
}
