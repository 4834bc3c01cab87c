/*
 * Rebuilds an abstract syntax object graph from a binary stream made of pools of shared strings
 * and tables of numbered entries. The stream is read in a fixed sequence: magic number and
 * version, the size of every pool and table, the pool contents, and then one body per table. Every
 * table entry is created empty before any body is read. A reference in a body can therefore be
 * just a table id plus an index, or an index and a count for a contiguous run, and it resolves to
 * an existing object even when that object's own body comes later. Each field is preceded by a
 * one-byte marker that is checked against the FIELD_ constants. A wrong marker for a mandatory
 * field raises DysfunctionException; an absent optional field leaves the field unassigned, or
 * gives it a default or a shared empty placeholder.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.BadConfigurationException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Access to abstract syntax entries
 */

public class Loader extends RuntimeVisitor {
	/** Magic number at beginning of stream */
    public static final long MAGIC_NUMBER = -3675524207501899997L;
    
    /** The version waited in the stream.*/
    public static final short ABSTRACT_SYNTAX_VERSION = 9;
    
    /** Intern table id.*/
    public static final short POOL_STRING = (short) 0;
    /**
     * Pool ids. A pool holds sequences that entries reference by pool index, offset and count
     * instead of carrying their own text. POOL_STRING, declared just above, is the character pool;
     * this id and the next two are the byte, short and int pools. Each id appears once in the
     * pool-size header and once before that pool's body. An id without a matching case is skipped
     * in both places, after its header count has been read.
     */
    public static final short POOL_BYTE_STRING = (short) 1;
    public static final short POOL_SHORT_STRING = (short) 2;
    public static final short POOL_INT_STRING = (short) 3;
    /**
     * Table ids, used in three places: the table-size header, the id before each table body, and
     * every reference, which names its target table before giving the index. TABLE_MISSING matches
     * no case or comparison in this class.
     */
    public static final short TABLE_MISSING = (short) -1;
    /**
     * TABLE_ABSTRACT_SYNTAX has no entry array. The single root object is created by load()
     * itself, and its body is read once when this id comes up in the body pass. In the header pass
     * the id has no case, so only its count is read and dropped.
     */
    public static final short TABLE_ABSTRACT_SYNTAX = (short) 4;
    public static final short TABLE_TAG_TYPE_ASS_MAP = (short) 5;
    public static final short TABLE_XER_TAG_TYPE_ASS_MAP = (short) 6;
    public static final short TABLE_TYPE_ASSIGNMENT = (short) 7;
    public static final short TABLE_NULL = (short) 8;
    public static final short TABLE_BOOLEAN = (short) 9;
    public static final short TABLE_OBJECT_IDENTIFIER = (short) 10;
    public static final short TABLE_INT_INTEGER = (short) 11;
    public static final short TABLE_LONG_INTEGER = (short) 12;
    public static final short TABLE_HUGE_INTEGER = (short) 13;
    public static final short TABLE_ENUMERATED = (short) 14;
    public static final short TABLE_BIT_STRING = (short) 15;
    public static final short TABLE_OCTET_STRING = (short) 16;
    public static final short TABLE_TIME = (short) 17;
    public static final short TABLE_NON_KNOWN_MULTIPLIER_CHARACTER_STRING = (short) 18;
    public static final short TABLE_KNOWN_MULTIPLIER_CHARACTER_STRING = (short) 19;
    public static final short TABLE_CHOICE = (short) 20;
    public static final short TABLE_SEQUENCE_OF = (short) 21;
    public static final short TABLE_SET_OF = (short) 22;
    public static final short TABLE_SEQUENCE = (short) 23;
    public static final short TABLE_SET = (short) 24;
    public static final short TABLE_OPEN_TYPE_FIELD_TYPE = (short) 25;
    public static final short TABLE_REAL = (short) 26;
    public static final short TABLE_EXTERNAL = (short) 27;
    public static final short TABLE_EMBEDDED_PDV = (short) 28;
    public static final short TABLE_UNRESTRICTED_CHARACTER_STRING = (short) 29;
    public static final short TABLE_INSTANCE_OF = (short) 30;
    public static final short TABLE_OBJECT_SET = (short) 31;
    public static final short TABLE_OBJECT = (short) 32;
    public static final short TABLE_AT_NOTATION = (short) 33;
    public static final short TABLE_NAMED_INTEGER = (short) 34;
    public static final short TABLE_NAMED_ENUMERATED = (short) 35;
    public static final short TABLE_NAMED_BIT = (short) 36;
    public static final short TABLE_CHOICE_NAMED_TYPE = (short) 37;
    public static final short TABLE_SET_SEQ_NAMED_TYPE = (short) 38;
    public static final short TABLE_SET_SEQ_OF_NAMED_TYPE = (short) 39;
    public static final short TABLE_SET_SEQ_EXTENSION_ADDITION = (short) 40;
    public static final short TABLE_COMPONENT_RELATION_CONSTRAINT = (short) 41;
    public static final short TABLE_VALUE_SETTING = (short) 42;
    public static final short TABLE_TYPE_SETTING = (short) 43;
    public static final short TABLE_PER_SET_SEQ_CODING = (short) 44;
    public static final short TABLE_PER_EMBEDDED_PDV_CASE = (short) 45;
    public static final short TABLE_PER_EFFECTIVE_KNOWN_MULTIPLIER_CHARACTER_STRING_CONSTRAINT = (short) 46;
    public static final short TABLE_PER_ALPHABET_INTERVAL = (short) 47;
    public static final short TABLE_PER_EFFECTIVE_LENGTH_CONSTRAINT = (short) 48;
    public static final short TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT = (short) 49;
    public static final short TABLE_PER_LARGE_EFFECTIVE_NUMBER_CONSTRAINT = (short) 50;
    public static final short TABLE_LARGE_NUMBER_INTERVAL = (short) 51;
    public static final short TABLE_NUMBER_INTERVAL = (short) 52;
    public static final short TABLE_NULL_VALUE = (short) 53;
    public static final short TABLE_BOOLEAN_VALUE = (short) 54;
    public static final short TABLE_INT_INTEGER_VALUE = (short) 55;
    public static final short TABLE_LONG_INTEGER_VALUE = (short) 56;
    public static final short TABLE_HUGE_INTEGER_VALUE = (short) 57;
    public static final short TABLE_BIT_STRING_VALUE = (short) 58;
    public static final short TABLE_OCTET_STRING_VALUE = (short) 59;
    public static final short TABLE_OBJECT_IDENTIFIER_VALUE = (short) 60;
    public static final short TABLE_TIME_VALUE = (short) 61;
    public static final short TABLE_UNICODE_STRING_VALUE = (short) 62;
    public static final short TABLE_NON_UNICODE_STRING_VALUE = (short) 63;
    public static final short TABLE_CHOICE_VALUE = (short) 64;
    public static final short TABLE_SET_SEQ_VALUE = (short) 65;
    public static final short TABLE_SET_SEQ_OF_VALUE = (short) 66;
    public static final short TABLE_SET_SEQ_NAMED_VALUE = (short) 67;
    public static final short TABLE_REAL_VALUE = (short) 68;
    public static final short TABLE_OPEN_TYPE_FIELD_VALUE = (short) 69;
    public static final short TABLE_XER_TAG_MAP = (short) 70;
    public static final short TABLE_TAG_MAP = (short) 71;
    public static final short TABLE_XER_TAG = (short) 72;
    public static final short TABLE_TAG = (short) 73;
    public static final short TABLE_CONTAINING_BIT_STRING = (short) 74;
    public static final short TABLE_CONTAINING_OCTET_STRING = (short) 75;
    public static final short TABLE_XER_TYPE_EFFECTIVE = (short) 76;
    public static final short TABLE_XER_TEXT_EFFECTIVE = (short) 77;
    public static final short TABLE_XER_OCTET_STRING_EFFECTIVE = (short) 78;
    public static final short TABLE_XER_REAL_EFFECTIVE = (short) 79;
    public static final short TABLE_XER_CHOICE_EFFECTIVE = (short) 80;
    public static final short TABLE_XER_CHAR_STRING_EFFECTIVE = (short) 81;
    public static final short TABLE_XER_SEQUENCE_EFFECTIVE = (short) 82;
    public static final short TABLE_XER_SEQUENCE_OF_EFFECTIVE = (short) 83;
    public static final short TABLE_XER_PI_OR_COMMENT = (short) 84;
    public static final short TABLE_XER_NAMESPACE = (short) 85;
    public static final short TABLE_XER_NAMESPACE_RESTRICTION = (short) 86;
    public static final short TABLE_ASN_FIELD_NUMBER = (short) 87;
    public static final short TABLE_XER_CHOICE_ALTERNATIVE = (short) 88;
    public static final short TABLE_LIST_PDU = (short) 89;
    public static final short TABLE_MIN_MAX = (short) 90;
    public static final short TABLE_DATE = (short) 91;
    public static final short TABLE_TIME_OF_DAY = (short) 92;
    public static final short TABLE_DATE_TIME = (short) 93;
    public static final short TABLE_INTERVAL = (short) 94;
    public static final short TABLE_START_END = (short) 95;
    public static final short TABLE_DURATION = (short) 96;
    public static final short TABLE_START_DURATION = (short) 97;
    public static final short TABLE_DURATION_END = (short) 98;
    public static final short TABLE_REC_INTERVAL = (short) 99;
    public static final short TABLE_ISO8601TIME = (short) 100;
    public static final short TABLE_DATE_VALUE = (short) 101;
    public static final short TABLE_TIME_OF_DAY_VALUE = (short) 102;
    public static final short TABLE_DATE_TIME_VALUE = (short) 103;
    public static final short TABLE_START_END_VALUE = (short) 105;
    public static final short TABLE_DURATION_VALUE = (short) 106;
    public static final short TABLE_START_DURATION_VALUE = (short) 107;
    public static final short TABLE_DURATION_END_VALUE = (short) 108;
    public static final short TABLE_SETTINGS = (short) 111;
    public static final short TABLE_SETTINGS_CONSTRAINT = (short) 112;
    public static final short TABLE_OID_IRI = (short) 113;
    public static final short TABLE_RELATIVE_OID_IRI = (short) 114;
    
    /** Field type in table.*/
    public static final short FIELD_MISSING = (short) 0;
    /**
     * Field markers, one byte written before each field value to say which read follows. Scalars
     * from BOOLEAN to LONG are followed by the raw value. STRING in the character pool is followed
     * by a readUTF string. The ARRAY markers are followed by a short length and that many
     * elements. SINGLE_REF is followed by a table id and an int index, and MULTIPLE_REF by a table
     * id, an int start rank and a short count. ARRAY_REF is followed by a short count of
     * id-and-index pairs, and the POOL_REF markers by three shorts: pool index, offset and count.
     */
    public static final short FIELD_BOOLEAN = (short) 1;
    public static final short FIELD_BYTE = (short) 2;
    public static final short FIELD_CHAR = (short) 3;
    public static final short FIELD_SHORT = (short) 4;
    public static final short FIELD_INT = (short) 5;
    public static final short FIELD_LONG = (short) 6;
    public static final short FIELD_STRING = (short) 7;
    public static final short FIELD_BYTE_ARRAY = (short) 8;
    public static final short FIELD_SHORT_ARRAY = (short) 9;
    public static final short FIELD_INT_ARRAY = (short) 10;
    public static final short FIELD_SINGLE_REF = (short) 11;
    public static final short FIELD_ARRAY_REF = (short) 12;
    public static final short FIELD_MULTIPLE_REF = (short) 13;
    public static final short FIELD_STRING_POOL_REF = (short) 14;
    public static final short FIELD_BYTE_STRING_POOL_REF = (short) 15;
    public static final short FIELD_SHORT_STRING_POOL_REF = (short) 16;
    public static final short FIELD_INT_STRING_POOL_REF = (short) 17;
    
    /** Trace values */
    public static final short NO_TRACE = (short) 0;
    /**
     * Named values for the trace setting of the abstract syntax; visit(AbstractSyntax) stores the
     * short it reads without comparing it with these.
     */
    public static final short XER_TRACE = (short) 1;
    
    /** Check constraint values*/
    public static final short NO_CCHK = (short) 0;
    /**
     * Named values for the checkConstraint setting; like trace, the stored short is not checked
     * against them in this class.
     */
    public static final short TABLE_CCHK = (short) 1;
    
    /**
     * Root object returned by load(). It is created before any table body is read and is filled
     * only when the TABLE_ABSTRACT_SYNTAX body is reached in the body pass.
     */
    protected AbstractSyntax abstractSyntax;
    /**
     * Entry tables, one per table id, indexed by the rank used in references. Each array is sized
     * and populated with empty objects in the header pass of load() and filled in the body pass. A
     * table whose id never appears in the header stays null. Any reference into it then ends in a
     * NullPointerException, which the static load wraps as a DysfunctionException.
     */
    protected AtNotation[] atNotationTable;
    protected BerTag[] berTagTable;
   	protected BerTagMap[] berTagMapTable;
   	protected BerTagTypeAssMap[] berTagTypeAssMapTable;
   	protected ListPDU[] listPDUTable;
    protected BitString[] bitStringTable;
    protected BitStringValue[] bitStringValueTable;
    protected JrntBoolean[] booleanTable;
    protected BooleanValue[] booleanValueTable;
    /**
     * Byte-sequence pool. Each element is one stored sequence read in the pool pass, and
     * readByteString() hands out slices of it by offset and count.
     */
    protected ByteString[] bytePool;
    protected Choice[] choiceTable;
    protected ChoiceNamedType[] choiceNamedTypeTable;
    protected ChoiceValue[] choiceValueTable;
    protected ComponentRelationConstraint[] componentRelationConstraintTable;
    protected EmbeddedPdv[] embeddedPdvTable;
    protected Enumerated[] enumeratedTable;
    protected External[] externalTable;
    protected HugeInteger[] hugeIntegerTable;
    protected HugeIntegerValue[] hugeIntegerValueTable;
    protected InstanceOf[] instanceOfTable;
    protected JrntInteger[] integerTable;
    protected IntegerValue[] integerValueTable;
    protected IntInteger[] intIntegerTable;
    protected IntIntegerValue[] intIntegerValueTable;
    /**
     * Int-sequence pool, filled in the pool pass and sliced by readIntString().
     */
    protected IntString[] intPool;
    protected KnownMultiplierCharacterString[] knownMultiplierCharacterStringTable;
    protected LargeNumberInterval[] largeNumberIntervalTable;
    protected LongInteger[] longIntegerTable;
    protected LongIntegerValue[] longIntegerValueTable;
    protected NamedBit[] namedBitTable;
    protected NamedEnumerated[] namedEnumeratedTable;
    protected NamedInteger[] namedIntegerTable;
    protected NamedType[] namedTypeTable;
    protected NonKnownMultiplierCharacterString[] nonKnownMultiplierCharacterStringTable;
    protected NonUnicodeStringValue[] nonUnicodeStringValueTable;
    protected Null[] nullTable;
    protected NullValue[] nullValueTable;
    protected NumberInterval[] numberIntervalTable;
    protected JrntObject[] objectTable;
    protected ObjectIdentifier[] objectIdentifierTable;
    protected ObjectIdentifierValue[] objectIdentifierValueTable;
    protected ObjectSet[] objectSetTable;
    protected OctetString[] octetStringTable;
    protected OctetStringValue[] octetStringValueTable;
    protected OpenTypeFieldType[] openTypeFieldTypeTable;
    protected OpenTypeFieldValue[] openTypeFieldValueTable;
    protected PerAlphabetInterval[] perAlphabetIntervalTable;
    protected PerEffectiveKnownMultiplierCharacterStringConstraint[] perEffectiveKnownMultiplierCharacterStringConstraintTable;
    protected PerEmbeddedPdvCase[] perEmbeddedPdvCaseTable;
    protected PerLargeEffectiveNumberConstraint[] perLargeEffectiveNumberConstraintTable;
    protected PerSetSeqCoding[] perSetSeqCodingTable;
    protected PerSmallEffectiveNumberConstraint[] perSmallEffectiveNumberConstraintTable;
    protected Real[] realTable;
    protected RealValue[] realValueTable;
    protected RestrictedCharacterString[] restrictedCharacterStringTable;
    protected RuntimeVisitor[] runtimeVisitorTable;
    protected Sequence[] sequenceTable;
    protected SequenceOf[] sequenceOfTable;
    protected Set[] setTable;
    protected SetOf[] setOfTable;
    protected SetSeqExtensionAddition[] setSeqExtensionAdditionTable;
    protected SetSeqNamedType[] setSeqNamedTypeTable;
    protected SetSeqNamedValue[] setSeqNamedValueTable;
    protected SetSeqOfNamedType[] setSeqOfNamedTypeTable;
    protected SetSeqOfValue[] setSeqOfValueTable;
    protected SetSeqValue[] setSeqValueTable;
    /**
     * Short-sequence pool, filled in the pool pass and sliced by readShortString().
     */
    protected ShortString[] shortPool;
    protected SimpleTableConstraint[] simpleTableConstraintTable;
    protected SizedType[] sizedTypeTable;
    protected Time[] timeTable;
    protected TimeValue[] timeValueTable;
    protected TypeAssignment[] typeAssignmentTable;
    protected Type[] typeTable;
    protected TypeSetting[] typeSettingTable;
    protected UnicodeStringValue[] unicodeStringValueTable;
    protected UnrestrictedCharacterString[] unrestrictedCharacterStringTable;
    protected Value[] valueTable;
    protected ValueSetting[] valueSettingTable;
    protected XerTag[] xerTagTable;
    protected XerTagMap[] xerTagMapTable;
    protected XerTagTypeAssMap[] xerTagTypeAssMapTable;
    protected ContainingOctetString[] ContainingOctetStringTable;
    protected ContainingBitString[] ContainingBitStringTable;
    
    protected XerTypeEffective[] XerTypeEffectiveTable;
    protected XerTextEffective[] XerTextEffectiveTable;
    protected XerOctetStringEffective[] XerOctetStringEffectiveTable;
    protected XerCharStringEffective[] XerCharStringEffectiveTable;
    protected XerRealEffective[] XerRealEffectiveTable;
    protected XerSequenceOfEffective[] XerSequenceOfEffectiveTable;
    protected XerSequenceEffective[] XerSequenceEffectiveTable;
    protected XerChoiceEffective[] XerChoiceEffectiveTable;
    protected XerPiOrComment[] XerPiOrCommentTable;
    protected XerNamespace[] XerNamespaceTable;
    protected XerNamespaceRestriction[] XerNamespaceRestrictionTable;
    protected AsnFieldNumber[] AsnFieldNumberTable;
    protected XerChoiceAlternative[] XerChoiceAlternativeTable;
    protected MinMax[] minMaxTable;
    /**
     * Character pool. Each element is one stored string, and readString() returns substrings of
     * it, so many names in the graph can come from one stored string.
     */
    protected String[] charPool;
    protected ISO8601Time[] ISO8601TimeTable;
    protected Date[] dateTable;
    protected TimeOfDay[] timeOfDayTable;
    protected DateTime[] dateTimeTable;
    protected Interval[] intervalTable;
    protected StartEnd[] startEndTable;
    protected Duration[] durationTable;
    protected StartDuration[] startDurationTable;
    protected DurationEnd[] durationEndTable;
    protected RecInterval[] recIntervalTable;
    protected PerEffectiveSettingsConstraint[] settingsConstraintTable;
    protected Settings[] settingsTable;
    protected DateValue[] dateValueTable;
    protected TimeOfDayValue[] timeOfDayValueTable;
    protected DateTimeValue[] dateTimeValueTable;
    protected StartEndValue[] startEndValueTable;
    protected DurationValue[] durationValueTable;
    protected StartDurationValue[] startDurationValueTable;
    protected DurationEndValue[] durationEndValueTable;
    protected OidIRI[] oidIriTable;
    protected RelativeOidIRI[] relativeOidIriTable;
    
    /**
     * Placeholders created lazily, at most once per Loader, and assigned to nodes whose optional
     * list or sequence is absent in the stream. Every such node gets the same instance, so
     * changing a placeholder after loading changes it for all nodes that received it.
     */
    private NamedEnumerated[] emptyNamedEnumerated;
    private XerTagMap[] emptyXerTagMap;
    private BerTagMap[] emptyBerTagMap;
    private ByteString emptyByteString;
    /**
     * Shared by the canonicalOrder, defaultCanonicalOrder and staticCanonicalOrder fields of every
     * Set that lacks them, so those three fields can all be the same object.
     */
    private ShortString emptyCanonical;
    private SetSeqNamedType[] emptySetSeqNamedType;
    private SetSeqExtensionAddition[] emptySetSeqExtentions;

    /**
     * Wraps the caller's stream so that shorts, ints and longs are read big-endian in fixed
     * widths. Every visit method reads from this one stream in sequence, and there are no lengths
     * around entries. The current position is therefore the only thing tying one read to the next:
     * a visit that reads one byte too few or too many shifts everything after it.
     */
    private DataInputStream inputStream;

    /**
     * Loads the abstract syntax from a specified input stream.
     * The date of the abstract syntax is checked.
     * An exception is raised if the date is expired.
     */
    public static AbstractSyntax load(Context context,
            InputStream inputStream) throws IOException {
        // Each call builds a fresh Loader, so tables and placeholders from one stream never reach
        // another load. The three expected exception types are rethrown unchanged. Any other
        // exception is printed and wrapped in a DysfunctionException that keeps the original as
        // its cause: for example an ArrayIndexOutOfBoundsException from an index past a table's
        // end, or a NullPointerException from a table the header never declared. The specific
        // clauses must stay above the java.lang.Exception clause, which would otherwise catch them
        // first.
        try {
            Loader loader = new Loader(context,inputStream);
            return loader.load();
        } catch (fr.lanrenix.asnsdk.japi.DysfunctionException dysExc) {
            // Passed through untouched so that callers can still tell a damaged stream, a bad
            // configuration and an I/O failure apart.
            throw dysExc;
        } catch (fr.lanrenix.asnsdk.japi.BadConfigurationException confExc) {
            throw confExc;
        } catch (IOException ioexc) {
            throw ioexc;
        } catch (java.lang.Exception exc) {
			// printStackTrace writes to standard error. The wrapped exception's message is
			// generic, so the printed trace and getCause() are the only places where the real
			// failure shows.
			exc.printStackTrace();
            DysfunctionException dysExc = new fr.lanrenix.asnsdk.japi.DysfunctionException("a java.lang.Exception was thrown");
            dysExc.initCause(exc);
            throw dysExc;
        }
    }
    
    /**
     * Private: a Loader is only made by the static load, which uses it for exactly one pass over
     * one stream.
     */
    private Loader(Context context, InputStream inputStream) {
		super(context);
        this.inputStream = new DataInputStream(inputStream);
    }
    
    /**
     * Checks a packed int whose bits 20 to 30 hold a checksum and whose bits 0 to 19 hold an
     * expiry day number. Returns the error message when either test fails and null when the value
     * passes. Bit 31 is masked out of both the checksum and the day number, so it has no effect on
     * the result.
     */
    private String check_date(int date_license)
    {
    	int n = date_license;
    	// The mask 0x7FF00000 keeps bits 20 to 30 and clears the sign bit, so the arithmetic shift
    	// yields a value from 0 to 2047. That is the same range as the 11-bit sum computed below.
    	int checksum = (n & 0x7FF00000) >> 20;
    	int[] f = new int[4];
    	// Splits the low 16 bits into four nibbles, least significant first. A low half of 0x4321
    	// gives f = {1, 2, 3, 4}.
    	for(int i = 0; i < 4; i++)
    	{
    		f[i] = (n & 0xF);
    		n >>= 4;
    	}    	
    	// Joins each nibble with the next one above it into a byte. Ascending order matters: when
    	// f[i] is rebuilt, f[i+1] has not been changed yet. With the example above, f[0] = 0x12 =
    	// 18, f[1] = 0x23 = 35 and f[2] = 0x34 = 52; f[3] is not used.
    	for(int i = 0; i < 3; i++)
    		f[i] = (f[i] << 4) | f[i+1];	
    	// Sums the three joined bytes and keeps 11 bits. In the example 18 + 35 + 52 = 105, so the
    	// value passes this test only if bits 20 to 30 hold 105.
    	int result = (f[0] + f[1] + f[2]) & 0x7FF;
    	if(result != checksum)
    		return "Invalid license. Please check the validity of your license.";
    	// The low 20 bits are compared with whole days since the Unix epoch. The all-ones value
    	// 0xFFFFF skips the expiry comparison entirely.
    	date_license &= 0xFFFFF;
    	if(date_license != 0xFFFFF)
    	{
    		java.util.Date date = new java.util.Date();
    		// Milliseconds since the epoch divided by the 86400000 milliseconds in a day gives the
    		// current day number, truncated. The test fails only when today is strictly later, so
    		// the stored day itself still passes.
    		int time = (int)(date.getTime() / 86400000);
    		if(time > date_license)
    			return "Invalid license. Please check the validity of your license.";
    	}
    	return null;
    }
    
    
    /**
     * Used for any marker, table id or nature the reader does not expect. It always throws, so the
     * return statements that follow its calls in switch defaults exist only to satisfy the
     * compiler.
     */
    private void throwDysfunction() throws DysfunctionException {
        throw new DysfunctionException("the abstract syntax stream is inconsistent");
    }
    
    /**
     * Runs the passes in the order the stream must follow: magic and version, pool sizes, table
     * sizes, pool bodies, table bodies. Every table is allocated and populated with empty entries
     * before any body is read. That is what lets a body refer by index to entries of any table,
     * including tables whose bodies come later. Reading bodies before the table pass would turn
     * those references into lookups in null arrays.
     */
    private AbstractSyntax load() throws java.lang.Exception {
        long magic = inputStream.readLong();
        // A wrong magic number or version is reported as BadConfigurationException rather than as
        // a damaged stream, and nothing past the failing value is read.
        if (magic != MAGIC_NUMBER) {
            throw new BadConfigurationException("the content of the stream is not an abstract syntax");
        }
        
        short version = inputStream.readShort();
        // Only this exact version number is accepted; there is no range or fallback.
        if (version != ABSTRACT_SYNTAX_VERSION) {
            throw new BadConfigurationException("the content of the abstract syntax stream " +
                    "has a bad version number");
        }
        
        // Created directly rather than through a table entry, because the header gives the root no
        // count. It is filled when the TABLE_ABSTRACT_SYNTAX body comes up.
        abstractSyntax = new AbstractSyntax();
        
        // create the pools
        short poolCount = inputStream.readShort();
        short count, id;
        int valueCount;
        // Each pool header entry is an id (short) and an element count (int). Counts are used as
        // given: a negative count throws NegativeArraySizeException, which the static load wraps.
        // If an id repeats, the later entry replaces the earlier array.
        for (count = (short) 0; count < poolCount; count++) {
            id = inputStream.readShort();
            valueCount = inputStream.readInt();
            switch (id) {
                case POOL_STRING:
                    charPool = new String[valueCount];
                    break;
                case POOL_BYTE_STRING:
                    bytePool = new ByteString[valueCount];
                    break;
                case POOL_SHORT_STRING:
                    shortPool = new ShortString[valueCount];
                    break;
                case POOL_INT_STRING:
                    intPool = new IntString[valueCount];
                    break;
            }
        }

        // create the tables
        short tableCount = inputStream.readShort();
        // Table header entries: each id gets its array, and every slot gets a fresh empty object.
        // Later references can then point at real instances before their fields are known. An id
        // with no case here, including TABLE_ABSTRACT_SYNTAX, still has its int count read, which
        // keeps the header aligned.
        for (count = (short) 0; count < tableCount; count++) {
            id = inputStream.readShort();
            int instanceCount = inputStream.readInt();
             switch (id) {
                 case TABLE_TAG_TYPE_ASS_MAP:
                     berTagTypeAssMapTable = new BerTagTypeAssMap[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         berTagTypeAssMapTable[i] = new BerTagTypeAssMap();
                     }
                     break;
                 case TABLE_XER_TAG_TYPE_ASS_MAP:
                     xerTagTypeAssMapTable = new XerTagTypeAssMap[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         xerTagTypeAssMapTable[i] = new XerTagTypeAssMap();
                     }
                     break;
                 case TABLE_TYPE_ASSIGNMENT:
                     typeAssignmentTable = new TypeAssignment[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         typeAssignmentTable[i] = new TypeAssignment();
                         // typeIndex records the assignment's own position in its table. It is set
                         // here because visit(TypeAssignment) never assigns it.
                         typeAssignmentTable[i].typeIndex = i;
                     }
                     break;
                 case TABLE_NULL:
                     nullTable = new Null[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         nullTable[i] = new Null();
                     }
                     break;
                 case TABLE_BOOLEAN:
                     booleanTable = new JrntBoolean[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         booleanTable[i] = new JrntBoolean();
                     }
                     break;
                 case TABLE_OBJECT_IDENTIFIER:
                     objectIdentifierTable = new ObjectIdentifier[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         objectIdentifierTable[i] = new ObjectIdentifier();
                     }
                     break;
                 case TABLE_INT_INTEGER:
                     intIntegerTable = new IntInteger[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         intIntegerTable[i] = new IntInteger();
                     }
                     break;
                 case TABLE_LONG_INTEGER:
                     longIntegerTable = new LongInteger[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         longIntegerTable[i] = new LongInteger();
                     }
                     break;
                 case TABLE_HUGE_INTEGER:
                     hugeIntegerTable = new HugeInteger[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         hugeIntegerTable[i] = new HugeInteger();
                     }
                     break;
                 case TABLE_ENUMERATED:
                     enumeratedTable = new Enumerated[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         enumeratedTable[i] = new Enumerated();
                     }
                     break;
                 case TABLE_BIT_STRING:
                     bitStringTable = new BitString[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         bitStringTable[i] = new BitString();
                     }
                     break;
                 case TABLE_OCTET_STRING:
                     octetStringTable = new OctetString[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         octetStringTable[i] = new OctetString();
                     }
                     break;
                 case TABLE_TIME:
                     timeTable = new Time[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         timeTable[i] = new Time();
                     }
                     break;
                 case TABLE_NON_KNOWN_MULTIPLIER_CHARACTER_STRING:
                     nonKnownMultiplierCharacterStringTable = new NonKnownMultiplierCharacterString[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         nonKnownMultiplierCharacterStringTable[i] = new NonKnownMultiplierCharacterString();
                     }
                     break;
                 case TABLE_KNOWN_MULTIPLIER_CHARACTER_STRING:
                     knownMultiplierCharacterStringTable = new KnownMultiplierCharacterString[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         knownMultiplierCharacterStringTable[i] = new KnownMultiplierCharacterString();
                     }
                     break;
                 case TABLE_CHOICE:
                     choiceTable = new Choice[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         choiceTable[i] = new Choice();
                     }
                     break;
                 case TABLE_SEQUENCE_OF:
                     sequenceOfTable = new SequenceOf[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         sequenceOfTable[i] = new SequenceOf();
                     }
                     break;
                 case TABLE_SET_OF:
                     setOfTable = new SetOf[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setOfTable[i] = new SetOf();
                     }
                     break;
                 case TABLE_SEQUENCE:
                     sequenceTable = new Sequence[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         sequenceTable[i] = new Sequence();
                     }
                     break;
                 case TABLE_SET:
                     setTable = new Set[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setTable[i] = new Set();
                     }
                     break;
                 case TABLE_OPEN_TYPE_FIELD_TYPE:
                     openTypeFieldTypeTable = new OpenTypeFieldType[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         openTypeFieldTypeTable[i] = new OpenTypeFieldType();
                     }
                     break;
                 case TABLE_REAL:
                     realTable = new Real[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         realTable[i] = new Real();
                     }
                     break;
                 case TABLE_EXTERNAL:
                     externalTable = new External[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         externalTable[i] = new External();
                     }
                     break;
                 case TABLE_EMBEDDED_PDV:
                     embeddedPdvTable = new EmbeddedPdv[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         embeddedPdvTable[i] = new EmbeddedPdv();
                     }
                     break;
                 case TABLE_UNRESTRICTED_CHARACTER_STRING:
                     unrestrictedCharacterStringTable = new UnrestrictedCharacterString[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         unrestrictedCharacterStringTable[i] = new UnrestrictedCharacterString();
                     }
                     break;
                 case TABLE_INSTANCE_OF:
                     instanceOfTable = new InstanceOf[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         instanceOfTable[i] = new InstanceOf();
                     }
                     break;
                 case TABLE_OBJECT_SET:
                     objectSetTable = new ObjectSet[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         objectSetTable[i] = new ObjectSet();
                     }
                     break;
                 case TABLE_OBJECT:
                     objectTable = new JrntObject[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         objectTable[i] = new JrntObject();
                     }
                     break;
                 case TABLE_AT_NOTATION:
                     atNotationTable = new AtNotation[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         atNotationTable[i] = new AtNotation();
                     }
                     break;
                 case TABLE_NAMED_INTEGER:
                     namedIntegerTable = new NamedInteger[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         namedIntegerTable[i] = new NamedInteger();
                     }
                     break;
                 case TABLE_NAMED_ENUMERATED:
                     namedEnumeratedTable = new NamedEnumerated[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         namedEnumeratedTable[i] = new NamedEnumerated();
                     }
                     break;
                 case TABLE_NAMED_BIT:
                     namedBitTable = new NamedBit[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         namedBitTable[i] = new NamedBit();
                     }
                     break;
                 case TABLE_CHOICE_NAMED_TYPE:
                     choiceNamedTypeTable = new ChoiceNamedType[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         choiceNamedTypeTable[i] = new ChoiceNamedType();
                     }
                     break;
                 case TABLE_SET_SEQ_NAMED_TYPE:
                     setSeqNamedTypeTable = new SetSeqNamedType[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setSeqNamedTypeTable[i] = new SetSeqNamedType();
                     }
                     break;
                 case TABLE_SET_SEQ_OF_NAMED_TYPE:
                     setSeqOfNamedTypeTable = new SetSeqOfNamedType[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setSeqOfNamedTypeTable[i] = new SetSeqOfNamedType();
                     }
                     break;
                 case TABLE_SET_SEQ_EXTENSION_ADDITION:
                     setSeqExtensionAdditionTable = new SetSeqExtensionAddition[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setSeqExtensionAdditionTable[i] = new SetSeqExtensionAddition();
                     }
                     break;
                 case TABLE_COMPONENT_RELATION_CONSTRAINT:
                     componentRelationConstraintTable = new ComponentRelationConstraint[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         componentRelationConstraintTable[i] = new ComponentRelationConstraint();
                     }
                     break;
                 case TABLE_VALUE_SETTING:
                     valueSettingTable = new ValueSetting[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         valueSettingTable[i] = new ValueSetting();
                     }
                     break;
                 case TABLE_TYPE_SETTING:
                     typeSettingTable = new TypeSetting[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         typeSettingTable[i] = new TypeSetting();
                     }
                     break;
                 case TABLE_PER_SET_SEQ_CODING:
                     perSetSeqCodingTable = new PerSetSeqCoding[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         perSetSeqCodingTable[i] = new PerSetSeqCoding();
                     }
                     break;
                 case TABLE_PER_EMBEDDED_PDV_CASE:
                     perEmbeddedPdvCaseTable = new PerEmbeddedPdvCase[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         perEmbeddedPdvCaseTable[i] = new PerEmbeddedPdvCase();
                     }
                     break;
                 case TABLE_PER_EFFECTIVE_KNOWN_MULTIPLIER_CHARACTER_STRING_CONSTRAINT:
                     perEffectiveKnownMultiplierCharacterStringConstraintTable = new PerEffectiveKnownMultiplierCharacterStringConstraint[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         perEffectiveKnownMultiplierCharacterStringConstraintTable[i] = new PerEffectiveKnownMultiplierCharacterStringConstraint();
                     }
                     break;
                 case TABLE_PER_ALPHABET_INTERVAL:
                     perAlphabetIntervalTable = new PerAlphabetInterval[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         perAlphabetIntervalTable[i] = new PerAlphabetInterval();
                     }
                     break;
                 case TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT:
                     perSmallEffectiveNumberConstraintTable = new PerSmallEffectiveNumberConstraint[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         perSmallEffectiveNumberConstraintTable[i] = new PerSmallEffectiveNumberConstraint();
                     }
                     break;
                 case TABLE_PER_LARGE_EFFECTIVE_NUMBER_CONSTRAINT:
                     perLargeEffectiveNumberConstraintTable = new PerLargeEffectiveNumberConstraint[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         perLargeEffectiveNumberConstraintTable[i] = new PerLargeEffectiveNumberConstraint();
                     }
                     break;
                 case TABLE_LARGE_NUMBER_INTERVAL:
                     largeNumberIntervalTable = new LargeNumberInterval[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         largeNumberIntervalTable[i] = new LargeNumberInterval();
                     }
                     break;
                 case TABLE_NUMBER_INTERVAL:
                     numberIntervalTable = new NumberInterval[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         numberIntervalTable[i] = new NumberInterval();
                     }
                     break;
                 case TABLE_NULL_VALUE:
                     nullValueTable = new NullValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         nullValueTable[i] = new NullValue();
                     }
                     break;
                 case TABLE_BOOLEAN_VALUE:
                     booleanValueTable = new BooleanValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         booleanValueTable[i] = new BooleanValue();
                     }
                     break;
                 case TABLE_INT_INTEGER_VALUE:
                     intIntegerValueTable = new IntIntegerValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         intIntegerValueTable[i] = new IntIntegerValue();
                     }
                     break;
                 case TABLE_LONG_INTEGER_VALUE:
                     longIntegerValueTable = new LongIntegerValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         longIntegerValueTable[i] = new LongIntegerValue();
                     }
                     break;
                 case TABLE_HUGE_INTEGER_VALUE:
                     hugeIntegerValueTable = new HugeIntegerValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         hugeIntegerValueTable[i] = new HugeIntegerValue();
                     }
                     break;
                 case TABLE_BIT_STRING_VALUE:
                     bitStringValueTable = new BitStringValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         bitStringValueTable[i] = new BitStringValue();
                     }
                     break;
                 case TABLE_OCTET_STRING_VALUE:
                     octetStringValueTable = new OctetStringValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         octetStringValueTable[i] = new OctetStringValue();
                     }
                     break;
                 case TABLE_OBJECT_IDENTIFIER_VALUE:
                     objectIdentifierValueTable = new ObjectIdentifierValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         objectIdentifierValueTable[i] = new ObjectIdentifierValue();
                     }
                     break;
                 case TABLE_TIME_VALUE:
                     timeValueTable = new TimeValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         timeValueTable[i] = new TimeValue();
                     }
                     break;
                 case TABLE_UNICODE_STRING_VALUE:
                     unicodeStringValueTable = new UnicodeStringValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         unicodeStringValueTable[i] = new UnicodeStringValue();
                     }
                     break;
                 case TABLE_NON_UNICODE_STRING_VALUE:
                     nonUnicodeStringValueTable = new NonUnicodeStringValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         nonUnicodeStringValueTable[i] = new NonUnicodeStringValue();
                     }
                     break;
                 case TABLE_CHOICE_VALUE:
                     choiceValueTable = new ChoiceValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         choiceValueTable[i] = new ChoiceValue();
                     }
                     break;
                 case TABLE_SET_SEQ_VALUE:
                     setSeqValueTable = new SetSeqValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setSeqValueTable[i] = new SetSeqValue();
                     }
                     break;
                 case TABLE_SET_SEQ_OF_VALUE:
                     setSeqOfValueTable = new SetSeqOfValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setSeqOfValueTable[i] = new SetSeqOfValue();
                     }
                     break;
                 case TABLE_SET_SEQ_NAMED_VALUE:
                     setSeqNamedValueTable = new SetSeqNamedValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         setSeqNamedValueTable[i] = new SetSeqNamedValue();
                     }
                     break;
                 case TABLE_REAL_VALUE:
                     realValueTable = new RealValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         realValueTable[i] = new RealValue();
                     }
                     break;
                 case TABLE_OPEN_TYPE_FIELD_VALUE:
                     openTypeFieldValueTable = new OpenTypeFieldValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         openTypeFieldValueTable[i] = new OpenTypeFieldValue();
                     }
                     break;
                 case TABLE_XER_TAG_MAP:
                     xerTagMapTable = new XerTagMap[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         xerTagMapTable[i] = new XerTagMap();
                     }
                     break;
                 case TABLE_TAG_MAP:
                     berTagMapTable = new BerTagMap[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         berTagMapTable[i] = new BerTagMap();
                     }
                     break;
                 case TABLE_XER_TAG:
                     xerTagTable = new XerTag[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         xerTagTable[i] = new XerTag();
                     }
                     break;
                 case TABLE_TAG:
                     berTagTable = new BerTag[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         berTagTable[i] = new BerTag();
                     }
                     break;
                 case TABLE_CONTAINING_BIT_STRING:
                     ContainingBitStringTable = new ContainingBitString[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         ContainingBitStringTable[i] = new ContainingBitString();
                     }
                     break;                 
                 case TABLE_CONTAINING_OCTET_STRING:
                     ContainingOctetStringTable = new ContainingOctetString[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         ContainingOctetStringTable[i] = new ContainingOctetString();
                     }
                     break;                 
                 case TABLE_XER_TYPE_EFFECTIVE:
                     XerTypeEffectiveTable = new XerTypeEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerTypeEffectiveTable[i] = new XerTypeEffective();
                     }
                     break;                 
                 case TABLE_XER_TEXT_EFFECTIVE:
                     XerTextEffectiveTable = new XerTextEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerTextEffectiveTable[i] = new XerTextEffective();
                     }
                     break;                 
                 case TABLE_XER_OCTET_STRING_EFFECTIVE:
                     XerOctetStringEffectiveTable = new XerOctetStringEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerOctetStringEffectiveTable[i] = new XerOctetStringEffective();
                     }
                     break;                 
                 case TABLE_XER_REAL_EFFECTIVE:
                     XerRealEffectiveTable = new XerRealEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerRealEffectiveTable[i] = new XerRealEffective();
                     }
                     break;                 
                 case TABLE_XER_CHOICE_EFFECTIVE:
                     XerChoiceEffectiveTable = new XerChoiceEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerChoiceEffectiveTable[i] = new XerChoiceEffective();
                     }
                     break;                 
                 case TABLE_XER_CHAR_STRING_EFFECTIVE:
                     XerCharStringEffectiveTable = new XerCharStringEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerCharStringEffectiveTable[i] = new XerCharStringEffective();
                     }
                     break;                 
                 case TABLE_XER_SEQUENCE_EFFECTIVE:
                     XerSequenceEffectiveTable = new XerSequenceEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerSequenceEffectiveTable[i] = new XerSequenceEffective();
                     }
                     break;                 
                 case TABLE_XER_SEQUENCE_OF_EFFECTIVE:
                     XerSequenceOfEffectiveTable = new XerSequenceOfEffective[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerSequenceOfEffectiveTable[i] = new XerSequenceOfEffective();
                     }
                     break;                 
                 case TABLE_XER_PI_OR_COMMENT:
                     XerPiOrCommentTable = new XerPiOrComment[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerPiOrCommentTable[i] = new XerPiOrComment();
                     }
                     break;                 
                 case TABLE_XER_NAMESPACE:
                     XerNamespaceTable = new XerNamespace[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerNamespaceTable[i] = new XerNamespace();
                     }
                     break;                 
                 case TABLE_XER_NAMESPACE_RESTRICTION:
                     XerNamespaceRestrictionTable = new XerNamespaceRestriction[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerNamespaceRestrictionTable[i] = new XerNamespaceRestriction();
                     }
                     break;                 
                 case TABLE_ASN_FIELD_NUMBER:
                     AsnFieldNumberTable = new AsnFieldNumber[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         AsnFieldNumberTable[i] = new AsnFieldNumber();
                     }
                     break;                 
                 case TABLE_XER_CHOICE_ALTERNATIVE:
                     XerChoiceAlternativeTable = new XerChoiceAlternative[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         XerChoiceAlternativeTable[i] = new XerChoiceAlternative();
                     }
                     break;                 
                 case TABLE_LIST_PDU:
                     listPDUTable = new ListPDU[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         listPDUTable[i] = new ListPDU();
                     }
                     break;
                 case TABLE_MIN_MAX:
                     minMaxTable = new MinMax[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         minMaxTable[i] = new MinMax();
                     }
                     break;                 
                 case TABLE_DATE:
                     dateTable = new Date[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         dateTable[i] = new Date();
                     }
                     break;                 
                 case TABLE_TIME_OF_DAY:
                     timeOfDayTable = new TimeOfDay[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         timeOfDayTable[i] = new TimeOfDay();
                     }
                     break;                 
                 case TABLE_DATE_TIME:
                     dateTimeTable = new DateTime[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         dateTimeTable[i] = new DateTime();
                     }
                     break;                 
                 case TABLE_INTERVAL:
                     intervalTable = new Interval[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         intervalTable[i] = new Interval();
                     }
                     break;                 
                 case TABLE_START_END:
                     startEndTable = new StartEnd[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         startEndTable[i] = new StartEnd();
                     }
                     break;                 
                 case TABLE_DURATION:
                     durationTable = new Duration[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         durationTable[i] = new Duration();
                     }
                     break;                 
                 case TABLE_START_DURATION:
                     startDurationTable = new StartDuration[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         startDurationTable[i] = new StartDuration();
                     }
                     break;                 
                 case TABLE_DURATION_END:
                     durationEndTable = new DurationEnd[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         durationEndTable[i] = new DurationEnd();
                     }
                     break;                 
                 case TABLE_REC_INTERVAL:
                     recIntervalTable = new RecInterval[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         recIntervalTable[i] = new RecInterval();
                     }
                     break;                 
                 case TABLE_ISO8601TIME:
                     ISO8601TimeTable = new ISO8601Time[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         ISO8601TimeTable[i] = new ISO8601Time();
                     }
                     break;                 
                 case TABLE_DATE_VALUE:
                     dateValueTable = new DateValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         dateValueTable[i] = new DateValue();
                     }
                     break;                 
                 case TABLE_TIME_OF_DAY_VALUE:
                     timeOfDayValueTable = new TimeOfDayValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         timeOfDayValueTable[i] = new TimeOfDayValue();
                     }
                     break;                 
                 case TABLE_DATE_TIME_VALUE:
                     dateTimeValueTable = new DateTimeValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         dateTimeValueTable[i] = new DateTimeValue();
                     }
                     break;                 
                 case TABLE_START_END_VALUE:
                     startEndValueTable = new StartEndValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         startEndValueTable[i] = new StartEndValue();
                     }
                     break;                 
                 case TABLE_DURATION_VALUE:
                     durationValueTable = new DurationValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         durationValueTable[i] = new DurationValue();
                     }
                     break;                 
                 case TABLE_START_DURATION_VALUE:
                     startDurationValueTable = new StartDurationValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         startDurationValueTable[i] = new StartDurationValue();
                     }
                     break;                 
                 case TABLE_DURATION_END_VALUE:
                     durationEndValueTable = new DurationEndValue[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         durationEndValueTable[i] = new DurationEndValue();
                     }
                     break;                 
                 case TABLE_SETTINGS:
                     settingsTable = new Settings[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         settingsTable[i] = new Settings();
                     }
                     break;                 
                 case TABLE_SETTINGS_CONSTRAINT:
                     settingsConstraintTable = new PerEffectiveSettingsConstraint[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         settingsConstraintTable[i] = new PerEffectiveSettingsConstraint();
                     }
                     break;
                 case TABLE_OID_IRI:
                     oidIriTable = new OidIRI[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         oidIriTable[i] = new OidIRI();
                     }
                     break;                 
                 case TABLE_RELATIVE_OID_IRI:
                     relativeOidIriTable = new RelativeOidIRI[instanceCount];
                     for (int i = 0; i < instanceCount; i++) {
                         relativeOidIriTable[i] = new RelativeOidIRI();
                     }
                     break;                 
             }
         }

       	// fill the pools
        int counter;
        // Pool bodies repeat the pool ids but carry no element count of their own. Each loop runs
        // to the length allocated from the header, so the header count and the number of elements
        // in the body must agree. A pool id missing from the header leaves its array null, and the
        // loop then fails with a NullPointerException that the static load wraps.
        for (count = (short) 0; count < poolCount; count++) {
            id = inputStream.readShort();
            switch (id) {
                case POOL_STRING:
                    for (counter = 0; counter < charPool.length; counter++) {
                        // Each string has its own FIELD_STRING marker; readUTF then reads a
                        // two-byte length followed by modified UTF-8 bytes.
                        if (inputStream.readByte() == FIELD_STRING) {
                           charPool[counter] = inputStream.readUTF();
                        } else {
                            throwDysfunction();
                        }
                    }
                    break;
                case POOL_BYTE_STRING:
                    for (int i = 0; i < bytePool.length; i++) {
                        if (inputStream.readByte() == FIELD_BYTE_ARRAY) {
                            bytePool[i] = new ByteString();
                            // Lengths are signed shorts, so one stored sequence holds at most
                            // 32767 elements. A length written above that reads as negative, and
                            // creating the array throws.
                            bytePool[i].value = new byte[inputStream.readShort()];
                            for (int j = 0; j < bytePool[i].value.length; j++) {
                                bytePool[i].value[j] = inputStream.readByte();
                            }
                            // count covers the whole array just read, so slices taken later by
                            // offset and count index into all of it.
                            bytePool[i].count = bytePool[i].value.length;
                        } else {
                            throwDysfunction();
                        }
                    }
                    break;
                case POOL_SHORT_STRING:
                    for (int i = 0; i < shortPool.length; i++) {
                        if (inputStream.readByte() == FIELD_SHORT_ARRAY) {
                            shortPool[i] = new ShortString();
                            // Same layout as the byte pool, with two bytes per element; the length
                            // is still a signed short.
                            shortPool[i].value = new short[inputStream.readShort()];
                            for (int j = 0; j < shortPool[i].value.length; j++) {
                                shortPool[i].value[j] = inputStream.readShort();
                            }
                            shortPool[i].count = shortPool[i].value.length;
                        } else {
                            throwDysfunction();
                        }
                    }

                    break;
                case POOL_INT_STRING:
                    for (int i = 0; i < intPool.length; i++) {
                        if (inputStream.readByte() == FIELD_INT_ARRAY) {
                            intPool[i] = new IntString();
                            // Same layout again with four-byte int elements; the length prefix
                            // stays a short.
                            intPool[i].value = new int[inputStream.readShort()];
                            for (int j = 0; j < intPool[i].value.length; j++) {
                                intPool[i].value[j] = inputStream.readInt();
                            }
                            intPool[i].count = intPool[i].value.length;
                        } else {
                            throwDysfunction();
                        }
                    }
                    break;
            }
        }
        
       	// fill the tables
        for (count = (short) 0; count < tableCount; count++) {
            id = inputStream.readShort();
            // A short follows each body id and is read only to keep the stream aligned. How many
            // entries are read comes from the array length set in the header pass.
            inputStream.readShort();
            switch (id) {
            	case TABLE_ABSTRACT_SYNTAX:
            			// The root has one body. Its visit overload runs the date check before
            			// reading anything else, so a failing check ends the load at this point.
            			abstractSyntax.accept(this);
            			break;
                case TABLE_TAG_TYPE_ASS_MAP:
                	// Entries are filled strictly from index 0 upward. A body id listed here
                	// without its table in the header leaves the array null and fails with a
                	// NullPointerException.
                	for (int i = 0; i < berTagTypeAssMapTable.length; i++) {
	                	berTagTypeAssMapTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_TAG_TYPE_ASS_MAP:
                	for (int i = 0; i < xerTagTypeAssMapTable.length; i++) {
	                	xerTagTypeAssMapTable[i].accept(this);
                	}
                	break;
                case TABLE_TYPE_ASSIGNMENT:
                	// A type assignment can refer to a type whose table body comes later. That
                	// target already exists as an empty object, so only the reference is stored
                	// now and its fields arrive when its own body is read.
                	for (int i = 0; i < typeAssignmentTable.length; i++) {
	                	typeAssignmentTable[i].accept(this);
                	}
                	break;
                case TABLE_NULL:
                	for (int i = 0; i < nullTable.length; i++) {
	                	nullTable[i].accept(this);
                	}
                	break;
                case TABLE_BOOLEAN:
                	for (int i = 0; i < booleanTable.length; i++) {
	                	booleanTable[i].accept(this);
                	}
                	break;
                case TABLE_OBJECT_IDENTIFIER:
                	for (int i = 0; i < objectIdentifierTable.length; i++) {
	                	objectIdentifierTable[i].accept(this);
                	}
                	break;
                case TABLE_INT_INTEGER:
                	for (int i = 0; i < intIntegerTable.length; i++) {
	                	intIntegerTable[i].accept(this);
                	}
                	break;
                case TABLE_LONG_INTEGER:
                	for (int i = 0; i < longIntegerTable.length; i++) {
	                	longIntegerTable[i].accept(this);
                	}
                	break;
                case TABLE_HUGE_INTEGER:
                	for (int i = 0; i < hugeIntegerTable.length; i++) {
	                	hugeIntegerTable[i].accept(this);
                	}
                	break;
                case TABLE_ENUMERATED:
                	for (int i = 0; i < enumeratedTable.length; i++) {
	                	enumeratedTable[i].accept(this);
                	}
                	break;
                case TABLE_BIT_STRING:
                	for (int i = 0; i < bitStringTable.length; i++) {
	                	bitStringTable[i].accept(this);
                	}
                	break;
                case TABLE_OCTET_STRING:
                	for (int i = 0; i < octetStringTable.length; i++) {
	                	octetStringTable[i].accept(this);
                	}
                	break;
                case TABLE_TIME:
                	for (int i = 0; i < timeTable.length; i++) {
	                	timeTable[i].accept(this);
                	}
                	break;
                case TABLE_NON_KNOWN_MULTIPLIER_CHARACTER_STRING:
                	for (int i = 0; i < nonKnownMultiplierCharacterStringTable.length; i++) {
	                	nonKnownMultiplierCharacterStringTable[i].accept(this);
                	}
                	break;
                case TABLE_KNOWN_MULTIPLIER_CHARACTER_STRING:
                	for (int i = 0; i < knownMultiplierCharacterStringTable.length; i++) {
	                	knownMultiplierCharacterStringTable[i].accept(this);
                	}
                	break;
                case TABLE_CHOICE:
                	for (int i = 0; i < choiceTable.length; i++) {
	                	choiceTable[i].accept(this);
                	}
                	break;
                case TABLE_SEQUENCE_OF:
                	for (int i = 0; i < sequenceOfTable.length; i++) {
	                	sequenceOfTable[i].accept(this);
                	}
                	break;
                case TABLE_SET_OF:
                	for (int i = 0; i < setOfTable.length; i++) {
	                	setOfTable[i].accept(this);
                	}
                	break;
                case TABLE_SEQUENCE:
                	for (int i = 0; i < sequenceTable.length; i++) {
	                	sequenceTable[i].accept(this);
                	}
                	break;
                case TABLE_SET:
                	for (int i = 0; i < setTable.length; i++) {
	                	setTable[i].accept(this);
                	}
                	break;
                case TABLE_OPEN_TYPE_FIELD_TYPE:
                	for (int i = 0; i < openTypeFieldTypeTable.length; i++) {
	                	openTypeFieldTypeTable[i].accept(this);
                	}
                	break;
                case TABLE_REAL:
                	for (int i = 0; i < realTable.length; i++) {
	                	realTable[i].accept(this);
                	}
                	break;
                case TABLE_EXTERNAL:
                	for (int i = 0; i < externalTable.length; i++) {
	                	externalTable[i].accept(this);
                	}
                	break;
                case TABLE_EMBEDDED_PDV:
                	for (int i = 0; i < embeddedPdvTable.length; i++) {
	                	embeddedPdvTable[i].accept(this);
                	}
                	break;
                case TABLE_UNRESTRICTED_CHARACTER_STRING:
                	for (int i = 0; i < unrestrictedCharacterStringTable.length; i++) {
	                	unrestrictedCharacterStringTable[i].accept(this);
                	}
                	break;
                case TABLE_INSTANCE_OF:
                	for (int i = 0; i < instanceOfTable.length; i++) {
	                	instanceOfTable[i].accept(this);
                	}
                	break;
                case TABLE_OBJECT_SET:
                	for (int i = 0; i < objectSetTable.length; i++) {
	                	objectSetTable[i].accept(this);
                	}
                	break;
                case TABLE_OBJECT:
                	for (int i = 0; i < objectTable.length; i++) {
	                	objectTable[i].accept(this);
                	}
                	break;
                case TABLE_AT_NOTATION:
                	for (int i = 0; i < atNotationTable.length; i++) {
	                	atNotationTable[i].accept(this);
                	}
                	break;
                case TABLE_NAMED_INTEGER:
                	for (int i = 0; i < namedIntegerTable.length; i++) {
	                	namedIntegerTable[i].accept(this);
                	}
                	break;
                case TABLE_NAMED_ENUMERATED:
                	for (int i = 0; i < namedEnumeratedTable.length; i++) {
	                	namedEnumeratedTable[i].accept(this);
                	}
                	break;
                case TABLE_NAMED_BIT:
                	for (int i = 0; i < namedBitTable.length; i++) {
	                	namedBitTable[i].accept(this);
                	}
                	break;
                case TABLE_CHOICE_NAMED_TYPE:
                	for (int i = 0; i < choiceNamedTypeTable.length; i++) {
	                	choiceNamedTypeTable[i].accept(this);
                	}
                	break;
                case TABLE_SET_SEQ_NAMED_TYPE:
                	for (int i = 0; i < setSeqNamedTypeTable.length; i++) {
	                	setSeqNamedTypeTable[i].accept(this);
                	}
                	break;
                case TABLE_SET_SEQ_OF_NAMED_TYPE:
                	for (int i = 0; i < setSeqOfNamedTypeTable.length; i++) {
	                	setSeqOfNamedTypeTable[i].accept(this);
                	}
                	break;
                case TABLE_SET_SEQ_EXTENSION_ADDITION:
                	for (int i = 0; i < setSeqExtensionAdditionTable.length; i++) {
	                	setSeqExtensionAdditionTable[i].accept(this);
                	}
                	break;
                case TABLE_COMPONENT_RELATION_CONSTRAINT:
                	for (int i = 0; i < componentRelationConstraintTable.length; i++) {
	                	componentRelationConstraintTable[i].accept(this);
                	}
                	break;
                case TABLE_VALUE_SETTING:
                	for (int i = 0; i < valueSettingTable.length; i++) {
	                	valueSettingTable[i].accept(this);
                	}
                	break;
                case TABLE_TYPE_SETTING:
                	for (int i = 0; i < typeSettingTable.length; i++) {
	                	typeSettingTable[i].accept(this);
                	}
                	break;
                case TABLE_PER_SET_SEQ_CODING:
                	for (int i = 0; i < perSetSeqCodingTable.length; i++) {
	                	perSetSeqCodingTable[i].accept(this);
                	}
                	break;
                case TABLE_PER_EMBEDDED_PDV_CASE:
                	for (int i = 0; i < perEmbeddedPdvCaseTable.length; i++) {
	                	perEmbeddedPdvCaseTable[i].accept(this);
                	}
                	break;
                case TABLE_PER_EFFECTIVE_KNOWN_MULTIPLIER_CHARACTER_STRING_CONSTRAINT:
                	for (int i = 0; i < perEffectiveKnownMultiplierCharacterStringConstraintTable.length; i++) {
	                	perEffectiveKnownMultiplierCharacterStringConstraintTable[i].accept(this);
                	}
                	break;
                case TABLE_PER_ALPHABET_INTERVAL:
                	for (int i = 0; i < perAlphabetIntervalTable.length; i++) {
	                	perAlphabetIntervalTable[i].accept(this);
                	}
                	break;
                case TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT:
                	for (int i = 0; i < perSmallEffectiveNumberConstraintTable.length; i++) {
	                	perSmallEffectiveNumberConstraintTable[i].accept(this);
                	}
                	break;
                case TABLE_PER_LARGE_EFFECTIVE_NUMBER_CONSTRAINT:
                	for (int i = 0; i < perLargeEffectiveNumberConstraintTable.length; i++) {
	                	perLargeEffectiveNumberConstraintTable[i].accept(this);
                	}
                	break;
                case TABLE_LARGE_NUMBER_INTERVAL:
                	for (int i = 0; i < largeNumberIntervalTable.length; i++) {
	                	largeNumberIntervalTable[i].accept(this);
                	}
                	break;
                case TABLE_NUMBER_INTERVAL:
                	for (int i = 0; i < numberIntervalTable.length; i++) {
	                	numberIntervalTable[i].accept(this);
                	}
                	break;
                case TABLE_NULL_VALUE:
                	for (int i = 0; i < nullValueTable.length; i++) {
	                	nullValueTable[i].accept(this);
                	}
                	break;
                case TABLE_BOOLEAN_VALUE:
                	for (int i = 0; i < booleanValueTable.length; i++) {
	                	booleanValueTable[i].accept(this);
                	}
                	break;
                case TABLE_INT_INTEGER_VALUE:
                	for (int i = 0; i < intIntegerValueTable.length; i++) {
	                	intIntegerValueTable[i].accept(this);
                	}
                	break;
                case TABLE_LONG_INTEGER_VALUE:
                	for (int i = 0; i < longIntegerValueTable.length; i++) {
	                	longIntegerValueTable[i].accept(this);
                	}
                	break;
                case TABLE_HUGE_INTEGER_VALUE:
                	for (int i = 0; i < hugeIntegerValueTable.length; i++) {
	                	hugeIntegerValueTable[i].accept(this);
                	}
                	break;
                case TABLE_BIT_STRING_VALUE:
                	for (int i = 0; i < bitStringValueTable.length; i++) {
	                	bitStringValueTable[i].accept(this);
                	}
                	break;
                case TABLE_OCTET_STRING_VALUE:
                	for (int i = 0; i < octetStringValueTable.length; i++) {
	                	octetStringValueTable[i].accept(this);
                	}
                	break;
                case TABLE_OBJECT_IDENTIFIER_VALUE:
                	for (int i = 0; i < objectIdentifierValueTable.length; i++) {
	                	objectIdentifierValueTable[i].accept(this);
                	}
                	break;
                case TABLE_TIME_VALUE:
                	for (int i = 0; i < timeValueTable.length; i++) {
	                	timeValueTable[i].accept(this);
                	}
                	break;
                case TABLE_UNICODE_STRING_VALUE:
                	for (int i = 0; i < unicodeStringValueTable.length; i++) {
	                	unicodeStringValueTable[i].accept(this);
                	}
                	break;
                case TABLE_NON_UNICODE_STRING_VALUE:
                	for (int i = 0; i < nonUnicodeStringValueTable.length; i++) {
	                	nonUnicodeStringValueTable[i].accept(this);
                	}
                	break;
                case TABLE_CHOICE_VALUE:
                	for (int i = 0; i < choiceValueTable.length; i++) {
	                	choiceValueTable[i].accept(this);
                	}
                	break;
                case TABLE_SET_SEQ_VALUE:
                	for (int i = 0; i < setSeqValueTable.length; i++) {
	                	setSeqValueTable[i].accept(this);
                	}
                	break;
                case TABLE_SET_SEQ_OF_VALUE:
                	for (int i = 0; i < setSeqOfValueTable.length; i++) {
	                	setSeqOfValueTable[i].accept(this);
                	}
                	break;
                case TABLE_SET_SEQ_NAMED_VALUE:
                	for (int i = 0; i < setSeqNamedValueTable.length; i++) {
	                	setSeqNamedValueTable[i].accept(this);
                	}
                	break;
                case TABLE_REAL_VALUE:
                	for (int i = 0; i < realValueTable.length; i++) {
	                	realValueTable[i].accept(this);
                	}
                	break;
                case TABLE_OPEN_TYPE_FIELD_VALUE:
                	for (int i = 0; i < openTypeFieldValueTable.length; i++) {
	                	openTypeFieldValueTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_TAG_MAP:
                	for (int i = 0; i < xerTagMapTable.length; i++) {
	                	xerTagMapTable[i].accept(this);
                	}
                	break;
                case TABLE_TAG_MAP:
                	for (int i = 0; i < berTagMapTable.length; i++) {
	                	berTagMapTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_TAG:
                	for (int i = 0; i < xerTagTable.length; i++) {
	                	xerTagTable[i].accept(this);
                	}
                	break;
                case TABLE_TAG:
                	for (int i = 0; i < berTagTable.length; i++) {
	                	berTagTable[i].accept(this);
                	}
                	break;
                case TABLE_CONTAINING_BIT_STRING:
                	for (int i = 0; i < ContainingBitStringTable.length; i++) {
	                	ContainingBitStringTable[i].accept(this);
                	}
                	break;
                case TABLE_CONTAINING_OCTET_STRING:
                	for (int i = 0; i < ContainingOctetStringTable.length; i++) {
	                	ContainingOctetStringTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_TEXT_EFFECTIVE:
                	for (int i = 0; i < XerTextEffectiveTable.length; i++) {
	                	XerTextEffectiveTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_OCTET_STRING_EFFECTIVE:
                	for (int i = 0; i < XerOctetStringEffectiveTable.length; i++) {
	                	XerOctetStringEffectiveTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_REAL_EFFECTIVE:
                	for (int i = 0; i < XerRealEffectiveTable.length; i++) {
	                	XerRealEffectiveTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_CHOICE_EFFECTIVE:
                	for (int i = 0; i < XerChoiceEffectiveTable.length; i++) {
	                	XerChoiceEffectiveTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_CHAR_STRING_EFFECTIVE:
                	for (int i = 0; i < XerCharStringEffectiveTable.length; i++) {
	                	XerCharStringEffectiveTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_SEQUENCE_EFFECTIVE:
                	for (int i = 0; i < XerSequenceEffectiveTable.length; i++) {
	                	XerSequenceEffectiveTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_SEQUENCE_OF_EFFECTIVE:
                	for (int i = 0; i < XerSequenceOfEffectiveTable.length; i++) {
	                	XerSequenceOfEffectiveTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_PI_OR_COMMENT:
                	for (int i = 0; i < XerPiOrCommentTable.length; i++) {
	                	XerPiOrCommentTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_NAMESPACE:
                	for (int i = 0; i < XerNamespaceTable.length; i++) {
	                	XerNamespaceTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_NAMESPACE_RESTRICTION:
                	for (int i = 0; i < XerNamespaceRestrictionTable.length; i++) {
	                	XerNamespaceRestrictionTable[i].accept(this);
                	}
                	break;
                case TABLE_ASN_FIELD_NUMBER:
                	for (int i = 0; i < AsnFieldNumberTable.length; i++) {
	                	AsnFieldNumberTable[i].accept(this);
                	}
                	break;
                case TABLE_XER_CHOICE_ALTERNATIVE:
                	for (int i = 0; i < XerChoiceAlternativeTable.length; i++) {
	                	XerChoiceAlternativeTable[i].accept(this);
                	}
                	break;
                case TABLE_LIST_PDU:
                	for (int i = 0; i < listPDUTable.length; i++) {
	                	listPDUTable[i].accept(this);
                	}
                	break;
                case TABLE_MIN_MAX:
                	for (int i = 0; i < minMaxTable.length; i++) {
	                	minMaxTable[i].accept(this);
                	}
                	break;
                case TABLE_DATE:
                	for (int i = 0; i < dateTable.length; i++) {
	                	dateTable[i].accept(this);
                	}
                	break;
                case TABLE_TIME_OF_DAY:
                	for (int i = 0; i < timeOfDayTable.length; i++) {
	                	timeOfDayTable[i].accept(this);
                	}
                	break;
                case TABLE_DATE_TIME:
                	for (int i = 0; i < dateTimeTable.length; i++) {
	                	dateTimeTable[i].accept(this);
                	}
                	break;
                case TABLE_INTERVAL:
                	for (int i = 0; i < intervalTable.length; i++) {
	                	intervalTable[i].accept(this);
                	}
                	break;
                case TABLE_START_END:
                	for (int i = 0; i < startEndTable.length; i++) {
	                	startEndTable[i].accept(this);
                	}
                	break;
                case TABLE_DURATION:
                	for (int i = 0; i < durationTable.length; i++) {
	                	durationTable[i].accept(this);
                	}
                	break;
                case TABLE_START_DURATION:
                	for (int i = 0; i < startDurationTable.length; i++) {
	                	startDurationTable[i].accept(this);
                	}
                	break;
                case TABLE_DURATION_END:
                	for (int i = 0; i < durationEndTable.length; i++) {
	                	durationEndTable[i].accept(this);
                	}
                	break;
                case TABLE_REC_INTERVAL:
                	for (int i = 0; i < recIntervalTable.length; i++) {
	                	recIntervalTable[i].accept(this);
                	}
                	break;
                case TABLE_ISO8601TIME:
                	for (int i = 0; i < ISO8601TimeTable.length; i++) {
	                	ISO8601TimeTable[i].accept(this);
                	}
                	break;
                case TABLE_DATE_VALUE:
                	for (int i = 0; i < dateValueTable.length; i++) {
	                	dateValueTable[i].accept(this);
                	}
                	break;
                case TABLE_TIME_OF_DAY_VALUE:
                	for (int i = 0; i < timeOfDayValueTable.length; i++) {
	                	timeOfDayValueTable[i].accept(this);
                	}
                	break;
                case TABLE_DATE_TIME_VALUE:
                	for (int i = 0; i < dateTimeValueTable.length; i++) {
	                	dateTimeValueTable[i].accept(this);
                	}
                	break;
                case TABLE_START_END_VALUE:
                	for (int i = 0; i < startEndValueTable.length; i++) {
	                	startEndValueTable[i].accept(this);
                	}
                	break;
                case TABLE_DURATION_VALUE:
                	for (int i = 0; i < durationValueTable.length; i++) {
	                	durationValueTable[i].accept(this);
                	}
                	break;
                case TABLE_START_DURATION_VALUE:
                	for (int i = 0; i < startDurationValueTable.length; i++) {
	                	startDurationValueTable[i].accept(this);
                	}
                	break;
                case TABLE_DURATION_END_VALUE:
                	for (int i = 0; i < durationEndValueTable.length; i++) {
	                	durationEndValueTable[i].accept(this);
                	}
                	break;
                case TABLE_SETTINGS:
                	for (int i = 0; i < settingsTable.length; i++) {
	                	settingsTable[i].accept(this);
                	}
                	break;
                case TABLE_SETTINGS_CONSTRAINT:
                	for (int i = 0; i < settingsConstraintTable.length; i++) {
	                	settingsConstraintTable[i].accept(this);
                	}
                	break;
                case TABLE_OID_IRI:
                	for (int i = 0; i < oidIriTable.length; i++) {
	                	oidIriTable[i].accept(this);
                	}
                	break;
                case TABLE_RELATIVE_OID_IRI:
                	for (int i = 0; i < relativeOidIriTable.length; i++) {
	                	relativeOidIriTable[i].accept(this);
                	}
                	break;
            }
        }
        // Reached only after every body has been read. A failure part way through leaves the
        // partly filled graph unreachable, because the exception passes out through the static
        // load instead.
        return abstractSyntax;
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(AbstractSyntax) */
    public void visit(AbstractSyntax runtimeNode) throws java.lang.Exception {
        // The date check comes first in the root body. An int marked FIELD_INT goes to check_date,
        // and a non-null message stops the load as a BadConfigurationException before any flag is
        // read.
        if (inputStream.readByte() == FIELD_INT) {
        		String message = check_date(inputStream.readInt());
				if(message != null)
					throw new BadConfigurationException(message);
        } else {
            throwDysfunction();
        }

        // Eight flags follow, each a FIELD_BOOLEAN marker plus one byte: availability of BER, DER,
        // PER, UPER, XER, CXER and EXER, then isUserSelectedBer. Reordering these reads would
        // shift every later field of the root.
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isBerAvailable =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isDerAvailable =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isPerAvailable =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isUperAvailable =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isXerAvailable =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isCxerAvailable =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExerAvailable =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isUserSelectedBer =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        // trace and checkConstraint are stored as read; NO_TRACE, XER_TRACE, NO_CCHK and
        // TABLE_CCHK name their expected values.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.trace =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.checkConstraint =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        // readString consumes its marker byte even when it returns null, so an absent prefix still
        // moves the stream on by one byte.
        runtimeNode.javaPackagePrefix = readString();

        // A multiple reference names a contiguous run: rank is the first index and size the count.
        // Rank 3 with size 2 copies typeAssignmentTable[3] and [4]. When the marker is not
        // FIELD_MULTIPLE_REF, the field is not assigned and no further bytes are read for it.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TYPE_ASSIGNMENT) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                // size is a signed short, so one run holds at most 32767 entries. An index past
                // the table's end throws ArrayIndexOutOfBoundsException during the copy, which the
                // static load wraps.
                runtimeNode.typeAssignment = new TypeAssignment[size];
                for (int count = 0; count < runtimeNode.typeAssignment.length; count++) {
                    runtimeNode.typeAssignment[count] = typeAssignmentTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG_TYPE_ASS_MAP) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.xerTagTypeAssMap = new XerTagTypeAssMap[size];
                for (int count = 0; count < runtimeNode.xerTagTypeAssMap.length; count++) {
                    runtimeNode.xerTagTypeAssMap[count] = xerTagTypeAssMapTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG_TYPE_ASS_MAP) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.exerTagTypeAssMap = new XerTagTypeAssMap[size];
                for (int count = 0; count < runtimeNode.exerTagTypeAssMap.length;count++) {
                    runtimeNode.exerTagTypeAssMap[count] = xerTagTypeAssMapTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }        
        
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG_MAP) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.berTagTypeAssMap = new BerTagTypeAssMap[size];
                for (int count = 0; count < runtimeNode.berTagTypeAssMap.length; count++) {
                    runtimeNode.berTagTypeAssMap[count] = berTagTypeAssMapTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        
        // The PDU list is optional: without the marker, listPDU is not assigned. When present, it
        // is a run from the ListPDU table.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_LIST_PDU) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.listPDU = new ListPDU[size];
                for (int count = 0; count < runtimeNode.listPDU.length;count++) {
                    runtimeNode.listPDU[count] = listPDUTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        
		// Namespace entries are copied the same way as the runs above. The loop here is bounded by
		// size, which equals the new array's length.
		if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_NAMESPACE) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.nsTableEntry = new XerNamespace[size];
                for (int count = 0; count < size; count++) {
                    runtimeNode.nsTableEntry[count] = XerNamespaceTable[count
                            + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        
		// The default prefix is an optional single reference. When the marker matches, the table
		// id must be TABLE_XER_TAG, and the int that follows indexes xerTagTable.
		if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.defaultPrefix = xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(AtNotation) */
    public void visit(AtNotation runtimeNode) throws java.lang.Exception {
        // Both fields are mandatory: atNotationId as an int and objectFieldNumber as a short. A
        // different marker for either one stops the load.
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.atNotationId =
                    inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.objectFieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(BerTag) */
    public void visit(BerTag runtimeNode) throws java.lang.Exception {
        // The tag value is a slice of a byte pool. The marker is checked here, and readByteString
        // then reads the pool index, offset and count.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
            runtimeNode.value = readByteString();
        } else {
            throwDysfunction();
        }
    }

    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(BerTagMap) */
    public void visit(BerTagMap runtimeNode) throws java.lang.Exception {
        // Pairs a field number with a tag, and both parts are mandatory. The tag reference must
        // name the BER tag table; any other table id is rejected.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber = inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TAG) {
                runtimeNode.berTag =
                        berTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(BerTagTypeAssMap) */
    public void visit(BerTagTypeAssMap runtimeNode) throws java.lang.Exception {
        // Both references are optional: a marker other than FIELD_SINGLE_REF leaves the field
        // unassigned and consumes only that byte. Once the marker matches, the table id must also
        // match, or the load stops.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TAG) {
                runtimeNode.berTag =
                        berTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TYPE_ASSIGNMENT) {
                runtimeNode.typeAssignment =
                        typeAssignmentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(BitString) */
    public void visit(BitString runtimeNode) throws java.lang.Exception {
        // Base fields come first. The cast makes Java choose the SizedType overload at compile
        // time, and that overload reads the Type fields; only then are the bit-string fields read.
        // Every cast-and-call at the top of an overload in this class fixes the stream order the
        // same way: base type fields before subtype fields.
        visit((SizedType) runtimeNode);

        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.hasNamedBits =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        // The PER length constraint is optional; without the marker, perLength is not assigned
        // here.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perLength = perSmallEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        // Named bits are an optional run in the named-bit table. Rank 5 with size 2 gives
        // namedBitTable[5] and [6].
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_NAMED_BIT) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.name = new NamedBit[size];
                for (int count = 0; count < runtimeNode.name.length; count++) {
                    runtimeNode.name[count] = namedBitTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_NUMBER_INTERVAL) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.interval = new NumberInterval[size];
                for (int count = 0; count < runtimeNode.interval.length; count++) {
                    runtimeNode.interval[count] = numberIntervalTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }	    
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(BitStringValue) */
    public void visit(BitStringValue runtimeNode) throws java.lang.Exception {
        // An absent value is replaced by the shared placeholder ByteString, built with the
        // no-argument constructor, rather than left unassigned. All bit-string, octet-string and
        // non-Unicode string values without data share that one instance.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
            runtimeNode.value = readByteString();
        } else {
        	if (emptyByteString == null) {
        		emptyByteString = new ByteString();
        	}
        	runtimeNode.value = emptyByteString;
        }
        // The unused bit count is mandatory, even when the value above is the placeholder.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.unusedBitCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
    }

    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(JrntBoolean) */
    public void visit(JrntBoolean runtimeNode) throws java.lang.Exception {
        // A boolean type has no fields of its own; only the common Type fields are read.
        visit((Type) runtimeNode);
    }

    
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(BooleanValue) */
    public void visit(BooleanValue runtimeNode) throws java.lang.Exception {
        // readBoolean treats any non-zero byte as true.
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.value = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Choice) */
    public void visit(Choice runtimeNode) throws java.lang.Exception {
        // Reads the Type fields, then extensibility and the root and extension counts as mandatory
        // scalars, then optional references. Each absent optional field costs exactly one marker
        // byte.
        visit((Type) runtimeNode);

        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExtensible =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.rootCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.extensionCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        // The canonical order is optional. Unlike the Set fields, an absent value here is not
        // replaced by a placeholder: perCanonicalOrder is simply not assigned.
        if (inputStream.readByte() == FIELD_SHORT_STRING_POOL_REF) {
            runtimeNode.perCanonicalOrder = readShortString();
        }
        // The alternatives are a contiguous run of ChoiceNamedType entries; rank 7 with size 3
        // gives entries 7, 8 and 9.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_CHOICE_NAMED_TYPE) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.namedType = new ChoiceNamedType[size];
                for (int count = 0; count < runtimeNode.namedType.length; count++) {
                    runtimeNode.namedType[count] = choiceNamedTypeTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        
		// The PER number constraint is optional and must come from the small effective number
		// constraint table.
		if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perNumber = perSmallEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
		// BER tag maps are an optional run. Unlike visit(Set), an absent list here is not replaced
		// by the shared empty array.
		if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG_MAP) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.berTagMap = new BerTagMap[size];
                for (int count = 0; count < runtimeNode.berTagMap.length; count++) {
                    runtimeNode.berTagMap[count] = berTagMapTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        
		if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG_MAP) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.xerTagMap = new XerTagMap[size];
                for (int count = 0; count < runtimeNode.xerTagMap.length; count++) {
                    runtimeNode.xerTagMap[count] = xerTagMapTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }        
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(ChoiceNamedType) */
    public void visit(ChoiceNamedType runtimeNode) throws java.lang.Exception {
        // The NamedType fields are read first, then the mandatory PER choice number. The XER
        // effective reference is optional; when its marker matches, readXerEffective reads the
        // table id and index and rejects any table other than the seven XER subtype tables.
        visit((NamedType) runtimeNode);

        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.perChoiceNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.xerEffective = readXerEffective();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(ChoiceValue) */
    public void visit(ChoiceValue runtimeNode) throws java.lang.Exception {
        // Both parts are mandatory: the chosen alternative's field number, and a reference into
        // any value table that readValue() accepts.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.value = readValue();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(ComponentRelationConstraint) */
    public void visit(ComponentRelationConstraint runtimeNode) throws java.lang.Exception {
        // The object field number is mandatory. The at-notation run and the object set reference
        // are optional, and each must name its own table when present.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.objectFieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_AT_NOTATION) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.atNotation = new AtNotation[size];
                for (int count = 0; count < runtimeNode.atNotation.length; count++) {
                    runtimeNode.atNotation[count] = atNotationTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_OBJECT_SET) {
                runtimeNode.objectSet = objectSetTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(EmbeddedPdv) */
    public void visit(EmbeddedPdv runtimeNode) throws java.lang.Exception {
        // The underlying sequence reference is mandatory and must point into the sequence table.
        // The PER case reference is optional.
        visit((Type) runtimeNode);

        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_SEQUENCE) {
                runtimeNode.sequence =
                        sequenceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_EMBEDDED_PDV_CASE) {
                runtimeNode.perCase = perEmbeddedPdvCaseTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Enumerated) */
    public void visit(Enumerated runtimeNode) throws java.lang.Exception {
        // Reads the Type fields, two mandatory flags and an optional PER number constraint. Root
        // items are a mandatory run in the named-enumerated table. Extension items are optional;
        // when they are absent, the shared zero-length array is stored, so extensions is always
        // set after this visit.
        visit((Type) runtimeNode);

        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.hasCanonicalRoot =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExtensible =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perNumber = perSmallEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_NAMED_ENUMERATED) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.root = new NamedEnumerated[size];
                for (int count = 0; count < runtimeNode.root.length;count++) {
                    runtimeNode.root[count] = namedEnumeratedTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_NAMED_ENUMERATED) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.extensions = new NamedEnumerated[size];
                for (int count = 0; count < runtimeNode.extensions.length;count++) {
                    runtimeNode.extensions[count] = namedEnumeratedTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        } else {
        	if (emptyNamedEnumerated == null) {
        		emptyNamedEnumerated = new NamedEnumerated[0];
        	}
        	runtimeNode.extensions = emptyNamedEnumerated;
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(External) */
    public void visit(External runtimeNode) throws java.lang.Exception {
        // Reads the Type fields and then a mandatory reference to its sequence entry; a missing
        // marker or another table id stops the load.
        visit((Type) runtimeNode);

        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_SEQUENCE) {
                runtimeNode.sequence =
                        sequenceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(FieldSetting) */
    public void visit(FieldSetting runtimeNode) throws java.lang.Exception {
        // Reads only asnName, from the character pool. TypeSetting and ValueSetting read it first
        // through this overload.
        runtimeNode.asnName = readString();
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(HugeInteger) */
    public void visit(HugeInteger runtimeNode) throws java.lang.Exception {
        // Chain order: Type fields, then named integers through the JrntInteger overload, then an
        // optional large effective number constraint.
        visit((JrntInteger) runtimeNode);

        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_LARGE_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perNumber = perLargeEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(HugeIntegerValue) */
    public void visit(HugeIntegerValue runtimeNode) throws java.lang.Exception {
        // The value is an optional byte slice. Without the marker it is not assigned; unlike the
        // string and bit-string values, no placeholder is used.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
            runtimeNode.value = readByteString();            
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(InstanceOf) */
    public void visit(InstanceOf runtimeNode) throws java.lang.Exception {
        // Same layout as External: the Type fields, then a mandatory reference into the sequence
        // table.
        visit((Type) runtimeNode);

        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_SEQUENCE) {
                runtimeNode.sequence =
                        sequenceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(JrntInteger) */
    public void visit(JrntInteger runtimeNode) throws java.lang.Exception {
        // Shared by IntInteger, LongInteger and HugeInteger, which call it before reading their
        // own constraint. The named numbers are an optional run in the named-integer table.
        visit((Type) runtimeNode);
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_NAMED_INTEGER) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.name = new NamedInteger[size];
                for (int count = 0; count < runtimeNode.name.length; count++) {
                    runtimeNode.name[count] = namedIntegerTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(IntegerValue) */
    public void visit(IntegerValue runtimeNode) throws java.lang.Exception {
        // No table id in this class maps to IntegerValue, so reaching this overload means an entry
        // of an unexpected type was dispatched here. It fails rather than guess a layout.
        throw new UnexpectedVisit("IntegerValue");
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(IntInteger) */
    public void visit(IntInteger runtimeNode) throws java.lang.Exception {
        // After the integer fields comes an optional PER constraint from the small effective
        // number table, whose bounds are plain ints.
        visit((JrntInteger) runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perNumber = perSmallEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(IntIntegerValue) */
    public void visit(IntIntegerValue runtimeNode) throws java.lang.Exception {
        // A single mandatory int value.
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.value = inputStream.readInt();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(KnownMultiplierCharacterString) */
    public void visit(KnownMultiplierCharacterString runtimeNode)
    throws java.lang.Exception {
        // Reads the restricted-string fields, then two optional PER references in this order: the
        // effective alphabet constraint, then the length constraint.
        visit((RestrictedCharacterString) runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_EFFECTIVE_KNOWN_MULTIPLIER_CHARACTER_STRING_CONSTRAINT) {
                runtimeNode.perAlphabet = perEffectiveKnownMultiplierCharacterStringConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perLength = perSmallEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }

    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(LargeNumberInterval) */
    public void visit(LargeNumberInterval runtimeNode)
    throws java.lang.Exception {
        // Each bound is a mandatory single reference, and its table id selects the kind of value:
        // int, long or huge integer. The id TABLE_LONG_INTEGER_VALUE with index 2 sets lb to
        // longIntegerValueTable[2]. Any other id, or a missing marker, stops the load.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            short tableId = inputStream.readShort();
            if (tableId == TABLE_INT_INTEGER_VALUE) {
                runtimeNode.lb = intIntegerValueTable[inputStream.readInt()];
            } else if (tableId == TABLE_LONG_INTEGER_VALUE) {
                runtimeNode.lb = longIntegerValueTable[inputStream.readInt()];
            } else if (tableId == TABLE_HUGE_INTEGER_VALUE) {
                runtimeNode.lb = hugeIntegerValueTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            short tableId = inputStream.readShort();
            if (tableId == TABLE_INT_INTEGER_VALUE) {
                runtimeNode.ub = intIntegerValueTable[inputStream.readInt()];
            } else if (tableId == TABLE_LONG_INTEGER_VALUE) {
                runtimeNode.ub = longIntegerValueTable[inputStream.readInt()];
            } else if (tableId == TABLE_HUGE_INTEGER_VALUE) {
                runtimeNode.ub = hugeIntegerValueTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(LongInteger) */
    public void visit(LongInteger runtimeNode) throws java.lang.Exception {
        // After the integer fields comes an optional constraint from the large effective number
        // table, whose bounds are references to value entries.
        visit((JrntInteger) runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_LARGE_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perNumber = perLargeEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(LongIntegerValue) */
    public void visit(LongIntegerValue runtimeNode) throws java.lang.Exception {
        // A single mandatory long value.
        if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.value = inputStream.readLong();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NamedBit) */
    public void visit(NamedBit runtimeNode) throws java.lang.Exception {
        // The bit number is a mandatory inline int. The two names come from the character pool and
        // are null when their marker is absent. The XER tag is optional.
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.value = inputStream.readInt();
        } else {
            throwDysfunction();
        }
        runtimeNode.asnName = readString();
        runtimeNode.javaName = readString();
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.xerTag =
                        xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NamedEnumerated) */
    public void visit(NamedEnumerated runtimeNode) throws java.lang.Exception {
        // Same layout as NamedBit: a mandatory int value, the two pool names and an optional XER
        // tag.
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.value = inputStream.readInt();
        } else {
            throwDysfunction();
        }
        runtimeNode.asnName = readString();
        runtimeNode.javaName = readString();
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.xerTag =
                        xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NamedInteger) */
    public void visit(NamedInteger runtimeNode) throws java.lang.Exception {
        // Unlike NamedBit and NamedEnumerated, the number is not inline and comes last. It is a
        // mandatory reference into one of the three integer value tables, chosen by table id as in
        // LargeNumberInterval.
        runtimeNode.asnName = readString();
        runtimeNode.javaName = readString();
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.xerTag =
                        xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            short tableId = inputStream.readShort();
            if (tableId == TABLE_INT_INTEGER_VALUE) {
                runtimeNode.value = intIntegerValueTable[inputStream.readInt()];
            } else if (tableId == TABLE_LONG_INTEGER_VALUE) {
                runtimeNode.value = longIntegerValueTable[inputStream.readInt()];
            } else if (tableId == TABLE_HUGE_INTEGER_VALUE) {
                runtimeNode.value = hugeIntegerValueTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NamedType) */
    public void visit(NamedType runtimeNode) throws java.lang.Exception {
        // Common layout for choice alternatives and set or sequence components, in this order:
        // field number, names, optional XER tag, optional BER tag run, type names, mandatory type
        // reference, recursion flag and optional MinMax. Subclass overloads read their own fields
        // only after all of these.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        runtimeNode.asnName = readString();
        runtimeNode.javaName = readString();
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.xerTag =
                        xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.berTag = new BerTag[size];
                for (int count = 0; count < runtimeNode.berTag.length; count++) {
                    runtimeNode.berTag[count] = berTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        runtimeNode.asnTypeName = readString();
        runtimeNode.javaTypeName = readString();
        // readType reads the table id and index after this marker and throws for any id that is
        // not a type table.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.type = readType();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isRecursive =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        
        // readMinMax reads the table id after this marker. It returns null, without reading an
        // index, for any id other than TABLE_MIN_MAX.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.minMax = readMinMax();
        } 
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NonKnownMultiplierCharacterString) */
    public void visit(NonKnownMultiplierCharacterString runtimeNode)
    throws java.lang.Exception {
        // Has no fields beyond the restricted-string ones. OidIRI and RelativeOidIRI reuse this
        // overload, so all three share one layout.
        visit((RestrictedCharacterString) runtimeNode);
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NonUnicodeStringValue) */
    public void visit(NonUnicodeStringValue runtimeNode)
    throws java.lang.Exception {
        // The value is optional. When absent, it gets the same shared placeholder ByteString that
        // BitStringValue and OctetStringValue use.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
            runtimeNode.value = readByteString();
        } else {
        	if (emptyByteString == null) {
        		emptyByteString = new ByteString();
        	}
        	runtimeNode.value = emptyByteString;
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Null) */
    public void visit(Null runtimeNode) throws java.lang.Exception {
        // No fields beyond the common Type fields.
        visit((Type) runtimeNode);
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NullValue) */
    public void visit(NullValue runtimeNode) throws java.lang.Exception {
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(NumberInterval) */
    public void visit(NumberInterval runtimeNode) throws java.lang.Exception {
        // Both bounds are mandatory inline ints, unlike LargeNumberInterval, whose bounds are
        // references to value entries.
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.lb = inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.ub = inputStream.readInt();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(JrntObject) */
    public void visit(JrntObject runtimeNode) throws java.lang.Exception {
        // Settings are an array reference: a short count, then for each slot a table id and, for
        // the three recognised ids, an int index. Value and type settings fill their slot. A
        // component relation constraint id consumes its index but leaves the slot null, so code
        // reading setting must allow null elements.
        if (inputStream.readByte() == FIELD_ARRAY_REF) {
            runtimeNode.settingCount = inputStream.readShort();
            // settingCount is stored as read and equals the array length. A negative count throws
            // when the array is created.
            runtimeNode.setting = new FieldSetting[runtimeNode.settingCount];
            for (int count = 0; count < runtimeNode.settingCount; count++) {
                int id, rank;
                id = inputStream.readShort();
                if (id == TABLE_VALUE_SETTING) {
                    rank = inputStream.readInt();
                    runtimeNode.setting[count] = valueSettingTable[rank];
                } else if (id == TABLE_TYPE_SETTING) {
                    rank = inputStream.readInt();
                    runtimeNode.setting[count] = typeSettingTable[rank];
                } else if (id == TABLE_COMPONENT_RELATION_CONSTRAINT) {
                    inputStream.readInt();                    
                }
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(ObjectIdentifier) */
    public void visit(ObjectIdentifier runtimeNode) throws java.lang.Exception {
        // isRelative is mandatory and is the only field after the Type fields.
        visit((Type) runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isRelative =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(ObjectIdentifierValue) */
    public void visit(ObjectIdentifierValue runtimeNode)
    throws java.lang.Exception {
        // The value is a mandatory byte slice; unlike the octet-string value, there is no
        // placeholder when the marker is missing.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
            runtimeNode.value = readByteString();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(ObjectSet) */
    public void visit(ObjectSet runtimeNode) throws java.lang.Exception {
        // Extensibility and field count are mandatory. The objects are an array reference: each
        // slot is preceded by its own table id and is filled from objectTable only when that id is
        // TABLE_OBJECT.
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExtensible =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_ARRAY_REF) {
            short size = inputStream.readShort();
            runtimeNode.object = new JrntObject[size];
            for (int count = 0;count < runtimeNode.object.length; count++) {
                if (inputStream.readShort() == TABLE_OBJECT) {
                    int rank = inputStream.readInt();
                    runtimeNode.object[count] = objectTable[rank];
                }
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(OctetString) */
    public void visit(OctetString runtimeNode) throws java.lang.Exception {
        // After the sized-type fields comes only an optional PER length constraint.
        // ContainingOctetString reads this layout first.
        visit((SizedType) runtimeNode);

        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perLength = perSmallEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(OctetStringValue) */
    public void visit(OctetStringValue runtimeNode) throws java.lang.Exception {
        // The value is optional. When absent, it gets the shared placeholder ByteString, so value
        // is always set after this visit.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
            runtimeNode.value = readByteString();
        } else {
        	if (emptyByteString == null) {
        		emptyByteString = new ByteString();
        	}
        	runtimeNode.value = emptyByteString;
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(OpenTypeFieldType) */
    public void visit(OpenTypeFieldType runtimeNode)
    throws java.lang.Exception {
        // Reads the Type fields, a mandatory automatic-decoding flag, and an optional run of
        // component relation constraints.
        visit((Type) runtimeNode);

        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isAutomaticDecoding =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_COMPONENT_RELATION_CONSTRAINT) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.openTypeConstraint = new ComponentRelationConstraint[size];
                for (int count = 0; count < runtimeNode.openTypeConstraint.length; count++) {
                    runtimeNode.openTypeConstraint[count] = componentRelationConstraintTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(OpenTypeFieldValue) */
    public void visit(OpenTypeFieldValue runtimeNode)
    throws java.lang.Exception {
        // The type assignment is optional, but the value is mandatory. The value can come from any
        // table readValue() accepts, including another open-type value.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TYPE_ASSIGNMENT) {
                runtimeNode.typeAssignment =
                        typeAssignmentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.value = readValue();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(PerAlphabetInterval) */
    public void visit(PerAlphabetInterval runtimeNode)
    throws java.lang.Exception {
        // Three mandatory longs in this order: vlb, vub, offset.
        if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.vlb = inputStream.readLong();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.vub = inputStream.readLong();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.offset = inputStream.readLong();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(PerEffectiveKnownMultiplierCharacterStringConstraint) */
    public void visit(PerEffectiveKnownMultiplierCharacterStringConstraint runtimeNode)
    throws java.lang.Exception {
        // The bit widths and packing flags come in PER then UPER pairs, all mandatory. The
        // alphabet intervals are an optional run in the PER alphabet interval table.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.numberOfBitsPer =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.numberOfBitsUper =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isPackedPer =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isPackedUper =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_PER_ALPHABET_INTERVAL) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.interval = new PerAlphabetInterval[size];
                for (int count = 0; count < runtimeNode.interval.length; count++) {
                    runtimeNode.interval[count] = perAlphabetIntervalTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(PerEmbeddedPdvCase) */
    public void visit(PerEmbeddedPdvCase runtimeNode)
    throws java.lang.Exception {
        // The predefined-case flag is mandatory. Both object identifier references are optional
        // and must point into the object identifier value table.
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isPredefinedCase =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_OBJECT_IDENTIFIER_VALUE) {
                runtimeNode.abstractField =
                        objectIdentifierValueTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_OBJECT_IDENTIFIER_VALUE) {
                runtimeNode.transferField =
                        objectIdentifierValueTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(PerLargeEffectiveNumberConstraint) */
    public void visit(PerLargeEffectiveNumberConstraint runtimeNode)
    throws java.lang.Exception {
        // Compared with the small variant, the UPER parameter here is an int rather than a short,
        // and both bounds are mandatory references into the int, long or huge integer value
        // tables. Root and extension ranges are optional runs of LargeNumberInterval entries.
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExtensible =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.codingPer =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.codingPerParam =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.codingUper =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.codingUperParam =
                    inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
                short tableId = inputStream.readShort();
                if (tableId == TABLE_INT_INTEGER_VALUE) {
                    runtimeNode.lb = intIntegerValueTable[inputStream.readInt()];
                } else if (tableId == TABLE_LONG_INTEGER_VALUE) {
                    runtimeNode.lb = longIntegerValueTable[inputStream.readInt()];
                } else if (tableId == TABLE_HUGE_INTEGER_VALUE) {
                    runtimeNode.lb = hugeIntegerValueTable[inputStream.readInt()];
                } else {
                    throwDysfunction();
                }
            } else {
                throwDysfunction();
            }
            if (inputStream.readByte() == FIELD_SINGLE_REF) {
                short tableId = inputStream.readShort();
                if (tableId == TABLE_INT_INTEGER_VALUE) {
                    runtimeNode.ub = intIntegerValueTable[inputStream.readInt()];
                } else if (tableId == TABLE_LONG_INTEGER_VALUE) {
                    runtimeNode.ub = longIntegerValueTable[inputStream.readInt()];
                } else if (tableId == TABLE_HUGE_INTEGER_VALUE) {
                    runtimeNode.ub = hugeIntegerValueTable[inputStream.readInt()];
                } else {
                    throwDysfunction();
                }
            } else {
                throwDysfunction();
            }
            if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
                if (inputStream.readShort() == TABLE_LARGE_NUMBER_INTERVAL) {
                    int rank = inputStream.readInt();
                    short size = inputStream.readShort();
                    runtimeNode.root = new LargeNumberInterval[size];
                    for (int count = 0; count < runtimeNode.root.length; count++) {
                        runtimeNode.root[count] = largeNumberIntervalTable[count + rank];
                    }
                } else {
                    throwDysfunction();
                }
            }
            if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
                if (inputStream.readShort() == TABLE_LARGE_NUMBER_INTERVAL) {
                    int rank = inputStream.readInt();
                    short size = inputStream.readShort();
                    runtimeNode.extension = new LargeNumberInterval[size];
                    for (int count = 0; count < runtimeNode.extension.length; count++) {
                        runtimeNode.extension[count] = largeNumberIntervalTable[count + rank];
                    }
                } else {
                    throwDysfunction();
                }
            }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(PerSetSeqCoding) */
    public void visit(PerSetSeqCoding runtimeNode) throws java.lang.Exception {
        // Four mandatory counts in this order: mandatory, optional, extension, default. The
        // default list is optional, as an int-pool slice; readIntString reads no marker, so the
        // marker is checked here.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.mandatoryCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.optionalCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.extensionCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.defaultCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT_STRING_POOL_REF) {
            runtimeNode.defaultList = readIntString();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(PerSmallEffectiveNumberConstraint) */
    public void visit(PerSmallEffectiveNumberConstraint runtimeNode)
    throws java.lang.Exception {
        // The bounds are inline ints. The four coding values are shorts in the order PER, PER
        // parameter, UPER, UPER parameter. Both ranges are optional runs into the number interval
        // table.
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExtensible =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.lb = inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.ub = inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.codingPer =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.codingPerParam =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.codingUper =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.codingUperParam =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }

        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_NUMBER_INTERVAL) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.root = new NumberInterval[size];
                for (int count = 0; count < runtimeNode.root.length; count++) {
                    runtimeNode.root[count] = numberIntervalTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_NUMBER_INTERVAL) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.extension = new NumberInterval[size];
                for (int count = 0; count < runtimeNode.extension.length; count++) {
                    runtimeNode.extension[count] = numberIntervalTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Real) */
    public void visit(Real runtimeNode) throws java.lang.Exception {
        // The sequence reference is optional. forbiddenBase falls back to 0 when its marker is not
        // FIELD_SHORT, and in that case only the marker byte is consumed.
        visit((Type) runtimeNode);

        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_SEQUENCE) {
                runtimeNode.sequence =
                        sequenceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.forbiddenBase = inputStream.readShort();
        } else {
            runtimeNode.forbiddenBase = 0;
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(RealValue) */
    public void visit(RealValue runtimeNode) throws java.lang.Exception {
        // The value is a mandatory byte slice; a missing marker stops the load.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
            runtimeNode.value = readByteString();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(RestrictedCharacterString) */
    public void visit(RestrictedCharacterString runtimeNode)
    throws java.lang.Exception {
        // Shared base of the character-string types and Time. stringType is a mandatory short read
        // after the sized-type fields.
        visit((SizedType) runtimeNode);
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.stringType =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(RuntimeVisitor) */
    public void visit(RuntimeVisitor runtimeNode) throws java.lang.Exception {
        // No table id in this class maps to RuntimeVisitor itself, so reaching this overload is
        // treated as a dispatch error.
        throw new UnexpectedVisit("RuntimeVisitor");
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Sequence) */
    public void visit(Sequence runtimeNode) throws java.lang.Exception {
        // Also the first part of every Set entry, since visit(Set) starts here. Layout: Type
        // fields, extensibility and three counts, then optional at-notation ids, optional allowed
        // XER and BER tags, optional PER coding, components and extension additions.
        visit((Type) runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExtensible =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.root1Count =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.root2Count =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.extensionCount =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        // The at-notation ids are an optional int-pool slice; without the marker, atNotationId is
        // not assigned.
        if (inputStream.readByte() == FIELD_INT_STRING_POOL_REF) {
            runtimeNode.atNotationId = readIntString();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.root2AllowedXerTag = new XerTag[size];
                for (int count = 0; count < runtimeNode.root2AllowedXerTag.length; count++) {
                    runtimeNode.root2AllowedXerTag[count] = xerTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.root2AllowedBerTag = new BerTag[size];
                for (int count = 0; count < runtimeNode.root2AllowedBerTag.length; count++) {
                    runtimeNode.root2AllowedBerTag[count] = berTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SET_SEQ_CODING) {
                runtimeNode.perCoding = perSetSeqCodingTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        // When the components are absent, root gets the shared zero-length array, so root is never
        // left unassigned by this visit.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_SET_SEQ_NAMED_TYPE) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.root = new SetSeqNamedType[size];
                for (int count = 0; count < runtimeNode.root.length; count++) {
                    runtimeNode.root[count] = setSeqNamedTypeTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        } else {
        	if (emptySetSeqNamedType == null) {
        		emptySetSeqNamedType = new SetSeqNamedType[0];
        	}
        	runtimeNode.root = emptySetSeqNamedType; 
        }
        // Extension additions follow the same rule: a run when present, otherwise the shared
        // zero-length array.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_SET_SEQ_EXTENSION_ADDITION) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.extensions = new SetSeqExtensionAddition[size];
                for (int count = 0; count < runtimeNode.extensions.length; count++) {
                    runtimeNode.extensions[count] = setSeqExtensionAdditionTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        } else {
        	if (emptySetSeqExtentions == null) {
        		emptySetSeqExtentions = new SetSeqExtensionAddition[0];
        	}
        	runtimeNode.extensions = emptySetSeqExtentions;
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SequenceOf) */
    public void visit(SequenceOf runtimeNode) throws java.lang.Exception {
        // xerCase is mandatory. The length constraint and the element's named type are optional
        // single references. SetOf entries use this same layout through their own overload.
        visit((SizedType) runtimeNode);
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.xerCase =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SMALL_EFFECTIVE_NUMBER_CONSTRAINT) {
                runtimeNode.perLength = perSmallEffectiveNumberConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_SET_SEQ_OF_NAMED_TYPE) {
                runtimeNode.namedType =
                        setSeqOfNamedTypeTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }

    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Set) */
    public void visit(Set runtimeNode) throws java.lang.Exception {
        // A Set entry is a complete Sequence entry followed by these fields. The cast selects
        // visit(Sequence) at compile time, so the Sequence part is read first even though the
        // object is a Set.
        visit((Sequence) runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isDynSorted =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        // Each absent canonical order gets the single shared placeholder ShortString. All three
        // fields, across all Sets without them, can refer to the same object.
        if (inputStream.readByte() == FIELD_SHORT_STRING_POOL_REF) {
            runtimeNode.canonicalOrder = readShortString();
        } else {
        	if (emptyCanonical == null) {
        		emptyCanonical = new ShortString();
        	}
        	runtimeNode.canonicalOrder = emptyCanonical;
        }
        if (inputStream.readByte() == FIELD_SHORT_STRING_POOL_REF) {
            runtimeNode.defaultCanonicalOrder = readShortString();
        } else {
        	if (emptyCanonical == null) {
        		emptyCanonical = new ShortString();
        	}
            runtimeNode.defaultCanonicalOrder = emptyCanonical;
        }
        if (inputStream.readByte() == FIELD_SHORT_STRING_POOL_REF) {
            runtimeNode.staticCanonicalOrder = readShortString();
        } else {
        	if (emptyCanonical == null) {
        		emptyCanonical = new ShortString();
        	}
        	runtimeNode.staticCanonicalOrder = emptyCanonical;
        }
        // The mandatory mask is an optional byte slice; without the marker, the field is not
        // assigned.
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
			runtimeNode.mandatoryMask = readByteString();        
        }
        // BER tag maps are a run when present. When absent, the shared zero-length array is
        // stored, so berTagMap is always set here.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG_MAP) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.berTagMap = new BerTagMap[size];
                for (int count = 0; count < runtimeNode.berTagMap.length; count++) {
                    runtimeNode.berTagMap[count] = berTagMapTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        } else {
        	if (emptyBerTagMap == null) {
        		emptyBerTagMap = new BerTagMap[0];
        	}
            runtimeNode.berTagMap = emptyBerTagMap;
        }
        
		// XER tag maps follow the same rule as the BER maps: a run, or the shared zero-length
		// array.
		if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG_MAP) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.xerTagMap = new XerTagMap[size];
                for (int count = 0; count < runtimeNode.xerTagMap.length; count++) {
                    runtimeNode.xerTagMap[count] = xerTagMapTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        } else {
        	if (emptyXerTagMap == null) {
        		emptyXerTagMap = new XerTagMap[0];
        	}
			runtimeNode.xerTagMap = emptyXerTagMap;
        }
    }

    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SetOf) */
    public void visit(SetOf runtimeNode) throws java.lang.Exception {
        // Uses exactly the SequenceOf layout; nothing specific to SetOf is read.
        visit((SequenceOf) runtimeNode);
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SetSeqExtensionAddition) */
    public void visit(SetSeqExtensionAddition runtimeNode)
    throws java.lang.Exception {
        // Four mandatory scalars in this order: field number, PER extension number, optionality,
        // group flag. Then come an optional mask, optional allowed tags and an optional PER
        // coding, and finally a mandatory run of components.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.perExtensionNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.optionality =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isGroup =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BYTE_STRING_POOL_REF) {
        	runtimeNode.mandatoryMask = readByteString();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.allowedXerTag = new XerTag[size];
                for (int count = 0; count < runtimeNode.allowedXerTag.length; count++) {
                    runtimeNode.allowedXerTag[count] = xerTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.allowedBerTag = new BerTag[size];
                for (int count = 0; count < runtimeNode.allowedBerTag.length; count++) {
                    runtimeNode.allowedBerTag[count] = berTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_SET_SEQ_CODING) {
                runtimeNode.perCoding = perSetSeqCodingTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        // Components are required here, unlike in Sequence, where an absent list becomes an empty
        // array.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_SET_SEQ_NAMED_TYPE) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.root = new SetSeqNamedType[size];
                for (int count = 0; count < runtimeNode.root.length; count++) {
                    runtimeNode.root[count] = setSeqNamedTypeTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SetSeqNamedType) */
    public void visit(SetSeqNamedType runtimeNode) throws java.lang.Exception {
        // After the NamedType fields come three mandatory scalars, then an optional run of allowed
        // BER tags, an optional default value and an optional XER effective reference.
        visit((NamedType) runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isMandatory =
                    inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.perOptionalityNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.atNotationId =
                    inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.allowedBerTag = new BerTag[size];
                for (int count = 0; count < runtimeNode.allowedBerTag.length; count++) {
                    runtimeNode.allowedBerTag[count] = berTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        // The default value is read through readValue, so any value table it accepts can supply
        // it.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.defaultValue = readValue();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.xerEffective = readXerEffective();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SetSeqNamedValue) */
    public void visit(SetSeqNamedValue runtimeNode) throws java.lang.Exception {
        // Both parts are mandatory: the component's field number, and a value reference resolved
        // by readValue.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.value = readValue();
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SetSeqOfNamedType) */
    public void visit(SetSeqOfNamedType runtimeNode)
    throws java.lang.Exception {
        // Only an optional XER effective reference follows the NamedType fields.
        visit((NamedType) runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.xerEffective = readXerEffective();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SetSeqOfValue) */
    public void visit(SetSeqOfValue runtimeNode) throws java.lang.Exception {
        // The elements are a run whose table id is not checked here. It is passed as the nature to
        // readValue(short, int), which maps it to a value table for each element. Nature
        // TABLE_INT_INTEGER_VALUE with rank 10 and size 2 gives intIntegerValueTable[10] and [11].
        // Without the marker, value is not assigned.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
			short nature = inputStream.readShort();
            int rank = inputStream.readInt();
            short size = inputStream.readShort();
            runtimeNode.value = new Value[size];
            for (int count = 0; count < runtimeNode.value.length; count++) {
                runtimeNode.value[count] = readValue(nature, count + rank);
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SetSeqValue) */
    public void visit(SetSeqValue runtimeNode) throws java.lang.Exception {
        // The components are an optional run of named values, which must come from the
        // set/sequence named value table.
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_SET_SEQ_NAMED_VALUE) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.namedValue = new SetSeqNamedValue[size];
                for (int count = 0; count < runtimeNode.namedValue.length; count++) {
                    runtimeNode.namedValue[count] = setSeqNamedValueTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SimpleTableConstraint) */
    public void visit(SimpleTableConstraint runtimeNode)
    throws java.lang.Exception {
        // No table id in this class maps to SimpleTableConstraint, so reaching here is treated as
        // a dispatch error.
        throw new UnexpectedVisit("SimpleTableConstraint");
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(SizedType) */
    public void visit(SizedType runtimeNode) throws java.lang.Exception {
        // Adds nothing to the Type layout in the stream. It is the common step through which
        // BitString, OctetString, SequenceOf and RestrictedCharacterString reach the Type fields.
        visit((Type) runtimeNode);
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Time) */
    public void visit(Time runtimeNode) throws java.lang.Exception {
        // Uses the restricted-string layout unchanged.
        visit((RestrictedCharacterString) runtimeNode);
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(TimeValue) */
    public void visit(TimeValue runtimeNode) throws java.lang.Exception {
        // The value is read from the character pool; an absent marker gives null.
        runtimeNode.value = readString();
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(TypeAssignment) */
    public void visit(TypeAssignment runtimeNode) throws java.lang.Exception {
        // Layout in this order: names, optional XER tag, optional BER tag run, mandatory type
        // reference, optional XER encoding instruction, optional MinMax.
        runtimeNode.asnName = readString();
        runtimeNode.javaName = readString();
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.xerTag =
                        xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.berTag = new BerTag[size];
                for (int count = 0; count < runtimeNode.berTag.length; count++) {
                    runtimeNode.berTag[count] = berTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.type = readType();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
           runtimeNode.encodingInstruction = readXerEffective();
        }
        
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.minMax = readMinMax();
        } 
         
    }

    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(Type) */
    public void visit(Type runtimeNode) throws java.lang.Exception {
        // The base of every type entry. The two marker bytes are always consumed, plus the flag
        // byte when the first marker is FIELD_BOOLEAN. Without that marker, isConstraintExtensible
        // is not assigned.
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isConstraintExtensible =
                    inputStream.readBoolean();
        }
        // a reference list is not supported at this place
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            throwDysfunction();
        }
    }

    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(TypeSetting) */
    public void visit(TypeSetting runtimeNode) throws java.lang.Exception {
        // After asnName comes a mandatory reference into the type assignment table.
        visit((FieldSetting) runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TYPE_ASSIGNMENT) {
                runtimeNode.typeAssignment = typeAssignmentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(UnicodeStringValue) */
    public void visit(UnicodeStringValue runtimeNode)
    throws java.lang.Exception {
        // The value is a character-pool substring, or null when its marker is absent.
        runtimeNode.value = readString();
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(UnrestrictedCharacterString) */
    public void visit(UnrestrictedCharacterString runtimeNode)
    throws java.lang.Exception {
        // The sequence reference is mandatory. The PER case reference that follows is optional.
        visit((Type) runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_SEQUENCE) {
                runtimeNode.sequence =
                        sequenceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_PER_EMBEDDED_PDV_CASE) {
                runtimeNode.perCase =
                        perEmbeddedPdvCaseTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(ValueSetting) */
    public void visit(ValueSetting runtimeNode) throws java.lang.Exception {
        // After asnName, both the value and its type are mandatory references, resolved through
        // readValue and readType in that order.
        visit((FieldSetting) runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.value = readValue();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.type = readType();
        } else {
            throwDysfunction();
        }
    }
    
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(XerTag) */
    public void visit(XerTag runtimeNode) throws java.lang.Exception {
        // The tag text is a character-pool substring, or null when its marker is absent.
        runtimeNode.value = readString();
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(XerTagMap) */
    public void visit(XerTagMap runtimeNode) throws java.lang.Exception {
        // The field number and the XER tag reference are both mandatory.
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber = inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.xerTag =
                        xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }
    /* @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor.visit(XerTagTypeAssMap) */
    public void visit(XerTagTypeAssMap runtimeNode) throws java.lang.Exception {
        // Both references are optional, as in BerTagTypeAssMap, with the tag drawn from the XER
        // tag table.
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.xerTag =
                        xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TYPE_ASSIGNMENT) {
                runtimeNode.typeAssignment =
                        typeAssignmentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /**
     * A complete BitString entry followed by two optional references: the contained type
     * assignment, and an object identifier value.
     */
    public void visit(ContainingBitString runtimeNode) throws Exception {
        visit((BitString)runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TYPE_ASSIGNMENT) {
                runtimeNode.containingTypeAss =
                        typeAssignmentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_OBJECT_IDENTIFIER_VALUE) {
                runtimeNode.encodedByValue =
                        objectIdentifierValueTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /**
     * A complete OctetString entry followed by the same two optional references as
     * ContainingBitString.
     */
    public void visit(ContainingOctetString runtimeNode) throws Exception {
        visit((OctetString)runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_TYPE_ASSIGNMENT) {
                runtimeNode.containingTypeAss =
                        typeAssignmentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_OBJECT_IDENTIFIER_VALUE) {
                runtimeNode.encodedByValue =
                        objectIdentifierValueTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /**
     * Base layout of every XER effective entry: five optional references (new name, processing
     * instruction or comment, default-for-empty value, control namespace, namespace), then three
     * mandatory flags. Each subclass reads these first through a cast call.
     */
    public void visit(XerTypeEffective runtimeNode) throws Exception {
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.newName =
                		xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_PI_OR_COMMENT) {
                runtimeNode.piOrComment = XerPiOrCommentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            runtimeNode.defaultForEmpty = readValue();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_NAMESPACE) {
                runtimeNode.controlNS = XerNamespaceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_NAMESPACE) {
                runtimeNode.nameSpace = XerNamespaceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isModifiedEncoding = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isElement = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isAttribute = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
    }

    /**
     * After the base fields come an optional run of XER tags as alternative names, then two
     * mandatory flags: useNumber, then isText.
     */
    public void visit(XerTextEffective runtimeNode) throws Exception {
        visit((XerTypeEffective)runtimeNode);
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.newNames = new XerTag[size];
                for (int count = 0; count < size; count++) {
                    runtimeNode.newNames[count] = xerTagTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.useNumber = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isText = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
    }

    /**
     * The base fields are followed by one mandatory flag, isBase64.
     */
    public void visit(XerOctetStringEffective runtimeNode) throws Exception {
        visit((XerTypeEffective)runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isBase64 = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
    }

    /**
     * Chains through the octet-string overload, so this layout includes isBase64 before these
     * fields. Then come two optional namespace references, a mandatory any-element flag and a
     * mandatory white-space action short.
     */
    public void visit(XerCharStringEffective runtimeNode) throws Exception {
        visit((XerOctetStringEffective)runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_NAMESPACE_RESTRICTION) {
                runtimeNode.anyElementNSRestriction = 
					XerNamespaceRestrictionTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_NAMESPACE) {
                runtimeNode.controlCharacterNS = 
					XerNamespaceTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isAnyElement = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.whiteSpaceAction = inputStream.readShort();
        } else {
            throwDysfunction();
        }
    }

    /**
     * The base fields are followed by one mandatory flag, isDecimalEncoding.
     */
    public void visit(XerRealEffective runtimeNode) throws Exception {
        visit((XerTypeEffective)runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isDecimalEncoding = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
    }

    /**
     * Two mandatory flags follow the base fields, then an optional namespace restriction for
     * any-attributes.
     */
    public void visit(XerSequenceOfEffective runtimeNode) throws Exception {
        visit((XerTypeEffective)runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isListEncoding = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isAnyAttributes = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            short i=inputStream.readShort();
            if ( i== TABLE_XER_NAMESPACE_RESTRICTION) {
                runtimeNode.anyAttrNSRestriction = 
					XerNamespaceRestrictionTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }

    /**
     * Two optional field-number references come first: default-for-empty, then use-nil. Three
     * mandatory flags follow, and then an optional run of field numbers for the use-order list.
     */
    public void visit(XerSequenceEffective runtimeNode) throws Exception {
        visit((XerTypeEffective)runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_ASN_FIELD_NUMBER) {
                runtimeNode.defaultForEmptyFN = 
                	AsnFieldNumberTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_ASN_FIELD_NUMBER) {
                runtimeNode.useNil = 
                	AsnFieldNumberTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.embedValues = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        
        
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.useOrder = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.useQName = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_ASN_FIELD_NUMBER) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.useOrderFieldNumbers = new AsnFieldNumber[size];
                for (int count = 0; count < size; count++) {
                    runtimeNode.useOrderFieldNumbers[count] = 
						AsnFieldNumberTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
    }

    /**
     * Two mandatory flags, useType then useUnion, followed by an optional run of alternative
     * renamings.
     */
    public void visit(XerChoiceEffective runtimeNode) throws Exception {
        visit((XerTypeEffective)runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.useType = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.useUnion = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_CHOICE_ALTERNATIVE) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.altFromType = new XerChoiceAlternative[size];
                for (int count = 0; count < size; count++) {
                    runtimeNode.altFromType[count] = 
						XerChoiceAlternativeTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
    }

    /**
     * Four character-pool strings in a fixed order; each is null when its own marker is absent.
     */
    public void visit(XerPiOrComment runtimeNode) throws Exception {
        runtimeNode.beforeTag = readString();
        runtimeNode.beforeValue = readString();
        runtimeNode.afterTag = readString();
        runtimeNode.afterValue = readString();
    }

    /**
     * Prefix and URI are both mandatory, and both are references into the XER tag table.
     */
    public void visit(XerNamespace runtimeNode) throws Exception {
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.prefix =
                		xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.URI =
                		xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
    }

    /**
     * The URI list is an optional run of namespaces. The two flags after it are mandatory:
     * isExcept, then isAbsent.
     */
    public void visit(XerNamespaceRestriction runtimeNode) throws Exception {
        if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_XER_NAMESPACE) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.uriList = new XerNamespace[size];
                for (int count = 0; count < size; count++) {
                    runtimeNode.uriList[count] = 
						XerNamespaceTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isExcept = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isAbsent = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
    }

    /**
     * Two mandatory shorts: the field number, then the extension group field number.
     */
    public void visit(AsnFieldNumber runtimeNode) throws Exception {
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.extensionGroupFieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
    }

    /**
     * The field number and the new name are mandatory; the URI reference is optional. All
     * references point into the XER tag table.
     */
    public void visit(XerChoiceAlternative runtimeNode) throws Exception {
        if (inputStream.readByte() == FIELD_SHORT) {
            runtimeNode.fieldNumber =
                    inputStream.readShort();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.newName =
                		xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_XER_TAG) {
                runtimeNode.uri =
                		xerTagTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
    }
    /**
     * Common step for all ISO 8601 time types. It first reads the fields through
     * visit(runtimeNode), the overload Java picks for the declared type AbstractISO8601Time. It
     * then reads an optional reference into the settings constraint table.
     */
    private void visitTimeType(AbstractISO8601Time runtimeNode) throws Exception {
        visit(runtimeNode);
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            if (inputStream.readShort() == TABLE_SETTINGS_CONSTRAINT) {
                runtimeNode.settingsConstraint = settingsConstraintTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }   
    }
    /**
     * Uses the common time layout with nothing added.
     */
    public void visit(ISO8601Time runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
    }
    /**
     * After the common time fields comes one mandatory flag, isDate. TimeOfDay, DateTime and
     * Duration follow the same pattern with their own flag.
     */
    public void visit(Date runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isDate = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }   
    }
    /**
     * Common time fields, then the mandatory isTimeOfDay flag.
     */
    public void visit(TimeOfDay runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isTimeOfDay = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }   
    }
    /**
     * Common time fields, then the mandatory isDateTime flag.
     */
    public void visit(DateTime runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isDateTime = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }   
    }
    /**
     * Interval, StartEnd, StartDuration, DurationEnd and RecInterval add nothing to the common
     * time layout.
     */
    public void visit(Interval runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
    }
    public void visit(StartEnd runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
    }
    /**
     * Common time fields, then the mandatory isDuration flag.
     */
    public void visit(Duration runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
        if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isDuration = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }   
    }
    public void visit(StartDuration runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
    }
    public void visit(DurationEnd runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
    }
    public void visit(RecInterval runtimeNode) throws Exception {
		visitTimeType(runtimeNode);
    }
    /**
     * The settings are an optional run in the settings table. The coding bytes follow as a
     * mandatory array: a short length, then that many bytes. The mixed flag is the last field.
     */
    public void visit(PerEffectiveSettingsConstraint runtimeNode) throws Exception {
		if (inputStream.readByte() == FIELD_MULTIPLE_REF) {
            if (inputStream.readShort() == TABLE_SETTINGS) {
                int rank = inputStream.readInt();
                short size = inputStream.readShort();
                runtimeNode.settings = new Settings[size];
                for (int count = 0; count < size; count++) {
                    runtimeNode.settings[count] = 
						settingsTable[count + rank];
                }
            } else {
                throwDysfunction();
            }
        }
		if (inputStream.readByte() == FIELD_BYTE_ARRAY) {
			runtimeNode.coding = new byte[inputStream.readShort()];
			for (int j = 0; j < runtimeNode.coding.length; j++) {
                    runtimeNode.coding[j] = inputStream.readByte();
                }               
		} else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BOOLEAN) {
            runtimeNode.isMixed = inputStream.readBoolean();
        } else {
            throwDysfunction();
        }   
    }
    /**
     * Three mandatory ints come first: lvalue, rvalue, fractionValue. A mandatory presence byte
     * array follows, then nine single-byte fields in a fixed order, each with its own FIELD_BYTE
     * marker.
     */
    public void visit(Settings runtimeNode) throws Exception {
		if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.lvalue = inputStream.readInt();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.rvalue = inputStream.readInt();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.fractionValue = inputStream.readInt();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE_ARRAY) {
			runtimeNode.presence = new byte[inputStream.readShort()];
			for (int j = 0; j < runtimeNode.presence.length; j++) {
                    runtimeNode.presence[j] = inputStream.readByte();
                }               
		} else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.basic = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.date = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            // year is read unsigned and widened to short, so it ranges from 0 to 255: the byte
            // 0xC8 gives 200 rather than -56. The other byte fields keep the signed range -128 to
            // 127.
            runtimeNode.year = (short)inputStream.readUnsignedByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.time = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.localOrUtc = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.intervalType = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.sePoint = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.recurrence = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.midnight = inputStream.readByte();
        } else {
            throwDysfunction();
        }
    }

    /**
     * century and year are longs; month, week, day and the flags are signed bytes. All are
     * mandatory, in this order.
     */
    public void visit(DateValue runtimeNode) throws Exception {
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.century = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.year = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.month = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.week = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.day = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.fieldFlags = inputStream.readByte();
        } else {
            throwDysfunction();
        }
    }
    /**
     * Mandatory fields in this order: hour, minute, second, the long fraction, fraction digits,
     * hour and minute offsets, flags.
     */
    public void visit(TimeOfDayValue runtimeNode) throws Exception {
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.hour = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.minute = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.second = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.fraction = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.fractionDigits = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.hourdiff = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.mindiff = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.fieldFlags = inputStream.readByte();
        } else {
            throwDysfunction();
        }
    }
    /**
     * A date-time value holds no references. Its date and time parts are new objects read inline,
     * date first, so its body is a DateValue body followed by a TimeOfDayValue body.
     */
    public void visit(DateTimeValue runtimeNode) throws Exception {
		runtimeNode.date = new DateValue();
		visit(runtimeNode.date);
		runtimeNode.time = new TimeOfDayValue();
		visit(runtimeNode.time);
    }
    /**
     * Two inline date-time bodies, start then end, followed by a mandatory long recurrence and a
     * flags byte.
     */
    public void visit(StartEndValue runtimeNode) throws Exception {
		
		runtimeNode.start = new DateTimeValue();
		visit(runtimeNode.start);
		runtimeNode.end = new DateTimeValue();
		visit(runtimeNode.end);
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.recurrence = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.fieldFlags = inputStream.readByte();
        } else {
            throwDysfunction();
        }

    }
    /**
     * Mandatory fields in this order: years, weeks, months, days, hours, minutes, seconds and
     * fraction as longs, then fraction digits, recurrence, flags and accuracy. Weeks come before
     * months.
     */
    public void visit(DurationValue runtimeNode) throws Exception {
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.years = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.weeks = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.months = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.days = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.hours = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.minutes = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.seconds = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.fraction = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.fractionDigits = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_LONG) {
            runtimeNode.recurrence = inputStream.readLong();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.fieldFlags = inputStream.readByte();
        } else {
            throwDysfunction();
        }
		if (inputStream.readByte() == FIELD_BYTE) {
            runtimeNode.accuracy = inputStream.readByte();
        } else {
            throwDysfunction();
        }
    }
    /**
     * An inline date-time body for the start, then an inline duration body.
     */
    public void visit(StartDurationValue runtimeNode) throws Exception {
		runtimeNode.start = new DateTimeValue();
		visit(runtimeNode.start);
		runtimeNode.duration = new DurationValue();
		visit(runtimeNode.duration);
    }
    /**
     * The reverse order of StartDurationValue: the duration body first, then the end date-time
     * body.
     */
    public void visit(DurationEndValue runtimeNode) throws Exception {
		runtimeNode.duration = new DurationValue();
		visit(runtimeNode.duration);
		runtimeNode.end = new DateTimeValue();
		visit(runtimeNode.end);
    }
     
    /**
     * Read as a non-known-multiplier character string; RelativeOidIRI below does the same.
     */
    public void visit(OidIRI runtimeNode) throws Exception {
		visit((NonKnownMultiplierCharacterString)runtimeNode);
    }
    public void visit(RelativeOidIRI runtimeNode) throws Exception {
		visit((NonKnownMultiplierCharacterString)runtimeNode);
    }

	/**
	 * Reads its own marker. If the marker is FIELD_STRING_POOL_REF, three shorts follow: pool
	 * index, offset and count, and the result is charPool[index].substring(offset, offset +
	 * count). With pool string "integerValue", offset 7 and count 5, the result is "Value". Any
	 * other marker gives null after consuming only that byte. Offsets outside the string throw
	 * StringIndexOutOfBoundsException, which the static load wraps.
	 */
	public String readString()
        throws java.lang.Exception {
        short index;
        short offset;
        short count;
        if (inputStream.readByte() == FIELD_STRING_POOL_REF) {
            index = inputStream.readShort();
            offset = inputStream.readShort();
            count = inputStream.readShort();
            // offset + count is computed in int arithmetic, so the end index cannot wrap around as
            // a short would.
            return charPool[index].substring(offset, (offset + count));
        } else {
            return null;
        }
    }

    /**
     * Unlike readString, this reads no marker; the caller must already have matched
     * FIELD_INT_STRING_POOL_REF. The pool index, offset and count that follow select a slice
     * through IntString.substring.
     */
    public IntString readIntString()
            throws java.lang.Exception{
        short index;
        short offset;
        short count;
        index = inputStream.readShort();
        offset = inputStream.readShort();
        count = inputStream.readShort();
        IntString result = intPool[index].substring(offset, (offset + count));
        return result;
    }

    /**
     * Reads no marker: the caller checks FIELD_SHORT_STRING_POOL_REF first. The result is the
     * slice that ShortString.substring returns for the pool entry, offset and count read here.
     */
    public ShortString readShortString()
            throws java.lang.Exception {
        ShortString result = new ShortString();
        short index;
        short offset;
        short count;
        index = inputStream.readShort();
        offset = inputStream.readShort();
        count = inputStream.readShort();
        result = shortPool[index].substring(offset, (offset + count));
        return result;
    }
    
    /**
     * Reads no marker: the caller checks FIELD_BYTE_STRING_POOL_REF first. The result is the slice
     * that ByteString.substring returns for the pool entry, offset and count read here.
     */
    public ByteString readByteString()
            throws java.lang.Exception {
        ByteString result = new ByteString();
        short index;
        short offset;
        short count;
        index = inputStream.readShort();
        offset = inputStream.readShort();
        count = inputStream.readShort();
        result = bytePool[index].substring(offset, (offset + count));
        return result;
    }

	/**
	 * Resolves a type reference after its FIELD_SINGLE_REF marker: a table id (the nature) and an
	 * int index into that table. Nature TABLE_CHOICE with rank 4 returns choiceTable[4], whether
	 * or not that entry has been filled yet. Value tables, MinMax and other ids that are not type
	 * tables reach the default and stop the load.
	 */
	public Type readType() throws java.lang.Exception {
        short nature;
        int rank;
        nature = inputStream.readShort();
        rank = inputStream.readInt();
        switch (nature) {
            case TABLE_NULL:
                return nullTable[rank];
            case TABLE_BOOLEAN:
                return booleanTable[rank];
            case TABLE_OBJECT_IDENTIFIER:
                return objectIdentifierTable[rank];
            case TABLE_INT_INTEGER:
                return intIntegerTable[rank];
            case TABLE_LONG_INTEGER:
                return longIntegerTable[rank];
            case TABLE_HUGE_INTEGER:
                return hugeIntegerTable[rank];
        	case TABLE_BIT_STRING:
            	return bitStringTable[rank];
            case TABLE_ENUMERATED:
                return enumeratedTable[rank];
            case TABLE_CONTAINING_BIT_STRING:
                return ContainingBitStringTable[rank];
            case TABLE_OCTET_STRING:
                return octetStringTable[rank];
            case TABLE_CONTAINING_OCTET_STRING:
                return ContainingOctetStringTable[rank];
            case TABLE_TIME:
                return timeTable[rank];
            case TABLE_NON_KNOWN_MULTIPLIER_CHARACTER_STRING:
                return nonKnownMultiplierCharacterStringTable[rank];
            case TABLE_KNOWN_MULTIPLIER_CHARACTER_STRING:
                return knownMultiplierCharacterStringTable[rank];
            case TABLE_CHOICE:
                return choiceTable[rank];
            case TABLE_SEQUENCE_OF:
                return sequenceOfTable[rank];
            case TABLE_SET_OF:
                return setOfTable[rank];
            case TABLE_SEQUENCE:
                return sequenceTable[rank];
            case TABLE_SET:
                return setTable[rank];
            case TABLE_OPEN_TYPE_FIELD_TYPE:
                return openTypeFieldTypeTable[rank];
            case TABLE_REAL:
                return realTable[rank];
            case TABLE_EXTERNAL:
                return externalTable[rank];
            case TABLE_EMBEDDED_PDV:
                return embeddedPdvTable[rank];
            case TABLE_UNRESTRICTED_CHARACTER_STRING:
                return unrestrictedCharacterStringTable[rank];
            case TABLE_INSTANCE_OF:
                return instanceOfTable[rank];
            case TABLE_DATE:
                return dateTable[rank];
            case TABLE_TIME_OF_DAY:
                return timeOfDayTable[rank];
            case TABLE_DATE_TIME:
                return dateTimeTable[rank];
            case TABLE_INTERVAL:
                return intervalTable[rank];
            case TABLE_START_END:
                return startEndTable[rank];
            case TABLE_DURATION:
                return durationTable[rank];
            case TABLE_START_DURATION:
                return startDurationTable[rank];
            case TABLE_DURATION_END:
                return durationEndTable[rank];
            case TABLE_REC_INTERVAL:
                return recIntervalTable[rank];
            case TABLE_ISO8601TIME:
                return ISO8601TimeTable[rank];
            case TABLE_OID_IRI:
                return oidIriTable[rank];
            case TABLE_RELATIVE_OID_IRI:
                return relativeOidIriTable[rank];
            default: 
			    throwDysfunction();           	
        }
        return null;
}

    /**
     * Resolves a value reference the same way as readType: a table id, then an int index. Every
     * value table in this class is accepted, including the date and time value tables. Any other
     * id stops the load.
     */
    public Value readValue() throws java.lang.Exception {
        short nature;
        int rank;
        nature = inputStream.readShort();
        rank = inputStream.readInt();
        switch (nature) {
            case TABLE_NULL_VALUE:
                return nullValueTable[rank];
            case TABLE_BOOLEAN_VALUE:
                return booleanValueTable[rank];
            case TABLE_INT_INTEGER_VALUE:
                return intIntegerValueTable[rank];
            case TABLE_LONG_INTEGER_VALUE:
                return longIntegerValueTable[rank];
            case TABLE_HUGE_INTEGER_VALUE:
                return hugeIntegerValueTable[rank];
            case TABLE_BIT_STRING_VALUE:
                return bitStringValueTable[rank];
            case TABLE_OCTET_STRING_VALUE:
                return octetStringValueTable[rank];
            case TABLE_OBJECT_IDENTIFIER_VALUE:
                return objectIdentifierValueTable[rank];
            case TABLE_TIME_VALUE:
                return timeValueTable[rank];
            case TABLE_UNICODE_STRING_VALUE:
                return unicodeStringValueTable[rank];
            case TABLE_NON_UNICODE_STRING_VALUE:
                return nonUnicodeStringValueTable[rank];
            case TABLE_CHOICE_VALUE:
                return choiceValueTable[rank];
            case TABLE_SET_SEQ_VALUE:
                return setSeqValueTable[rank];
            case TABLE_SET_SEQ_OF_VALUE:
                return setSeqOfValueTable[rank];
            case TABLE_REAL_VALUE:
                return realValueTable[rank];
            case TABLE_OPEN_TYPE_FIELD_VALUE:
                return openTypeFieldValueTable[rank];
            case TABLE_DATE_VALUE:
                return dateValueTable[rank];
            case TABLE_TIME_OF_DAY_VALUE:
                return timeOfDayValueTable[rank];
            case TABLE_DATE_TIME_VALUE:
                return dateTimeValueTable[rank];
            case TABLE_START_END_VALUE:
                return startEndValueTable[rank];
            case TABLE_DURATION_VALUE:
                return durationValueTable[rank];
            case TABLE_START_DURATION_VALUE:
                return startDurationValueTable[rank];
            case TABLE_DURATION_END_VALUE:
                return durationEndValueTable[rank];
            default: 
				throwDysfunction();           	
        }
        return null;
	}
        
    /**
     * Used by SetSeqOfValue, where one nature read up front applies to a whole run and only the
     * index changes. Only the value tables up to TABLE_OPEN_TYPE_FIELD_VALUE are listed; the date
     * and time value tables reach the default.
     */
    public Value readValue(short nature, int rank) throws java.lang.Exception {
        switch (nature) {
            case TABLE_NULL_VALUE:
                return nullValueTable[rank];
            case TABLE_BOOLEAN_VALUE:
                return booleanValueTable[rank];
            case TABLE_INT_INTEGER_VALUE:
                return intIntegerValueTable[rank];
            case TABLE_LONG_INTEGER_VALUE:
                return longIntegerValueTable[rank];
            case TABLE_HUGE_INTEGER_VALUE:
                return hugeIntegerValueTable[rank];
            case TABLE_BIT_STRING_VALUE:
                return bitStringValueTable[rank];
            case TABLE_OCTET_STRING_VALUE:
                return octetStringValueTable[rank];
            case TABLE_OBJECT_IDENTIFIER_VALUE:
                return objectIdentifierValueTable[rank];
            case TABLE_TIME_VALUE:
                return timeValueTable[rank];
            case TABLE_UNICODE_STRING_VALUE:
                return unicodeStringValueTable[rank];
            case TABLE_NON_UNICODE_STRING_VALUE:
                return nonUnicodeStringValueTable[rank];
            case TABLE_CHOICE_VALUE:
                return choiceValueTable[rank];
            case TABLE_SET_SEQ_VALUE:
                return setSeqValueTable[rank];
            case TABLE_SET_SEQ_OF_VALUE:
                return setSeqOfValueTable[rank];
            case TABLE_REAL_VALUE:
                return realValueTable[rank];
            case TABLE_OPEN_TYPE_FIELD_VALUE:
                return openTypeFieldValueTable[rank];
            default:
				throwDysfunction();           	
        }
        return null;
	}
    
    /**
     * Reads the table id first and the index only for a matching case. Only the seven XER subtype
     * tables are accepted; TABLE_XER_TYPE_EFFECTIVE and any other id reach the default and stop
     * the load.
     */
    private XerTypeEffective readXerEffective() throws java.lang.Exception {
        switch (inputStream.readShort()) {
            case TABLE_XER_TEXT_EFFECTIVE:
                return XerTextEffectiveTable[inputStream.readInt()];
            case TABLE_XER_OCTET_STRING_EFFECTIVE:
                return XerOctetStringEffectiveTable[inputStream.readInt()];
            case TABLE_XER_REAL_EFFECTIVE:
                return XerRealEffectiveTable[inputStream.readInt()];
            case TABLE_XER_CHOICE_EFFECTIVE:
                return XerChoiceEffectiveTable[inputStream.readInt()];
            case TABLE_XER_CHAR_STRING_EFFECTIVE:
                return XerCharStringEffectiveTable[inputStream.readInt()];
            case TABLE_XER_SEQUENCE_EFFECTIVE:
                return XerSequenceEffectiveTable[inputStream.readInt()];
            case TABLE_XER_SEQUENCE_OF_EFFECTIVE:
                return XerSequenceOfEffectiveTable[inputStream.readInt()];
            default: throwDysfunction();
        }
        return null;
    }

    /**
     * The type assignment reference is optional. Two mandatory flags follow, in this order:
     * isExerAmbigious, then isXerAmbigious.
     */
    public void visit(ListPDU runtimeNode)
    throws java.lang.Exception {
        if (inputStream.readByte() == FIELD_SINGLE_REF) {
            short i=inputStream.readShort();
            if (i ==TABLE_TYPE_ASSIGNMENT) {
                runtimeNode.typeAssignment = typeAssignmentTable[inputStream.readInt()];
            } else {
                throwDysfunction();
            }
        }
        
        if (inputStream .readByte()==FIELD_BOOLEAN){
            runtimeNode.isExerAmbigious=inputStream.readBoolean();
        } else {
            throwDysfunction();
        }
        
        if (inputStream .readByte()==FIELD_BOOLEAN){
            runtimeNode.isXerAmbigious=inputStream.readBoolean();
        } else {
            throwDysfunction();
        }

    }

	/**
	 * Called after its FIELD_SINGLE_REF marker has been consumed. It reads the table id and, only
	 * for TABLE_MIN_MAX, the index; for any other id it returns null and reads nothing more.
	 */
	private MinMax readMinMax() throws java.lang.Exception {
		if (inputStream.readShort() == TABLE_MIN_MAX) {
			return minMaxTable[inputStream.readInt()];
		}
		return null;
	}
	
	/**
	 * Eight mandatory ints, read as min then max for BER, DER, PER and UPER, in that order.
	 */
	public void visit(MinMax runtimeNode) throws java.lang.Exception{
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.minBer =inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.maxBer =inputStream.readInt();
        } else {
            throwDysfunction();
        }

        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.minDer =inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.maxDer =inputStream.readInt();
        } else {
            throwDysfunction();
        }        
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.minPer =inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.maxPer =inputStream.readInt();
        } else {
            throwDysfunction();
        }        
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.minUper =inputStream.readInt();
        } else {
            throwDysfunction();
        }
        if (inputStream.readByte() == FIELD_INT) {
            runtimeNode.maxUper =inputStream.readInt();
        } else {
            throwDysfunction();
        }  
	}
}
