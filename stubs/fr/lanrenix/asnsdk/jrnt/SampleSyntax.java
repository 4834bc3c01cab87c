/*
 * STAND-IN for the output of the ASN.1 compiler, which is not part of this project: the compiler
 * writes an abstract-syntax stream that jrnt.Loader reads behind its licence check. This class
 * builds in memory, with the same jrnt nodes, the abstract syntax that the compiler would give
 * for the sample module below; its value classes are in the package sample.
 *
 * Sample DEFINITIONS AUTOMATIC TAGS ::= BEGIN
 *   Record ::= SEQUENCE {
 *     id INTEGER (0..255), count INTEGER, flag BOOLEAN,
 *     colour ENUMERATED { red, green, blue }, ratio REAL, bits BIT STRING,
 *     data OCTET STRING, nothing NULL, oid OBJECT IDENTIFIER, name VisibleString,
 *     day DATE, note VisibleString OPTIONAL, level INTEGER DEFAULT 3,
 *     attrs SET { a INTEGER, b BOOLEAN },
 *     pick CHOICE { num INTEGER, text VisibleString },
 *     list SEQUENCE OF INTEGER, tags SET OF INTEGER }
 *   -- the components that EXER supports (it refuses NULL, SET, SET OF, BIT STRING, OID...)
 *   Item ::= [APPLICATION 1] SEQUENCE {
 *     id INTEGER (0..255), flag BOOLEAN, colour ENUMERATED { red, green, blue }, ratio REAL,
 *     data OCTET STRING, name VisibleString, level INTEGER DEFAULT 3,
 *     pick CHOICE { num INTEGER, text VisibleString } }
 *   -- an INTEGER held in a HugeIntegerValue
 *   Big ::= INTEGER
 * END
 *
 * -- the inputs of the comparator, checker and time rules, built by buildExtra
 * Extra DEFINITIONS AUTOMATIC TAGS ::= BEGIN
 *   IMPORTS Record FROM Sample;
 *   Records ::= SET OF Record
 *   Shade ::= ENUMERATED { light, dark, ..., pale }
 *   Size ::= [1] INTEGER (0..18446744073709551616)
 *   Stamp ::= GeneralizedTime
 *   Moment ::= UTCTime
 * END
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IType;

/** Builds the abstract syntaxes of the sample module and of the module Extra. */
public class SampleSyntax {

	/** type index of Record */
	public static final int RECORD = 0;
	/** type index of Item */
	public static final int ITEM = 1;
	/** type index of Big */
	public static final int BIG = 2;
	/** type index of Records in Extra */
	public static final int RECORDS = 0;
	/** type index of Shade in Extra */
	public static final int SHADE = 1;
	/** type index of Size in Extra */
	public static final int SIZE = 2;
	/** type index of Stamp in Extra */
	public static final int STAMP = 3;
	/** type index of Moment in Extra */
	public static final int MOMENT = 4;

	private static final int UNBOUNDED = Integer.MAX_VALUE;

	/** @return the abstract syntax of the sample module, with every rule available */
	public static AbstractSyntax build() {
		AbstractSyntax as = newSyntax();

		/* shared component types */
		IntInteger id = intType(0, 255, false, 4, 0, 3, 8);
		IntInteger anyInt = intType(Integer.MIN_VALUE, UNBOUNDED, false, 0, 0, 0, 0);
		JrntBoolean bool = new JrntBoolean();
		Enumerated colour = new Enumerated();
		colour.hasCanonicalRoot = true;
		colour.root = new NamedEnumerated[] { new NamedEnumerated("red", 0), new NamedEnumerated("green", 1),
				new NamedEnumerated("blue", 2) };
		colour.extensions = new NamedEnumerated[0];
		colour.perNumber = new PerSmallEffectiveNumberConstraint(0, 2, false, 3, 2, 3, 2);
		Real real = new Real();
		BitString bits = new BitString();
		bits.perLength = unboundedSize();
		OctetString octets = new OctetString();
		octets.perLength = unboundedSize();
		Null nul = new Null();
		ObjectIdentifier oid = new ObjectIdentifier();
		KnownMultiplierCharacterString visible = visibleString();
		Date date = new Date();
		date.isDate = true;
		date.settingsConstraint = new PerEffectiveSettingsConstraint();
		Settings ymd = new Settings();
		ymd.basic = 1;   // Basic=Date
		ymd.date = 0x16; // Date=YMD
		ymd.year = 0x20; // Year=Basic
		date.settingsConstraint.settings = new Settings[] { ymd };
		date.settingsConstraint.coding = new byte[] { 7 };
		date.settingsConstraint.isMixed = false;

		Set attrs = new Set();
		fillSequence(attrs, new SetSeqNamedType[] {
				component(0, "a", "INTEGER", anyInt, 0x80, new XerTextEffective()),
				component(1, "b", "BOOLEAN", bool, 0x81, new XerTextEffective()) });
		attrs.canonicalOrder = attrs.staticCanonicalOrder = attrs.defaultCanonicalOrder =
				new ShortString(0, 2, new short[] { 0, 1 });
		attrs.mandatoryMask = new ByteString(new byte[] { (byte) 0xC0 });
		attrs.xerTagMap = new XerTagMap[] { xerMap(0, "a"), xerMap(1, "b") };
		attrs.berTagMap = new BerTagMap[] { berMap(0, 0x80), berMap(1, 0x81) };

		Choice pick = new Choice();
		pick.rootCount = 2;
		pick.perCanonicalOrder = new ShortString(0, 2, new short[] { 0, 1 });
		pick.namedType = new ChoiceNamedType[] {
				alternative(0, "num", "INTEGER", anyInt, 0x80, new XerTextEffective()),
				alternative(1, "text", "VisibleString", visible, 0x81, new XerCharStringEffective()) };
		pick.xerTagMap = new XerTagMap[] { xerMap(0, "num"), xerMap(1, "text") };
		pick.berTagMap = new BerTagMap[] { berMap(0, 0x80), berMap(1, 0x81) };
		pick.perNumber = new PerSmallEffectiveNumberConstraint(0, 1, false, 3, 1, 3, 1);
		XerChoiceEffective pickEffective = new XerChoiceEffective();

		SequenceOf list = sequenceOf(new SequenceOf(), anyInt, "INTEGER", 0x02, new XerTextEffective());
		SetOf tags = (SetOf) sequenceOf(new SetOf(), anyInt, "INTEGER", 0x02, new XerTextEffective());

		/* Record */
		Sequence record = new Sequence();
		SetSeqNamedType note = component(11, "note", "VisibleString", visible, 0x8B, new XerCharStringEffective());
		note.isMandatory = false;
		note.perOptionalityNumber = 0;
		SetSeqNamedType level = component(12, "level", "INTEGER", anyInt, 0x8C, new XerTextEffective());
		level.isMandatory = false;
		level.perOptionalityNumber = 1;
		level.defaultValue = intValue(3);
		SetSeqNamedType pickComponent = component(14, "pick", "CHOICE", pick, 0x8E, pickEffective);
		pickComponent.berTag = new BerTag[] { tag(0x8E), tag() };
		fillSequence(record, new SetSeqNamedType[] {
				component(0, "id", "INTEGER", id, 0x80, new XerTextEffective()),
				component(1, "count", "INTEGER", anyInt, 0x81, new XerTextEffective()),
				component(2, "flag", "BOOLEAN", bool, 0x82, new XerTextEffective()),
				component(3, "colour", "ENUMERATED", colour, 0x83, enumerationEffective(colour)),
				component(4, "ratio", "REAL", real, 0x84, new XerRealEffective()),
				component(5, "bits", "BIT STRING", bits, 0x85, new XerTypeEffective()),
				component(6, "data", "OCTET STRING", octets, 0x86, new XerOctetStringEffective()),
				component(7, "nothing", "NULL", nul, 0x87, new XerTypeEffective()),
				component(8, "oid", "OBJECT IDENTIFIER", oid, 0x88, new XerTypeEffective()),
				component(9, "name", "VisibleString", visible, 0x89, new XerCharStringEffective()),
				component(10, "day", "DATE", date, 0x8A, new XerTypeEffective()),
				note, level,
				component(13, "attrs", "SET", attrs, 0x8D, new XerSequenceEffective()),
				pickComponent,
				component(15, "list", "SEQUENCE OF", list, 0x8F, new XerSequenceOfEffective()),
				component(16, "tags", "SET OF", tags, 0x90, new XerSequenceOfEffective()) });

		/* Item: the same component types, in other positions and tags */
		Sequence item = new Sequence();
		SetSeqNamedType itemLevel = component(6, "level", "INTEGER", anyInt, 0x86, new XerTextEffective());
		itemLevel.isMandatory = false;
		itemLevel.perOptionalityNumber = 0;
		itemLevel.defaultValue = intValue(3);
		SetSeqNamedType itemPick = component(7, "pick", "CHOICE", pick, 0x87, pickEffective);
		itemPick.berTag = new BerTag[] { tag(0x87), tag() };
		fillSequence(item, new SetSeqNamedType[] {
				component(0, "id", "INTEGER", id, 0x80, new XerTextEffective()),
				component(1, "flag", "BOOLEAN", bool, 0x81, new XerTextEffective()),
				component(2, "colour", "ENUMERATED", colour, 0x82, enumerationEffective(colour)),
				component(3, "ratio", "REAL", real, 0x83, new XerRealEffective()),
				component(4, "data", "OCTET STRING", octets, 0x84, new XerOctetStringEffective()),
				component(5, "name", "VisibleString", visible, 0x85, new XerCharStringEffective()),
				itemLevel, itemPick });

		HugeInteger big = new HugeInteger();
		big.perNumber = new PerLargeEffectiveNumberConstraint();
		// unconstrained: both bounds unset, coding 0 in PER and UPER
		big.perNumber.lb = new HugeIntegerValue();
		big.perNumber.ub = new HugeIntegerValue();

		as.typeAssignment = new TypeAssignment[] {
				assignment(RECORD, "Record", record, 0x10, new XerSequenceEffective()),
				assignment(ITEM, "Item", item, 0x41, new XerSequenceEffective()),
				assignment(BIG, "Big", big, 0x02, new XerTextEffective()) };
		return withPdus(as);
	}

	/** @return the abstract syntax of the module Extra, whose Records holds the sample's Record */
	public static AbstractSyntax buildExtra() {
		AbstractSyntax as = newSyntax();
		Type record = build().typeAssignment[RECORD].type;
		SetOf records = (SetOf) sequenceOf(new SetOf(), record, "Record", 0x30, new XerSequenceEffective());
		Enumerated shade = new Enumerated();
		shade.hasCanonicalRoot = true;
		shade.isExtensible = true;
		shade.root = new NamedEnumerated[] { new NamedEnumerated("light", 0), new NamedEnumerated("dark", 1) };
		shade.extensions = new NamedEnumerated[] { new NamedEnumerated("pale", 2) };
		shade.perNumber = new PerSmallEffectiveNumberConstraint(0, 1, true, 3, 1, 3, 1);
		HugeInteger size = new HugeInteger();
		size.perNumber = new PerLargeEffectiveNumberConstraint();
		size.perNumber.lb = hugeValue(new byte[] { 0 });
		size.perNumber.ub = hugeValue(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 }); // 2^64
		Time stamp = new Time();
		stamp.stringType = IType.NATURE_GENERALIZED_TIME;
		Time moment = new Time();
		moment.stringType = IType.NATURE_UTC_TIME;

		as.typeAssignment = new TypeAssignment[] {
				assignment(RECORDS, "Records", records, 0x31, new XerSequenceOfEffective()),
				assignment(SHADE, "Shade", shade, 0x0A, enumerationEffective(shade)),
				assignment(SIZE, "Size", size, 0x81, new XerTextEffective()),
				assignment(STAMP, "Stamp", stamp, 0x18, new XerTypeEffective()),
				assignment(MOMENT, "Moment", moment, 0x17, new XerTypeEffective()) };
		return withPdus(as);
	}

	private static AbstractSyntax newSyntax() {
		AbstractSyntax as = new AbstractSyntax();
		as.isBerAvailable = as.isDerAvailable = as.isPerAvailable = as.isUperAvailable = true;
		as.isXerAvailable = as.isCxerAvailable = as.isExerAvailable = true;
		as.trace = Loader.XER_TRACE;
		as.checkConstraint = Loader.TABLE_CCHK;
		as.javaPackagePrefix = "sample.";
		return as;
	}

	/** @return the abstract syntax with each of its type assignments as a PDU */
	private static AbstractSyntax withPdus(AbstractSyntax as) {
		int count = as.typeAssignment.length;
		as.listPDU = new ListPDU[count];
		as.xerTagTypeAssMap = new XerTagTypeAssMap[count];
		as.berTagTypeAssMap = new BerTagTypeAssMap[count];
		for (int i = 0; i < count; i++) {
			TypeAssignment ta = as.typeAssignment[i];
			as.listPDU[i] = new ListPDU();
			as.listPDU[i].typeAssignment = ta;
			as.xerTagTypeAssMap[i] = new XerTagTypeAssMap();
			as.xerTagTypeAssMap[i].xerTag = ta.xerTag;
			as.xerTagTypeAssMap[i].typeAssignment = ta;
			as.berTagTypeAssMap[i] = new BerTagTypeAssMap();
			as.berTagTypeAssMap[i].berTag = ta.berTag[0];
			as.berTagTypeAssMap[i].typeAssignment = ta;
		}
		as.exerTagTypeAssMap = as.xerTagTypeAssMap;
		as.nsTableEntry = new XerNamespace[0];
		return as;
	}

	private static BerTag tag(int value) {
		BerTag tag = tag();
		tag.value = new ByteString(new byte[] { (byte) value });
		return tag;
	}

	/** @return the empty tag that ends the tags of an untagged CHOICE */
	private static BerTag tag() {
		BerTag tag = new BerTag();
		tag.value = new ByteString();
		return tag;
	}

	private static IntInteger intType(int lb, int ub, boolean ext, int per, int perParam, int uper, int uperParam) {
		IntInteger type = new IntInteger();
		type.perNumber = new PerSmallEffectiveNumberConstraint(lb, ub, ext, per, perParam, uper, uperParam);
		return type;
	}

	private static XerTextEffective enumerationEffective(Enumerated type) {
		XerTextEffective effective = new XerTextEffective();
		effective.newNames = new XerTag[type.root.length];
		for (int i = 0; i < type.root.length; i++)
			effective.newNames[i] = type.root[i].xerTag;
		return effective;
	}

	private static IntIntegerValue intValue(int value) {
		IntIntegerValue result = new IntIntegerValue();
		result.value = value;
		return result;
	}

	private static HugeIntegerValue hugeValue(byte[] value) {
		HugeIntegerValue result = new HugeIntegerValue();
		result.value = new ByteString(value);
		return result;
	}

	private static PerSmallEffectiveNumberConstraint unboundedSize() {
		return new PerSmallEffectiveNumberConstraint(0, UNBOUNDED, false, 0, 0, 0, 0);
	}

	private static KnownMultiplierCharacterString visibleString() {
		KnownMultiplierCharacterString type = new KnownMultiplierCharacterString();
		type.stringType = IType.NATURE_VISIBLE_STRING;
		type.perLength = unboundedSize();
		type.perAlphabet = new PerEffectiveKnownMultiplierCharacterStringConstraint();
		type.perAlphabet.numberOfBitsPer = 8;
		type.perAlphabet.numberOfBitsUper = 7;
		PerAlphabetInterval chars = new PerAlphabetInterval();
		chars.vlb = 32;
		chars.vub = 126;
		type.perAlphabet.interval = new PerAlphabetInterval[] { chars };
		return type;
	}

	private static SequenceOf sequenceOf(SequenceOf type, Type element, String name, int tag,
			XerTypeEffective effective) {
		type.xerCase = SequenceOf.CASE_DELIMITED_ITEM_LIST;
		type.perLength = unboundedSize();
		type.namedType = new SetSeqOfNamedType();
		fillNamed(type.namedType, 0, name, name, element, tag, effective);
		type.namedType.javaName = null;
		type.namedType.javaTypeName = null;
		return type;
	}

	private static void fillNamed(NamedType namedType, int number, String name, String typeName, Type type,
			int tag, XerTypeEffective effective) {
		namedType.fieldNumber = (short) number;
		namedType.asnName = name;
		namedType.javaName = name;
		namedType.xerTag = new XerTag(name);
		namedType.berTag = new BerTag[] { tag(tag) };
		namedType.asnTypeName = typeName;
		namedType.type = type;
		effective.newName = namedType.xerTag;
		namedType.xerEffective = effective;
	}

	private static SetSeqNamedType component(int number, String name, String typeName, Type type, int tag,
			XerTypeEffective effective) {
		SetSeqNamedType component = new SetSeqNamedType();
		fillNamed(component, number, name, typeName, type, tag, effective);
		component.isMandatory = true;
		component.perOptionalityNumber = -1;
		component.atNotationId = -1;
		component.allowedBerTag = new BerTag[] { tag(tag) };
		return component;
	}

	private static ChoiceNamedType alternative(int number, String name, String typeName, Type type, int tag,
			XerTypeEffective effective) {
		ChoiceNamedType alternative = new ChoiceNamedType();
		fillNamed(alternative, number, name, typeName, type, tag, effective);
		alternative.perChoiceNumber = (short) number;
		return alternative;
	}

	private static void fillSequence(Sequence sequence, SetSeqNamedType[] root) {
		sequence.root = root;
		sequence.root1Count = (short) root.length;
		sequence.extensions = new SetSeqExtensionAddition[0];
		sequence.perCoding = new PerSetSeqCoding();
		for (int i = 0; i < root.length; i++) {
			if (root[i].isMandatory)
				sequence.perCoding.mandatoryCount++;
			else
				sequence.perCoding.optionalCount++;
			if (root[i].defaultValue != null)
				sequence.perCoding.defaultCount++;
		}
	}

	private static XerTagMap xerMap(int number, String name) {
		XerTagMap map = new XerTagMap();
		map.fieldNumber = (short) number;
		map.xerTag = new XerTag(name);
		return map;
	}

	private static BerTagMap berMap(int number, int tag) {
		BerTagMap map = new BerTagMap();
		map.fieldNumber = (short) number;
		map.berTag = tag(tag);
		return map;
	}

	private static TypeAssignment assignment(int index, String name, Type type, int tag, XerTypeEffective effective) {
		TypeAssignment ta = new TypeAssignment();
		ta.asnName = name;
		ta.javaName = name;
		ta.xerTag = new XerTag(name);
		ta.berTag = new BerTag[] { tag(tag) };
		ta.type = type;
		ta.typeIndex = index;
		effective.newName = ta.xerTag;
		ta.encodingInstruction = effective;
		return ta;
	}
}
