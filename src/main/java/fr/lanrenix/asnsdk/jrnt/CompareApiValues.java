/*
 * Compares two ASN.1 API values against one type assignment by walking the runtime type tree as a
 * visitor. The fields value1 and value2 act as a shared cursor: each visit method reads them,
 * swaps in child values before recursing and restores the parents afterwards. The static isEqual
 * entry point looks up the type assignment, runs the walk and returns whether any difference was
 * recorded. Every difference goes through differenceFound, which either unwinds the walk with an
 * internal exception when no diff handler is given, or passes a difference code and the current
 * Location path to the handler. SET OF comparisons switch to a search mode in which differences
 * only clear a flag instead of being reported.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.IRealValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueDiffHandler;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Most visit methods first call sameNature, so the casts of value1 and value2 that follow only run
 * when both values report the nature the runtime node expects.
 */
public class CompareApiValues extends RuntimeVisitor {

	/**
	 * Thrown only by differenceFound when there is no diff handler, to abandon the rest of the
	 * traversal at the first difference; isEqual catches and discards it, so it never reaches
	 * isEqual's caller.
	 */
	private static class EndException extends Asn1ValueException {
		private final CompareApiValues owner;

		private EndException(CompareApiValues owner, String msg) {
			super(msg);
			this.owner = owner;
		}
	}

	/////////////////////////////////////////////
	//
	// variables

	public boolean sameValues = true;
	/**
	 * The pair currently being compared; constructed-type methods overwrite these with child
	 * values and must put the parent values back before returning, because the caller keeps
	 * reading these same fields.
	 */
	private IValue value1, value2;
	private Context context;
	/**
	 * Path stack describing where in the value tree the current comparison sits; its contents are
	 * what the diff handler receives with each difference.
	 */
	private Location location;
	/**
	 * When null, the first difference ends the whole comparison; otherwise every difference is
	 * reported and the walk continues.
	 */
	private IValueDiffHandler diffHandler;
	/**
	 * True only while SetOf is trying candidate element pairs; differences then just clear
	 * valueFound and are neither counted nor reported.
	 */
	private boolean searchMode = false;
	/**
	 * Set to true by SetOf before each trial comparison and cleared by differenceFound in search
	 * mode, so after the trial it says whether the two elements matched.
	 */
	private boolean valueFound;

	/////////////////////////////////////////////
	//
	// Location handling

	class Location {
		/**
		 * Number of path entries in use; after every down() it stays strictly below path.length,
		 * so path[level] can always be written.
		 */
		private int level;
		/**
		 * Starts with room for 10 levels and grows by 10 whenever the depth reaches the current
		 * length.
		 */
		private int path[] = new int[10];

		Location() {
			level = 0;
		}

		/**
		 * Growth happens as soon as level reaches the array length: at level 9 a call makes level
		 * 10, the array is copied into a 20-entry one, and path[10] becomes writable for a later
		 * down(index).
		 */
		void down() {
			level++;
			if (level >= path.length) {
				int newpath[] = new int[path.length + 10];
				for (int i = 0; i < path.length; i++) {
					newpath[i] = path[i];
				}
				path = newpath;
			}
		}

		/**
		 * Writes the index at the new innermost slot before descending, so a caller can open a
		 * level whose component is already known, as choices and decoded open types do with 0.
		 */
		void down(int index) {
			path[level] = index;
			down();
		}

		/**
		 * No bounds check; each up() must match an earlier down(), or later set() calls write to
		 * the wrong level or to index -1.
		 */
		void up() {
			level--;
		}

		/**
		 * Replaces the innermost component without changing depth, which lets a loop reuse one
		 * level for successive fields or elements; it needs level of at least 1.
		 */
		void set(int index) {
			path[level - 1] = index;
		}

		/**
		 * Returns a fresh array of exactly level entries, so the handler gets a snapshot that
		 * later set() and down() calls do not alter.
		 */
		int[] get() {
			int[] locationPath = new int[level];
			for (int i = 0; i < level; i++) {
				locationPath[i] = path[i];
			}
			return locationPath;
		}
	}

	/////////////////////////////////////////////
	//
	// constructors

	public CompareApiValues(Context context, IValue v1, IValue v2,
			IValueDiffHandler h) {
		// The visitor base class gets the same context; this class keeps its own copy for the
		// value accessor calls.
		super(context);
		this.context = context;
		this.value1 = v1;
		this.value2 = v2;
		this.diffHandler = h;
		// down(0) makes every reported path start with a 0 component for the root value, then
		// comparisons append one component per nesting level.
		this.location = new Location();
		this.location.down(0);
	}

	/**
	 * typeIdx selects the type assignment in the context's abstract syntax that both values are
	 * instances of; the result is true only if no difference was reported during the walk.
	 */
	public static boolean isEqual(Context context, int typeIdx, IValue v1,
			IValue v2, IValueDiffHandler h) throws Exception {
		AbstractSyntax abstractSyntax = (AbstractSyntax) context
				.getAbstractSyntax();
		TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIdx);
		CompareApiValues compare = new CompareApiValues(context, v1, v2, h);
		try {
			// Starts the walk; visit(TypeAssignment) forwards to the assigned type with the
			// original value pair still in the cursor fields.
			typeAss.accept(compare);
		} catch (EndException stop) {
		} catch (Exception E) {
			// Any other failure, such as the internal error thrown for an unknown time type, is
			// handed to handleException, and the method still returns whatever sameValues held at
			// that point.
			handleException(context, E);
		}
		return compare.sameValues;
	}

	/////////////////////////////////////////////
	//
	// difference management

	private void differenceFound(short differenceType) throws Exception {
		// In search mode a mismatch only marks the current trial as failed, so SetOf can try
		// another pairing without polluting sameValues or the handler.
		if (searchMode) {
			valueFound = false;
		} else {
			sameValues = false;
			// Without a handler the exception unwinds every pending visit at once; with one, the
			// code and a copy of the current path are passed on and comparison resumes.
			if (diffHandler == null) {
				throw new EndException(this, "different values");
			} else {
				diffHandler.processApiValueDiff(differenceType, location.get());
			}
		}
	}

	/**
	 * Called when at least one side of an optional component is null; code 2 means only the first
	 * value has it, code 3 only the second, and both null counts as equal, so nothing is reported.
	 */
	private void missingField() throws Exception {
		if ((value1 != null) && (value2 == null))
			differenceFound((short) 2);
		else if ((value1 == null) && (value2 != null))
			differenceFound((short) 3);
	}

	/**
	 * Returns true only when both values are non-null and report the expected nature. Otherwise it
	 * reports code 5 when only value1 qualifies, code 4 when only value2 does, and code 6 when
	 * neither does, then returns false so the caller skips its typed comparison.
	 */
	private boolean sameNature(short nature) throws Exception {
		boolean same = true;
		if ((value1 != null) && value1.asnIsNature(nature)) {
			if ((value2 != null) && value2.asnIsNature(nature))
				return true;
			else
				differenceFound((short) 5);
		} else {
			if ((value2 != null) && value2.asnIsNature(nature)) {
				// value1 missing or of another nature
				differenceFound((short) 4);
			} else {
				// neither value has the expected nature
				differenceFound((short) 6);
			}
		}
		return false;
	}

	/**
	 * Equal lengths and equal bytes at every position; two empty arrays compare equal, and a null
	 * array throws NullPointerException on the length access.
	 */
	private boolean sameByteArray(byte[] encoding1, byte[] encoding2) {
		boolean same = true;
		if (encoding1.length != encoding2.length)
			same = false;
		else {
			int count = 0;
			while (same && (count < encoding1.length)) {
				same = (encoding1[count] == encoding2[count]);
				count++;
			}
		}
		return same;
	}

	/**
	 * Compares only the first size bits: whole bytes first, then the masked high bits of the last
	 * partial byte, so padding bits are ignored. Both arrays need at least (size + 7) / 8 bytes;
	 * size 0 compares nothing and returns true.
	 */
	private boolean sameBitArray(byte[] encoding1, byte[] encoding2, int size) {
		boolean same = true;
		int nbWholeBytes = size >> 3;
		int nbLastBits = size % 8;
		int count;
		for (count = 0; same && (count < nbWholeBytes); count++) {
			if (encoding1[count] != encoding2[count])
				same = false;
		}
		if (same && (nbLastBits > 0)) {
			int nbUnusedBits = 8 - nbLastBits;
			// For size 13 there is 1 whole byte and 5 trailing bits, nbUnusedBits is 3 and the
			// mask is (255 << 3) & 0xFF = 0xF8, keeping the five most significant bits of byte 1.
			byte bitMask = (byte) ((255 << nbUnusedBits) & 0xFF);
			same = ((encoding1[nbWholeBytes] & bitMask) == (encoding2[nbWholeBytes] & bitMask));
		}
		return same;
	}

	/**
	 * Two unknown extensions match when their rule fields and encoded bytes are equal; a mismatch
	 * is reported here directly with code 1.
	 */
	private boolean sameUnknownExtension(UnknownExtensionValue ext1,
			UnknownExtensionValue ext2) throws Exception {
		boolean same = true;
		if (ext1.rule != ext2.rule)
			differenceFound((short) 1);
		else if (!sameByteArray(ext1.encoding, ext2.encoding))
			differenceFound((short) 1);
		return same;
	}

	/////////////////////////////////////////////
	//
	// type compare

	private void compareSequence(Sequence runtimeNode) throws Exception {
		// Opens one path level shared by all fields of this value; each field then overwrites that
		// level with its fieldNumber through set().
		location.down();
		// Unknown extensions are only examined when the first value implements the extensible
		// interface; the later casts of both values assume the second one does too.
		boolean lookForUnknownExtension = (value1 instanceof IExtSetSeqValue);
		ISetSeqValue localValue1 = (ISetSeqValue) value1;
		ISetSeqValue localValue2 = (ISetSeqValue) value2;
		// The root array holds both root component lists back to back, so the loop covers
		// root1Count + root2Count entries.
		int rootCount = runtimeNode.root1Count + runtimeNode.root2Count;
		int count;
		for (count = 0; count < rootCount; count++) {
			SetSeqNamedType namedType = runtimeNode.root[count];
			// The path component is the field's fieldNumber rather than the loop counter, so the
			// handler sees the component's declared position.
			location.set(namedType.fieldNumber);
			value1 = localValue1.asnGetSetSeqValue(context, namedType);
			value2 = localValue2.asnGetSetSeqValue(context, namedType);
			// An absent optional field on either side goes to missingField instead of recursing,
			// because the visit methods cannot handle a null value pair.
			if ((value1 == null) || (value2 == null))
				missingField();
			else {
				namedType.type.accept(this);
			}
		}
		for (count = 0; count < runtimeNode.extensionCount; count++) {
			SetSeqExtensionAddition extension = runtimeNode.extensions[count];
			// For a single, non-group extension this value is replaced straight away by the inner
			// named type's fieldNumber.
			location.set(extension.fieldNumber);
			if (!extension.isGroup) {
				SetSeqNamedType namedType = extension.root[0];
				location.set(namedType.fieldNumber);
				value1 = localValue1.asnGetSetSeqValue(context, namedType);
				value2 = localValue2.asnGetSetSeqValue(context, namedType);
				if ((value1 == null) || (value2 == null))
					missingField();
				else {
					namedType.type.accept(this);
				}
			} else {
				// Group members are compared only when the group is present in both values; a
				// group present on one side is reported once for the whole group with code 2 or 3,
				// and a group absent on both sides is equal.
				if (((IExtSetSeqValue) localValue1).asnIsSetSeqGroupPresent(
						context, extension)
						&& ((IExtSetSeqValue) localValue2)
								.asnIsSetSeqGroupPresent(context, extension)) {
					// Group members get an extra path level under the group's own component, and
					// the matching up() closes it before the next extension.
					location.down();
					for (int j = 0; j < extension.root.length; j++) {
						SetSeqNamedType namedType = extension.root[j];
						location.set(namedType.fieldNumber);
						value1 = ((IExtSetSeqValue) localValue1)
								.asnGetSetSeqGroupValue(context, extension,
										namedType);
						value2 = ((IExtSetSeqValue) localValue2)
								.asnGetSetSeqGroupValue(context, extension,
										namedType);
						if ((value1 == null) || (value2 == null))
							missingField();
						else {
							namedType.type.accept(this);
						}
					}
					location.up();
				} else {
					if (((IExtSetSeqValue) localValue1)
							.asnIsSetSeqGroupPresent(context, extension))
						differenceFound((short) 2);
					else if (((IExtSetSeqValue) localValue2)
							.asnIsSetSeqGroupPresent(context, extension))
						differenceFound((short) 3);
				}
			}
		}

		if (lookForUnknownExtension) {
			// Unknown extensions are numbered after every known root and extension component; with
			// 3 root fields and 2 known extensions, unknown extension 0 is reported at component
			// 5.
			int firstUnknown = rootCount + runtimeNode.extensionCount;
			IExtSetSeqValue localValueExt1 = (IExtSetSeqValue) localValue1;
			IExtSetSeqValue localValueExt2 = (IExtSetSeqValue) localValue2;
			int unknownCount1 = localValueExt1
					.asnGetUnknownSetSeqExtensionCount(context);
			int unknownCount2 = localValueExt2
					.asnGetUnknownSetSeqExtensionCount(context);
			// Only the first min(count1, count2) unknown extensions are compared pairwise; the
			// surplus on either side is reported item by item with code 2 (first value longer) or
			// code 3 (second value longer).
			int unknownMin = (unknownCount1 < unknownCount2 ? unknownCount1
					: unknownCount2);
			for (count = 0; count < unknownMin; count++) {
				location.set(count + firstUnknown);
				UnknownExtensionValue ext1 = localValueExt1
						.asnGetUnknownSetSeqExtension(context, (short) count);
				UnknownExtensionValue ext2 = localValueExt2
						.asnGetUnknownSetSeqExtension(context, (short) count);
				if (!sameUnknownExtension(ext1, ext2))
					differenceFound((short) 1);
			}
			for (count = unknownMin; count < unknownCount1; count++) {
				location.set(count + firstUnknown);
				differenceFound((short) 2);
			}
			for (count = unknownMin; count < unknownCount2; count++) {
				location.set(count + firstUnknown);
				differenceFound((short) 3);
			}
		}
		// Restores the parent pair that the field loop replaced, before closing the level opened
		// at the start.
		value1 = localValue1;
		value2 = localValue2;
		location.up();
	}

	private void compareChoice(Choice runtimeNode) throws Exception {
		// Resolves which alternative each value holds; alternatives with different fieldNumber
		// values are one difference with code 1 and their contents are not compared.
		IChoiceValue localValue1 = (IChoiceValue) value1;
		IChoiceValue localValue2 = (IChoiceValue) value2;
		ChoiceNamedType choice1 = (ChoiceNamedType) localValue1
				.asnGetChoiceNamedType(context, runtimeNode.namedType);
		ChoiceNamedType choice2 = (ChoiceNamedType) localValue2
				.asnGetChoiceNamedType(context, runtimeNode.namedType);
		if (choice1.fieldNumber != choice2.fieldNumber)
			differenceFound((short) 1);
		else {
			// The chosen alternative is reported under a component of 0, not its fieldNumber, and
			// the inner value is compared with the alternative's type before the parent pair is
			// restored.
			location.down(0);
			value1 = localValue1.asnGetChoiceValue(context);
			value2 = localValue2.asnGetChoiceValue(context);
			choice1.type.accept(this);
			value1 = localValue1;
			value2 = localValue2;
			location.up();
		}
	}

	/**
	 * An open-type value may hold a decoded value or raw encoded bytes; both sides must be in the
	 * same state, otherwise code 1 is reported without looking further.
	 */
	private void compareOpenType() throws Exception {
		boolean isDecoded1 = ((IOpenTypeValue) value1)
				.asnIsDecodedValue(context);
		boolean isDecoded2 = ((IOpenTypeValue) value2)
				.asnIsDecodedValue(context);
		// Example: one side decoded and the other still encoded gives a single code 1 even if both
		// would describe the same value.
		if (isDecoded1 != isDecoded2)
			differenceFound((short) 1);
		else if (isDecoded1) {
			int index1 = ((IOpenTypeValue) value1)
					.asnGetDecodedTypeIndex(context);
			int index2 = ((IOpenTypeValue) value2)
					.asnGetDecodedTypeIndex(context);
			if (index1 != index2)
				differenceFound((short) 1);
			else {
				// The level is opened before the index check, so a code 6 for an index outside the
				// type assignment table is reported with the extra 0 component.
				location.down(0);
				IAbstractSyntax abstractSyntax = context.getAbstractSyntax();
				if (index1 >= ((AbstractSyntax) abstractSyntax).typeAssignment.length)
					differenceFound((short) 6);
				else {
					// Keeps the open-type values so the cursor can be moved to the decoded values,
					// visited with the type assignment both indexes name, and restored.
					IValue localValue1 = value1;
					IValue localValue2 = value2;
					TypeAssignment openTypeAss = ((AbstractSyntax) abstractSyntax).typeAssignment[index1];
					value1 = ((IOpenTypeValue) localValue1)
							.asnGetDecodedValue(context);
					value2 = ((IOpenTypeValue) localValue2)
							.asnGetDecodedValue(context);
					openTypeAss.accept(this);
					value1 = localValue1;
					value2 = localValue2;
				}
				location.up();
			}
		} else {
			// Undecoded values are equal only when they use the same encoding rule and have
			// byte-identical encodings; the same abstract value encoded differently still counts
			// as different.
			short encodedRule1 = ((IOpenTypeValue) value1)
					.asnGetEncodedRule(context);
			short encodedRule2 = ((IOpenTypeValue) value2)
					.asnGetEncodedRule(context);
			if (encodedRule1 != encodedRule2)
				differenceFound((short) 1);
			else {
				byte[] encodedValue1 = ((IOpenTypeValue) value1)
						.asnGetEncodedValue(context);
				byte[] encodedValue2 = ((IOpenTypeValue) value2)
						.asnGetEncodedValue(context);
				if (!sameByteArray(encodedValue1, encodedValue2))
					differenceFound((short) 1);
			}
		}
	}

	/////////////////////////////////////////////
	//
	// time value compare

	private void compareTimeValue(IValue v1, IValue v2) throws Exception {
		// Dispatches on the time type both values report; a type mismatch is one code 1
		// difference, and the matching case then casts both values to the sub-interface for that
		// type.
		byte timeType1 = ((IISO8601TimeValue) v1).asnGetTimeType(context);
		byte timeType2 = ((IISO8601TimeValue) v2).asnGetTimeType(context);
		if (timeType1 != timeType2) {
			differenceFound((short) 1);
		} else
			switch (timeType1) {
			case 1:
				compareDateValue((IISO8601DateValue) v1,
						(IISO8601DateValue) v2);
				break;

			case 2:
				compareTimeOfDayValue((IISO8601TimeOfDayValue) v1,
						(IISO8601TimeOfDayValue) v2);
				break;

			case 3:
				compareDateTimeValue((IISO8601DateTimeValue) v1,
						(IISO8601DateTimeValue) v2);
				break;

			case 4:
			// Each paired case label shares one comparison shape; whatever else distinguishes the
			// two numbers is not inspected here.
			case 8: {
				IISO8601StartEndValue v1T, v2T;
				v1T = (IISO8601StartEndValue) v1;
				v2T = (IISO8601StartEndValue) v2;
				boolean val2Recurrence = v2T.asnHasRecurrence(context);
				boolean val1Recurrence = v1T.asnHasRecurrence(context);
				boolean diffFound = false;
				// A recurrence present on only one side, or differing recurrence counts, is
				// reported once and the start and end points are then skipped.
				if (val1Recurrence != val2Recurrence) {
					differenceFound((short) 1);
				} else {
					if (val1Recurrence) {
						if (v1T.asnGetRecurrence(context) != v2T
								.asnGetRecurrence(context)) {
							diffFound = true;
							differenceFound((short) 1);
						}
					}
					if (!diffFound) {
						compareDateTimeValue(v1T.asnGetStart(context),
								v2T.asnGetStart(context));
						compareDateTimeValue(v1T.asnGetEnd(context),
								v2T.asnGetEnd(context));
					}
				}
				break;
			}

			case 5:
			case 9:
				// Duration-only values go straight to the field-by-field duration comparison.
				compareDurationValue((IISO8601DurationValue) v1,
						(IISO8601DurationValue) v2);
				break;

			case 6:
			case 10: {
				IISO8601StartDurationValue v1T, v2T;
				v1T = (IISO8601StartDurationValue) v1;
				v2T = (IISO8601StartDurationValue) v2;
				// Start-plus-duration values compare the start point first and then the duration,
				// and each part can report its own difference.
				compareDateTimeValue(v1T.asnGetStartPoint(context),
						v2T.asnGetStartPoint(context));
				compareDurationValue(v1T.asnGetDuration(context),
						v2T.asnGetDuration(context));
				break;
			}

			case 7:
			case 11: {
				IISO8601DurationEndValue v1T, v2T;
				v1T = (IISO8601DurationEndValue) v1;
				v2T = (IISO8601DurationEndValue) v2;
				compareDurationValue(v1T.asnGetDuration(context),
						v2T.asnGetDuration(context));
				compareDateTimeValue(v1T.asnGetEndPoint(context),
						v2T.asnGetEndPoint(context));
				break;
			}

			case 12:
				// Interval and ISO 8601 wrappers unwrap their inner time value and dispatch again
				// through this method.
				compareIntervalValue(v1, v2);
				break;

			case 13:
				compareISO8601TimeValue(v1, v2);
				break;

			default:
				// An unrecognised time type is an internal error rather than a difference: it
				// propagates out of the walk instead of going through differenceFound.
				throw new Asn1ValueException("copy an unknown time value");
			}
	}

	/**
	 * Unwraps both interval values and compares their inner time values through compareTimeValue,
	 * so nesting of any supported time type is handled recursively.
	 */
	private void compareIntervalValue(IValue v1, IValue v2) throws Exception {
		IISO8601IntervalValue v1T, v2T;
		v1T = (IISO8601IntervalValue) v1;
		v2T = (IISO8601IntervalValue) v2;
		compareTimeValue(v1T.asnGetTimeValue(context), v2T
				.asnGetTimeValue(context));
	}

	private void compareISO8601TimeValue(IValue v1, IValue v2) throws Exception {
		IISO8601TimeValue v1T, v2T;
		v1T = (IISO8601TimeValue) v1;
		v2T = (IISO8601TimeValue) v2;
		compareTimeValue(v1T.asnGetTimeValue(context), v2T
				.asnGetTimeValue(context));
	}

	/**
	 * Checks fields in a fixed order and stops at the first mismatch, reporting at most one code 1
	 * difference: accuracy, recurrence flag, recurrence count, fraction, fraction digits, then
	 * either weeks or the six calendar and clock fields.
	 */
	private void compareDurationValue(IISO8601DurationValue v1,
			IISO8601DurationValue v2) throws Exception {
		boolean diffFound = false;
		int v2Accuracy = v2.asnGetAccuracy(context);
		boolean v2Recurrence = v2.asnHasRecurrence(context);
		if (v2Accuracy != v1.asnGetAccuracy(context)) {
			diffFound = true;
		}
		if (!diffFound && (v2Recurrence != v1.asnHasRecurrence(context))) {
			diffFound = true;
		}
		// The recurrence count is compared even when both values have no recurrence, so such
		// values are equal only if the accessor returns the same count for both.
		if (!diffFound
				&& (v2.asnGetRecurrence(context) != v1.asnGetRecurrence(context))) {
			diffFound = true;
		}
		if (!diffFound
				&& (v2.asnGetFraction(context) != v1.asnGetFraction(context))) {
			diffFound = true;
		}
		if (!diffFound
				&& (v2.asnGetFractionDigits(context) != v1
						.asnGetFractionDigits(context))) {
			diffFound = true;
		}
		if (!diffFound) {
			// accuracy 6: duration expressed in weeks
			if (v2Accuracy == 6)
				diffFound = v2.asnGetWeeks(context) != v1.asnGetWeeks(context);
			else {
				// For every accuracy other than 6, years, months, days, hours, minutes and seconds
				// must all match.
				diffFound = v2.asnGetYears(context) != v1.asnGetYears(context);
				if (!diffFound) {
					diffFound = v2.asnGetMonths(context) != v1
							.asnGetMonths(context);
				}
				if (!diffFound) {
					diffFound = v2.asnGetDays(context) != v1.asnGetDays(context);
				}
				if (!diffFound) {
					diffFound = v2.asnGetHours(context) != v1
							.asnGetHours(context);
				}
				if (!diffFound) {
					diffFound = v2.asnGetMinutes(context) != v1
							.asnGetMinutes(context);
				}
				if (!diffFound) {
					diffFound = v2.asnGetSeconds(context) != v1
							.asnGetSeconds(context);
				}
			}
		}
		if (diffFound)
			differenceFound((short) 1);
	}

	/**
	 * Date and time-of-day parts are each optional; a part present on only one side is a code 1
	 * difference, a part absent on both sides is equal, and each present pair is compared by its
	 * own method.
	 */
	private void compareDateTimeValue(IISO8601DateTimeValue v1,
			IISO8601DateTimeValue v2) throws Exception {
		IISO8601DateValue v1date = v1.asnGetDate(context);
		IISO8601TimeOfDayValue v1time = v1.asnGetTime(context);
		IISO8601DateValue v2date = v2.asnGetDate(context);
		IISO8601TimeOfDayValue v2time = v2.asnGetTime(context);
		if (v1date != null) {
			if (v2date != null) {
				compareDateValue(v1date, v2date);
			} else
				differenceFound((short) 1);
		} else {
			if (v2date != null) {
				differenceFound((short) 1);
			}
		}
		if (v1time != null) {
			if (v2time != null)
				compareTimeOfDayValue(v1time, v2time);
			else
				differenceFound((short) 1);
		} else {
			if (v2time != null)
				differenceFound((short) 1);
		}
	}

	/**
	 * The time-of-day type decides which fields carry meaning; values of different types are one
	 * difference, and within a type only that type's fields are compared, each case stopping at
	 * the first mismatch.
	 */
	private void compareTimeOfDayValue(IISO8601TimeOfDayValue v1,
			IISO8601TimeOfDayValue v2) throws Exception {
		boolean diffFound = false;
		byte timeOfDayType = v2.asnGetTimeOfDayType(context);
		if (timeOfDayType != v1.asnGetTimeOfDayType(context)) {
			differenceFound((short) 1);
		} else
			switch (timeOfDayType) {
			// Type 0 compares no fields, so two values of this type are always equal here.
			case 0:
				break;

			case 17:
				// Each case below compares a fixed prefix of hour, minute, second, fraction with
				// its digit count, and the difference sign, hour and minute; for example case 19
				// checks hour then minute, case 31 adds second and fraction.
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				break;

			case 19:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
				}
				break;

			case 23:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetSecond(context) != v2
								.asnGetSecond(context);
					}
				}
				break;

			case 25:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetTimeOfDayFraction(context) != v2
							.asnGetTimeOfDayFraction(context);
					if (!diffFound)
						diffFound = v1.asnGetTimeOfDayFractionDigits(context) != v2
								.asnGetTimeOfDayFractionDigits(context);
				}
				break;

			case 27:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetTimeOfDayFraction(context) != v2
								.asnGetTimeOfDayFraction(context);
						if (!diffFound)
							diffFound = v1.asnGetTimeOfDayFractionDigits(context) != v2
									.asnGetTimeOfDayFractionDigits(context);
					}
				}
				break;

			case 31:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetSecond(context) != v2
								.asnGetSecond(context);
						if (!diffFound) {
							diffFound = v1.asnGetTimeOfDayFraction(context) != v2
									.asnGetTimeOfDayFraction(context);
							if (!diffFound)
								diffFound = v1
										.asnGetTimeOfDayFractionDigits(context) != v2
										.asnGetTimeOfDayFractionDigits(context);
						}
					}
				}
				break;

			case 33:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				break;

			case 35:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
				}
				break;

			case 39:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetSecond(context) != v2
								.asnGetSecond(context);
					}
				}
				break;

			case 41:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetTimeOfDayFraction(context) != v2
							.asnGetTimeOfDayFraction(context);
					if (!diffFound)
						diffFound = v1.asnGetTimeOfDayFractionDigits(context) != v2
								.asnGetTimeOfDayFractionDigits(context);
				}
				break;

			case 43:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetTimeOfDayFraction(context) != v2
								.asnGetTimeOfDayFraction(context);
						if (!diffFound)
							diffFound = v1.asnGetTimeOfDayFractionDigits(context) != v2
									.asnGetTimeOfDayFractionDigits(context);
					}
				}
				break;

			case 47:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetSecond(context) != v2
								.asnGetSecond(context);
						if (!diffFound) {
							diffFound = v1.asnGetTimeOfDayFraction(context) != v2
									.asnGetTimeOfDayFraction(context);
							if (!diffFound)
								diffFound = v1
										.asnGetTimeOfDayFractionDigits(context) != v2
										.asnGetTimeOfDayFractionDigits(context);
						}
					}
				}
				break;

			case 65:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					// Cases from 65 onward also compare the sign, hour and minute of the
					// difference part after the clock fields.
					diffFound = (v1.asnIsDiffNegative(context) != v2
							.asnIsDiffNegative(context));
					if (!diffFound) {
						diffFound = (v1.asnGetDiffHour(context) != v2
								.asnGetDiffHour(context));
						if (!diffFound)
							diffFound = (v1.asnGetDiffMinute(context) != v2
									.asnGetDiffMinute(context));
					}
				}
				break;

			case 67:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = (v1.asnIsDiffNegative(context) != v2
								.asnIsDiffNegative(context));
						if (!diffFound) {
							diffFound = (v1.asnGetDiffHour(context) != v2
									.asnGetDiffHour(context));
							if (!diffFound)
								diffFound = (v1.asnGetDiffMinute(context) != v2
										.asnGetDiffMinute(context));
						}
					}
				}
				break;

			case 71:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetSecond(context) != v2
								.asnGetSecond(context);
						if (!diffFound) {
							diffFound = (v1.asnIsDiffNegative(context) != v2
									.asnIsDiffNegative(context));
							if (!diffFound) {
								diffFound = (v1.asnGetDiffHour(context) != v2
										.asnGetDiffHour(context));
								if (!diffFound)
									diffFound = (v1.asnGetDiffMinute(context) != v2
											.asnGetDiffMinute(context));
							}
						}
					}
				}
				break;

			case 73:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetTimeOfDayFraction(context) != v2
							.asnGetTimeOfDayFraction(context);
					if (!diffFound) {
						diffFound = v1.asnGetTimeOfDayFractionDigits(context) != v2
								.asnGetTimeOfDayFractionDigits(context);
						if (!diffFound) {
							diffFound = (v1.asnIsDiffNegative(context) != v2
									.asnIsDiffNegative(context));
							if (!diffFound) {
								diffFound = (v1.asnGetDiffHour(context) != v2
										.asnGetDiffHour(context));
								if (!diffFound)
									diffFound = (v1.asnGetDiffMinute(context) != v2
											.asnGetDiffMinute(context));
							}
						}
					}
				}
				break;

			case 75:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetTimeOfDayFraction(context) != v2
								.asnGetTimeOfDayFraction(context);
						if (!diffFound) {
							diffFound = v1.asnGetTimeOfDayFractionDigits(context) != v2
									.asnGetTimeOfDayFractionDigits(context);
							if (!diffFound) {
								diffFound = (v1.asnIsDiffNegative(context) != v2
										.asnIsDiffNegative(context));
								if (!diffFound) {
									diffFound = (v1.asnGetDiffHour(context) != v2
											.asnGetDiffHour(context));
									if (!diffFound)
										diffFound = (v1.asnGetDiffMinute(context) != v2
												.asnGetDiffMinute(context));
								}
							}
						}
					}
				}
				break;

			case 79:
				diffFound = v1.asnGetHour(context) != v2.asnGetHour(context);
				if (!diffFound) {
					diffFound = v1.asnGetMinute(context) != v2
							.asnGetMinute(context);
					if (!diffFound) {
						diffFound = v1.asnGetSecond(context) != v2
								.asnGetSecond(context);
						if (!diffFound) {
							diffFound = v1.asnGetTimeOfDayFraction(context) != v2
									.asnGetTimeOfDayFraction(context);
							if (!diffFound) {
								diffFound = v1
										.asnGetTimeOfDayFractionDigits(context) != v2
										.asnGetTimeOfDayFractionDigits(context);
								if (!diffFound) {
									diffFound = (v1
											.asnIsDiffNegative(context) != v2
											.asnIsDiffNegative(context));
									if (!diffFound) {
										diffFound = (v1
												.asnGetDiffHour(context) != v2
												.asnGetDiffHour(context));
										if (!diffFound)
											diffFound = (v1
													.asnGetDiffMinute(context) != v2
													.asnGetDiffMinute(context));
									}
								}
							}
						}
					}
				}
				break;

			default:
				// An unexpected type is reported as an internal error exception rather than a
				// value difference.
				throw new Asn1ValueException(
						"compare internal error with unknown time type value ("
								+ timeOfDayType + ")");
			}
		if (diffFound)
			differenceFound((short) 1);
	}

	/**
	 * Like the time-of-day comparison, the date type fixes which fields are compared, and the
	 * else-if chains report at most one difference per date.
	 */
	private void compareDateValue(IISO8601DateValue v1, IISO8601DateValue v2)
			throws Exception {
		byte valType = v2.asnGetDateType(context);
		if (valType != v1.asnGetDateType(context)) {
			differenceFound((short) 1);
		} else {
			switch (valType) {
			case 0:
				// Type 0 compares no fields; case 1 compares only the century and case 2 only the
				// year.
				break;

			case 1:
				if (v2.asnGetCentury(context) != v1.asnGetCentury(context)) {
					differenceFound((short) 1);
				}
				break;

			case 2:
				if (v2.asnGetYear(context) != v1.asnGetYear(context)) {
					differenceFound((short) 1);
				}
				break;

			case 6:
				if (v2.asnGetYear(context) != v1.asnGetYear(context)) {
					differenceFound((short) 1);
				} else if (v2.asnGetMonth(context) != v1.asnGetMonth(context)) {
					differenceFound((short) 1);
				}
				break;

			case 10:
				if (v2.asnGetYear(context) != v1.asnGetYear(context)) {
					differenceFound((short) 1);
				} else if (v2.asnGetWeek(context) != v1.asnGetWeek(context)) {
					differenceFound((short) 1);
				}
				break;

			case 18:
				if (v2.asnGetYear(context) != v1.asnGetYear(context)) {
					differenceFound((short) 1);
				} else if (v2.asnGetDay(context) != v1.asnGetDay(context)) {
					differenceFound((short) 1);
				}
				break;

			case 22:
				if (v2.asnGetYear(context) != v1.asnGetYear(context)) {
					differenceFound((short) 1);
				} else if (v2.asnGetMonth(context) != v1.asnGetMonth(context)) {
					differenceFound((short) 1);
				} else if (v2.asnGetDay(context) != v1.asnGetDay(context)) {
					differenceFound((short) 1);
				}
				break;

			case 26:
				if (v2.asnGetYear(context) != v1.asnGetYear(context)) {
					differenceFound((short) 1);
				} else if (v2.asnGetWeek(context) != v1.asnGetWeek(context)) {
					differenceFound((short) 1);
				} else if (v2.asnGetDay(context) != v1.asnGetDay(context)) {
					differenceFound((short) 1);
				}
				break;

			default:
				// Unknown date types end the comparison with an exception instead of a recorded
				// difference.
				throw new Asn1ValueException(
						"compare internal error with unknown date value type ("
								+ valType + ")");
			}
		}
	}

	/////////////////////////////////////////////
	//
	// runtime visitor

	public void visit(BitString runtimeNode) throws Exception {
		// Bit strings differ when their bit counts differ; otherwise only the first nbBits bits of
		// the byte arrays are compared, so unused padding bits in the last byte do not matter.
		if (sameNature(runtimeNode.getNature())) {
			IBitStringValue localValue1 = (IBitStringValue) value1;
			IBitStringValue localValue2 = (IBitStringValue) value2;
			int nbBits = localValue1.asnGetBSBitCount(context);
			if (localValue2.asnGetBSBitCount(context) != nbBits)
				differenceFound((short) 1);
			else {
				byte encoding1[] = localValue1.asnGetBSValue(context);
				byte encoding2[] = localValue2.asnGetBSValue(context);
				if (!sameBitArray(encoding1, encoding2, nbBits))
					differenceFound((short) 1);
			}
		}
	}

	/**
	 * Booleans are compared by value after the nature check.
	 */
	public void visit(JrntBoolean runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			if (((IBooleanValue) value1).asnGetBooleanValue(context) != ((IBooleanValue) value2)
					.asnGetBooleanValue(context))
				differenceFound((short) 1);
		}
	}

	public void visit(Choice runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			// Only extensible choice values can carry an unknown alternative; non-extensible ones
			// go straight to the alternative comparison.
			if ((!(value1 instanceof IExtChoiceValue))) {
				compareChoice(runtimeNode);
			} else {
				IExtChoiceValue localValue1 = (IExtChoiceValue) value1;
				IExtChoiceValue localValue2 = (IExtChoiceValue) value2;
				// An unknown alternative on both sides compares the stored extensions; on one side
				// only it is a code 1 difference; on neither side the known alternatives are
				// compared.
				if (localValue1.asnIsUnknownChoiceExtension(context)) {
					if (localValue2.asnIsUnknownChoiceExtension(context)) {
						UnknownExtensionValue ext1, ext2;
						ext1 = localValue1.asnGetUnknownChoiceExtension(context);
						ext2 = localValue2.asnGetUnknownChoiceExtension(context);
						if (!sameUnknownExtension(ext1, ext2))
							differenceFound((short) 1);
					} else {
						differenceFound((short) 1);
					}
				} else {
					if (localValue2.asnIsUnknownChoiceExtension(context))
						differenceFound((short) 1);
					else {
						compareChoice(runtimeNode);
					}
				}
			}
		}
	}

	/**
	 * Compared without a sameNature check, so both values are cast directly. The layout mirrors
	 * compareOpenType: decoded state must match, decoded values recurse through the type
	 * assignment their common index names, and encoded values compare rule, bit count and bits.
	 */
	public void visit(ContainingBitString runtimeNode) throws Exception {

		boolean isDecoded1 = ((IContainingBitStringValue) value1)
				.asnIsDecodedValue(context);
		boolean isDecoded2 = ((IContainingBitStringValue) value2)
				.asnIsDecodedValue(context);
		if (isDecoded1 != isDecoded2)
			differenceFound((short) 1);
		else if (isDecoded1) {
			int index1 = ((IContainingBitStringValue) value1)
					.asnGetDecodedTypeIndex(context);
			int index2 = ((IContainingBitStringValue) value2)
					.asnGetDecodedTypeIndex(context);
			if (index1 != index2)
				differenceFound((short) 1);
			else {
				// The extra 0 path level is opened before the index range check, so an
				// out-of-range index is reported with code 6 at that deeper path.
				location.down(0);
				IAbstractSyntax abstractSyntax = context.getAbstractSyntax();
				if (index1 >= ((AbstractSyntax) abstractSyntax).typeAssignment.length)
					differenceFound((short) 6);
				else {
					IValue localValue1 = value1;
					IValue localValue2 = value2;
					TypeAssignment openTypeAss = ((AbstractSyntax) abstractSyntax).typeAssignment[index1];
					value1 = ((IContainingBitStringValue) localValue1)
							.asnGetDecodedValue(context);
					value2 = ((IContainingBitStringValue) localValue2)
							.asnGetDecodedValue(context);
					openTypeAss.accept(this);
					value1 = localValue1;
					value2 = localValue2;
				}
				location.up();
			}
		} else {
			short encodedRule1 = ((IContainingBitStringValue) value1)
					.asnGetEncodedRule(context);
			short encodedRule2 = ((IContainingBitStringValue) value2)
					.asnGetEncodedRule(context);
			if (encodedRule1 != encodedRule2)
				differenceFound((short) 1);
			else {
				int bitCount1 = ((IContainingBitStringValue) value1)
						.asnGetCBSBitCount(context);
				int bitCount2 = ((IContainingBitStringValue) value2)
						.asnGetCBSBitCount(context);
				if (bitCount1 != bitCount2)
					differenceFound((short) 1);
				else {
					byte[] encodedValue1 = ((IContainingBitStringValue) value1)
							.asnGetEncodedValue(context);
					byte[] encodedValue2 = ((IContainingBitStringValue) value2)
							.asnGetEncodedValue(context);
					// The bit count has already matched, so only those bits of the encodings are
					// compared and trailing padding in the last byte is ignored.
					if (!sameBitArray(encodedValue1, encodedValue2, bitCount1))
						differenceFound((short) 1);
				}
			}
		}

	}

	/**
	 * Octet strings with a contained type share the open-type comparison: decoded values are
	 * compared structurally, encoded ones by rule and bytes.
	 */
	public void visit(ContainingOctetString runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			compareOpenType();
		}
	}

	/**
	 * EMBEDDED PDV, EXTERNAL, INSTANCE OF and the unrestricted character string are compared
	 * through the sequence stored on their runtime node, using the same field-by-field walk as a
	 * plain SEQUENCE.
	 */
	public void visit(EmbeddedPdv runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareSequence(runtimeNode.sequence);
	}

	public void visit(External runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareSequence(runtimeNode.sequence);
	}

	/**
	 * Non-extensible enumerations compare the stored value directly; extensible ones first compare
	 * whether each side holds an unknown extension, as choices do.
	 */
	public void visit(Enumerated runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			if (!runtimeNode.isExtensible) {
				if (((IEnumeratedValue) value1).asnGetEnumeratedValue(context) != ((IEnumeratedValue) value2)
						.asnGetEnumeratedValue(context))
					differenceFound((short) 1);
			} else {
				IExtEnumeratedValue localValue1 = (IExtEnumeratedValue) value1;
				IExtEnumeratedValue localValue2 = (IExtEnumeratedValue) value2;
				if (localValue1.asnIsUnknownEnumeratedExtension(context)) {
					if (localValue2.asnIsUnknownEnumeratedExtension(context)) {
						UnknownExtensionValue ext1, ext2;
						ext1 = ((IExtEnumeratedValue) value1)
								.asnGetUnknownEnumeratedExtension(context);
						ext2 = ((IExtEnumeratedValue) value2)
								.asnGetUnknownEnumeratedExtension(context);
						if (!sameUnknownExtension(ext1, ext2))
							differenceFound((short) 1);
					} else {
						differenceFound((short) 1);
					}
				} else {
					if (localValue2.asnIsUnknownEnumeratedExtension(context)) {
						differenceFound((short) 1);
					} else {
						if (localValue1.asnGetEnumeratedValue(context) != localValue2
								.asnGetEnumeratedValue(context))
							differenceFound((short) 1);
					}
				}
			}
		}
	}

	public void visit(InstanceOf runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareSequence(runtimeNode.sequence);
	}

	/**
	 * Int and long integer variants compare their primitive values; differing magnitudes are one
	 * code 1 difference.
	 */
	public void visit(IntInteger runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			if (((IIntIntegerValue) value1).asnGetIntValue(context) != ((IIntIntegerValue) value2)
					.asnGetIntValue(context))
				differenceFound((short) 1);
		}
	}

	public void visit(LongInteger runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			if (((ILongIntegerValue) value1).asnGetLongValue(context) != ((ILongIntegerValue) value2)
					.asnGetLongValue(context))
				differenceFound((short) 1);
		}
	}

	/**
	 * Large integers are byte arrays whose first byte's top bit is the sign; arrays of different
	 * length are equal when the longer one only has extra leading padding (0x00 for non-negative,
	 * 0xFF for negative) and its remaining bytes match the shorter one.
	 */
	public void visit(HugeInteger runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			boolean same = true;
			int count;
			byte[] hugeValue1 = ((IOctetStringValue) value1)
					.asnGetOSValue(context);
			byte[] hugeValue2 = ((IOctetStringValue) value2)
					.asnGetOSValue(context);
			// An empty array equals only another empty array; for example {0x00} and {} compare as
			// different.
			if (hugeValue1.length == 0) {
				if (hugeValue2.length > 0)
					same = false;
			} else {
				if (hugeValue2.length == 0)
					same = false;
				else {
					/* hugeValue1.length != 0 && hugeValue2.length != 0 */
					boolean isValue1Positive = ((hugeValue1[0] & 0x80) == 0);
					boolean isValue2Positive = ((hugeValue2[0] & 0x80) == 0);
					if (isValue1Positive != isValue2Positive)
						same = false;
					else {
						/*
						 * both values have the same sign and their length are
						 * not necessarily equal
						 */
						int diffLen = hugeValue1.length - hugeValue2.length;
						if (diffLen == 0) {
							/* same length */
							count = 0;
							while (same && (count < hugeValue1.length)) {
								if (hugeValue1[count] != hugeValue2[count])
									same = false;
								count++;
							}
						} else if (diffLen > 0) {
							/* hugeValue1.length > hugeValue2.length */
							/* checking non significant bytes for value 1 */
							if (isValue1Positive) {
								// Example: {0x00, 0x7F} against {0x7F} gives diffLen 1, the
								// leading 0x00 is accepted as padding, and byte 1 of the first
								// equals byte 0 of the second, so they match; {0xFF, 0x80} against
								// {0x80} matches the same way.
								count = 0;
								while (same & (count < diffLen)) {
									if (hugeValue1[count] != 0x00)
										same = false;
									count++;
								}
							} else {
								count = 0;
								while (same & (count < diffLen)) {
									if ((hugeValue1[count] & 0xFF) != 0xFF)
										same = false;
									count++;
								}
							}
							/* checking significant bytes */
							count = 0;
							while (same && (count < hugeValue2.length)) {
								if (hugeValue1[diffLen + count] != hugeValue2[count])
									same = false;
								count++;
							}
						} else {
							/*
							 * (hugeValue1.length < hugeValue2.length)
							 */
							int end = 0 - diffLen;
							/* checking non significant bytes for value2 */
							if (isValue1Positive) {
								// Mirror of the branch above with the second array longer; end is
								// the number of leading padding bytes that must equal 0x00 or 0xFF
								// according to the shared sign.
								count = 0;
								while (same && (count < end)) {
									if (hugeValue2[count] != 0x00)
										same = false;
									count++;
								}
							} else {
								count = 0;
								while (same && (count < end)) {
									if ((hugeValue2[count] & 0xFF) != 0xFF)
										same = false;
									count++;
								}
							}
							/* checking significant bytes */
							count = 0;
							while (same && (count < hugeValue1.length)) {
								if (hugeValue1[count] != hugeValue2[end + count])
									same = false;
								count++;
							}
						}
					} /* end of same sign */
				} /* hugeValue1.length != 0 && hugeValue2.length != 0 */
			}
			if (!same)
				differenceFound((short) 1);
		}
	}

	public void visit(KnownMultiplierCharacterString runtimeNode)
			throws Exception {
		// Character strings with a fixed code width compare their Java strings exactly, so any
		// difference in case or length counts.
		if (sameNature(runtimeNode.getNature())) {
			String stringValue1 = ((IUnicodeStringValue) value1)
					.asnGetUSValue(context);
			String stringValue2 = ((IUnicodeStringValue) value2)
					.asnGetUSValue(context);
			if (stringValue1.compareTo(stringValue2) != 0)
				differenceFound((short) 1);
		}
	}

	public void visit(NonKnownMultiplierCharacterString runtimeNode)
			throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			// UTF8String values are compared as Java strings; other character string types without
			// a fixed width are compared by their raw octets.
			if (value1.asnIsNature(IType.NATURE_UTF8_STRING)) {
				String stringValue1 = ((IUnicodeStringValue) value1)
						.asnGetUSValue(context);
				String stringValue2 = ((IUnicodeStringValue) value2)
						.asnGetUSValue(context);
				if (stringValue1.compareTo(stringValue2) != 0)
					differenceFound((short) 1);
			} else {
				byte[] stringValue1 = ((IOctetStringValue) value1)
						.asnGetOSValue(context);
				byte[] stringValue2 = ((IOctetStringValue) value2)
						.asnGetOSValue(context);
				if (!sameByteArray(stringValue1, stringValue2))
					differenceFound((short) 1);
			}
		}
	}

	/**
	 * NULL carries no content, so only the nature check can report a difference.
	 */
	public void visit(Null runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
		}
	}

	/**
	 * Object identifiers are compared by their octet content, byte for byte.
	 */
	public void visit(ObjectIdentifier runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			byte[] stringValue1 = ((IOctetStringValue) value1)
					.asnGetOSValue(context);
			byte[] stringValue2 = ((IOctetStringValue) value2)
					.asnGetOSValue(context);
			if (!sameByteArray(stringValue1, stringValue2))
				differenceFound((short) 1);
		}
	}

	public void visit(OctetString runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			byte[] stringValue1 = ((IOctetStringValue) value1)
					.asnGetOSValue(context);
			byte[] stringValue2 = ((IOctetStringValue) value2)
					.asnGetOSValue(context);
			if (!sameByteArray(stringValue1, stringValue2))
				differenceFound((short) 1);
		}
	}

	/**
	 * Open-type fields use the shared open-type comparison after the nature check.
	 */
	public void visit(OpenTypeFieldType runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			compareOpenType();
		}
	}

	/**
	 * Reals are compared through their encodings: both are passed through RealToolkit.berToDer and
	 * classified by RealToolkit.getType, and a type mismatch is a difference.
	 */
	public void visit(Real runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			boolean same = true;
			byte[] realValue1 = ((IRealValue) value1).asnGetOSValue(context);
			byte[] realValue2 = ((IRealValue) value2).asnGetOSValue(context);
			realValue1 = RealToolkit.berToDer(realValue1);
			realValue2 = RealToolkit.berToDer(realValue2);
			short realType1 = RealToolkit.getType(realValue1);
			short realType2 = RealToolkit.getType(realValue2);
			if (realType1 != realType2)
				same = false;
			else if ((realType1 == 10) || (realType1 == 2)) {
				// Bytes are compared only for types 10 and 2; any other matching type is treated
				// as equal without looking at the bytes.
				same = sameByteArray(realValue1, realValue2);
			}
			if (!same)
				differenceFound((short) 1);
		}
	}

	public void visit(Sequence runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			compareSequence(runtimeNode);
		}
	}

	/**
	 * Elements are matched by position: the first min(length1, length2) pairs are compared
	 * recursively, and every extra element is reported by its index. For lengths 3 and 5, indices
	 * 0 to 2 are compared and indices 3 and 4 each get code 3.
	 */
	public void visit(SequenceOf runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			int length1 = ((ISetSeqOfValue) value1).asnGetSetSeqOfCount(context);
			int length2 = ((ISetSeqOfValue) value2).asnGetSetSeqOfCount(context);
			/* comparing common elements */
			int min = (length1 < length2 ? length1 : length2);
			// The parent pair is saved because the loop moves the cursor to each element pair; it
			// is restored after the level is closed.
			IValue localValue1 = value1;
			IValue localValue2 = value2;
			location.down();
			int count;
			for (count = 0; count < min; count++) {
				location.set(count);
				value1 = ((ISetSeqOfValue) localValue1).asnGetSetSeqOfValue(
						context, count);
				value2 = ((ISetSeqOfValue) localValue2).asnGetSetSeqOfValue(
						context, count);
				runtimeNode.namedType.type.accept(this);
			}
			for (count = min; count < length1; count++) {
				location.set(count);
				/* value from 1 are not in 2 */
				differenceFound((short) 2);
			}
			for (count = min; count < length2; count++) {
				location.set(count);
				/* values from 2 are not in 1 */
				differenceFound((short) 3);
			}
			location.up();
			value1 = localValue1;
			value2 = localValue2;
		}
	}

	public void visit(Set runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			compareSequence(runtimeNode);
		}
	}

	/**
	 * Order-insensitive comparison: every element of the shorter set is matched in search mode
	 * against a distinct, not yet used element of the longer set. If all find partners, only the
	 * unused elements of the longer set are reported; otherwise the comparison falls back to the
	 * positional comparison of SEQUENCE OF.
	 */
	public void visit(SetOf runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			int length1 = ((ISetSeqOfValue) value1).asnGetSetSeqOfCount(context);
			int length2 = ((ISetSeqOfValue) value2).asnGetSetSeqOfCount(context);
			/* comparing common elements */
			int min = length1;
			int max = length2;
			IValue shortSet = value1;
			IValue longSet = value2;
			// With equal lengths the first value is the short side; when the second value is
			// shorter the roles swap, and the later reporting code is chosen from the same length
			// test.
			if (length2 < length1) {
				min = length2;
				max = length1;
				shortSet = value2;
				longSet = value1;
			}
			// Marks longer-set elements already paired, so two equal elements in the shorter set
			// cannot both match one element of the longer set.
			boolean[] used = new boolean[max];
			for (int j = 0; j < max; j++) {
				used[j] = false;
			}
			IValue localValue1 = value1;
			IValue localValue2 = value2;
			// The outer mode and flag are saved so that a SET OF nested inside an element being
			// searched restores its enclosing search state when it finishes.
			boolean localSearchMode = searchMode;
			boolean localValueFound = valueFound;
			// During the search differences are never reported and EndException is never thrown,
			// so trial mismatches cost nothing but time.
			searchMode = true;
			boolean searchOK = true;
			for (int i = 0; searchOK && i < min; i++) {
				value1 = ((ISetSeqOfValue) shortSet).asnGetSetSeqOfValue(
						context, i);
				boolean elementFound = false;
				for (int j = 0; !elementFound && j < max; j++) {
					if (!used[j]) {
						value2 = ((ISetSeqOfValue) longSet).asnGetSetSeqOfValue(
								context, j);
						// Each trial starts by assuming a match; any differenceFound during the
						// visit clears the flag.
						valueFound = true;
						runtimeNode.namedType.type.accept(this);
						// A successful trial marks the candidate as used and ends the inner loop
						// for this element.
						used[j] = elementFound = valueFound;
					}
				}
				// The first element of the shorter set with no partner stops the search, and every
				// remaining element is handled by the positional fallback.
				searchOK = elementFound;
			}
			searchMode = localSearchMode;
			valueFound = localValueFound;
			// Opened only after the search, so reported indices are the positions in the longer
			// set for a successful match, or positions in each value for the fallback.
			location.down();
			if (searchOK) {
				// Example: {1, 2} against {2, 1, 3} pairs 1 with index 1 and 2 with index 0,
				// leaving index 2 unused, which is reported with code 3.
				for (int count = 0; count < max; count++) {
					if (!used[count]) {
						location.set(count);
						if (length2 < length1)
							differenceFound((short) 2);
						else
							differenceFound((short) 3);
					}
				}
			} else {
				// In the fallback, elements are compared by position exactly as in SEQUENCE OF,
				// including code 2 and code 3 reports for the tail of the longer value.
				for (int count = 0; count < min; count++) {
					location.set(count);
					value1 = ((ISetSeqOfValue) localValue1)
							.asnGetSetSeqOfValue(context, count);
					value2 = ((ISetSeqOfValue) localValue2)
							.asnGetSetSeqOfValue(context, count);
					runtimeNode.namedType.type.accept(this);
				}
				for (int count = min; count < length1; count++) {
					location.set(count);
					/* value from 1 are not in 2 */
					differenceFound((short) 2);
				}
				for (int count = min; count < length2; count++) {
					location.set(count);
					/* values from 2 are not in 1 */
					differenceFound((short) 3);
				}
			}
			location.up();
			value1 = localValue1;
			value2 = localValue2;
		}
	}

	/**
	 * Both strings are canonised first (GeneralizedTime with the context, UTCTime without it), so
	 * two different textual forms that canonise to the same string are equal.
	 */
	public void visit(Time runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			String time1, time2;
			if (runtimeNode.getNature() == IType.NATURE_GENERALIZED_TIME) {
				time1 = GeneralizedTimeToolkit.canonize(context,
						((IUnicodeStringValue) value1).asnGetUSValue(context));
				time2 = GeneralizedTimeToolkit.canonize(context,
						((IUnicodeStringValue) value2).asnGetUSValue(context));
			} else {
				time1 = UtcTimeToolkit.canonize(((IUnicodeStringValue) value1)
						.asnGetUSValue(context));
				time2 = UtcTimeToolkit.canonize(((IUnicodeStringValue) value2)
						.asnGetUSValue(context));
			}
			if (time1.compareTo(time2) != 0)
				differenceFound((short) 1);
		}
	}

	/**
	 * A type assignment adds no path level and compares nothing itself; it just forwards the
	 * current pair to the type it names.
	 */
	public void visit(TypeAssignment runtimeNode) throws Exception {
		runtimeNode.type.accept(this);
	}

	public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareSequence(runtimeNode.sequence);
	}

	/**
	 * IRI forms of object identifiers, absolute or relative, compare their string representations
	 * exactly.
	 */
	public void visit(OidIRI runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			String stringValue1 = ((IUnicodeStringValue) value1)
					.asnGetUSValue(context);
			String stringValue2 = ((IUnicodeStringValue) value2)
					.asnGetUSValue(context);
			if (stringValue1.compareTo(stringValue2) != 0)
				differenceFound((short) 1);
		}
	}

	public void visit(RelativeOidIRI runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			String stringValue1 = ((IUnicodeStringValue) value1)
					.asnGetUSValue(context);
			String stringValue2 = ((IUnicodeStringValue) value2)
					.asnGetUSValue(context);
			if (stringValue1.compareTo(stringValue2) != 0)
				differenceFound((short) 1);
		}
	}

	/**
	 * Every ISO 8601 time kind goes through compareTimeValue, which dispatches again on the time
	 * type the values themselves report.
	 */
	public void visit(Date runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareTimeValue(value1, value2);
	}

	public void visit(TimeOfDay runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareTimeValue(value1, value2);
	}

	public void visit(DateTime runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareTimeValue(value1, value2);
	}

	public void visit(StartEnd runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareTimeValue(value1, value2);
	}

	public void visit(Duration runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareTimeValue(value1, value2);
	}

	public void visit(StartDuration runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareTimeValue(value1, value2);
	}

	public void visit(DurationEnd runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareTimeValue(value1, value2);
	}

	/**
	 * Intervals, recurring or not, unwrap their inner time value before the shared dispatch.
	 */
	public void visit(Interval runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareIntervalValue(value1, value2);
	}

	public void visit(RecInterval runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature()))
			compareIntervalValue(value1, value2);
	}

	/**
	 * The generic ISO 8601 time node unwraps its inner time value the same way, so any supported
	 * time kind inside it is compared field by field.
	 */
	public void visit(ISO8601Time runtimeNode) throws Exception {
		if (sameNature(runtimeNode.getNature())) {
			compareISO8601TimeValue(value1, value2);
		}
	}

}
