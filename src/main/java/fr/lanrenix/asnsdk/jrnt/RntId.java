package fr.lanrenix.asnsdk.jrnt;

/**
 * A bunch of constants defining the static arrays used at runtime.
 */
public class RntId {

    // --------------------------------------------------------------------------------------------------------------------------
    // ---------------------------------- POOLS  ----------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------------------------------

    /**
     * A pool containing items of type <code>String</code>.
     */
    public static final short POOL_STRING = 0;

    /**
     * A pool containing items of type <code>byte[]</code>.
     */
    public static final short POOL_BYTE_STRING = 1;

    /**
     * A pool containing items of type <code>short[]</code>.
     */
    public static final short POOL_SHORT_STRING = 2;

    /**
     * A pool containing items of type <code>int[]</code>.
     */
    public static final short POOL_INT_STRING = 3;

    // --------------------------------------------------------------------------------------------------------------------------
    // ---------------------------------- TABLES & TD & TABLE FIELDS ------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------------------------------

    public static final short TABLE_ABSTRACT_SYNTAX = 4;
    /**
     * Table identifiers continue after the four pool identifiers, from 4 to 72, and must not
     * overlap them.
     */
    public static final short TABLE_TAG_TYPE_ASS_MAP = 5;
    public static final short TABLE_XER_TAG_TYPE_ASS_MAP = 6;
    public static final short TABLE_TYPE_ASSIGNMENT = 7;
    public static final short TABLE_NULL = 8;
    public static final short TABLE_BOOLEAN = 9;
    public static final short TABLE_OBJECT_IDENTIFIER = 10;
    public static final short TABLE_INT_INTEGER = 11;
    public static final short TABLE_LONG_INTEGER = 12;
    public static final short TABLE_HUGE_INTEGER = 13;
    public static final short TABLE_ENUMERATED = 14;
    public static final short TABLE_BIT_STRING = 15;
    public static final short TABLE_OCTET_STRING = 16;
    public static final short TABLE_TIME = 17;
    public static final short TABLE_NON_KNOWN_MULTIPLIER_CHARACTER_STRING = 18;
    public static final short TABLE_KNOWN_MULTIPLIER_CHARACTER_STRING = 19;
    public static final short TABLE_CHOICE = 20;
    public static final short TABLE_SEQUENCE_OF = 21;
    public static final short TABLE_SET_OF = 22;
    public static final short TABLE_SEQUENCE = 23;
    public static final short TABLE_SET = 24;
    public static final short TABLE_OPEN_TYPE_FIELD_TYPE = 25;
    public static final short TABLE_EMBEDDED_PDV = 26;
    public static final short TABLE_UNRESTRICTED_CHARACTER_STRING = 27;
    public static final short TABLE_INSTANCE_OF = 28;
    public static final short TABLE_REAL = 29;
    public static final short TABLE_OBJECT_SET = 30;
    public static final short TABLE_OBJECT = 31;
    public static final short TABLE_AT_NOTATION = 32;
    public static final short TABLE_NAMED_INTEGER = 33;
    public static final short TABLE_NAMED_ENUMERATED = 34;
    public static final short TABLE_NAMED_BIT = 35;
    public static final short TABLE_CHOICE_NAMED_TYPE = 36;
    public static final short TABLE_SET_SEQ_NAMED_TYPE = 37;
    public static final short TABLE_SET_SEQ_OF_NAMED_TYPE = 38;
    public static final short TABLE_SET_SEQ_EXTENSION_ADDITION = 39;
    public static final short TABLE_COMPONENT_RELATION_CONSTRAINT = 40;
    public static final short TABLE_VALUE_SETTING = 41;
    public static final short TABLE_TYPE_SETTING = 42;
    public static final short TABLE_PER_SET_SEQ_CODING = 43;
    public static final short TABLE_PER_EMBEDDED_PDV_CASE = 44;
    public static final short TABLE_PER_EFFECTIVE_KNOWN_MULTIPLIER_CHARACTER_STRING_CONSTRAINT = 45;
    public static final short TABLE_PER_ALPHABET_INTERVAL = 46;
    public static final short TABLE_PER_EFFECTIVE_LENGTH_CONSTRAINT = 47;
    public static final short TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT = 48;
    public static final short TABLE_PER_LARGE_EFFECTIVE_NUMBER_CONSTRAINT = 49;
    public static final short TABLE_LARGE_NUMBER_INTERVAL = 50;
    public static final short TABLE_NUMBER_INTERVAL = 51;
    public static final short TABLE_NULL_VALUE = 52;
    public static final short TABLE_BOOLEAN_VALUE = 53;
    public static final short TABLE_INT_INTEGER_VALUE = 54;
    public static final short TABLE_LONG_INTEGER_VALUE = 55;
    public static final short TABLE_HUGE_INTEGER_VALUE = 56;
    public static final short TABLE_BIT_STRING_VALUE = 57;
    public static final short TABLE_OCTET_STRING_VALUE = 58;
    public static final short TABLE_OBJECT_IDENTIFIER_VALUE = 59;
    public static final short TABLE_TIME_VALUE = 60;
    public static final short TABLE_UNICODE_STRING_VALUE = 61;
    public static final short TABLE_NON_UNICODE_STRING_VALUE = 62;
    public static final short TABLE_CHOICE_VALUE = 63;
    public static final short TABLE_SET_SEQ_VALUE = 64;
    public static final short TABLE_SET_SEQ_OF_VALUE = 65;
    public static final short TABLE_SET_SEQ_NAMED_VALUE = 66;
    public static final short TABLE_REAL_VALUE = 67;
    public static final short TABLE_OPEN_TYPE_FIELD_VALUE = 68;
    public static final short TABLE_XER_TAG_MAP = 69;
    public static final short TABLE_TAG_MAP = 70;
    public static final short TABLE_XER_TAG = 71;
    public static final short TABLE_TAG = 72;


    // --------------------------------------------------------------------------------------------------------------------------
    // ---------------------------------- POOLS REFERENCES  -----------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------------------------------
    /**
     * The field at position <code>fieldIndex</code> is missing.
     */
    public static final short FIELD_MISSING = 0;
    /**
     * A field of type <code>boolean</code>.
     */
    public static final short FIELD_BOOLEAN = 1;
    /**
     * A field of type <code>byte</code>.
     */
    public static final short FIELD_BYTE = 2;
    /**
     * A field of type <code>char</code>.
     */
    public static final short FIELD_CHAR = 3;
    /**
     * A field of type <code>short</code>.
     */
    public static final short FIELD_SHORT = 4;
    /**
     * A field of type <code>int</code>.
     */
    public static final short FIELD_INT = 5;
    /**
     * A field of type <code>long</code>.
     */
    public static final short FIELD_LONG = 6;
    /**
     * A field of type <code>String</code>.
     */
    public static final short FIELD_STRING = 7;
    /**
     * A field of type <code>byte[]</code>.
     */
    public static final short FIELD_BYTE_ARRAY = 8;
    /**
     * A field of type <code>short[]</code>.
     */
    public static final short FIELD_SHORT_ARRAY = 9;
    /**
     * A field of type <code>int[]</code>.
     */
    public static final short FIELD_INT_ARRAY = 10;
    /**
     * A field pointing to a single data structure.
     */
    public static final short FIELD_SINGLE_REF = 11;
    /**
     * A field pointing to an array of data structures.
     */
    public static final short FIELD_ARRAY_REF = 12;
    /**
     * A field pointing to several data structures.
     */
    public static final short FIELD_MULTIPLE_REF = 13;
    /**
     * A field referencing an item of the string pool.
     */
    public static final short FIELD_STRING_POOL_REF = 14;
    /**
     * A field referencing an item of the byte string pool.
     */
    public static final short FIELD_BYTE_STRING_POOL_REF = 15;
    /**
     * A field referencing an item of the short string pool.
     */
    public static final short FIELD_SHORT_STRING_POOL_REF = 16;
    /**
     * A field referencing an item of the int string pool.
     */
    public static final short FIELD_INT_STRING_POOL_REF = 17;

}
