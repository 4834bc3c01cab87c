/*
 * Checks a value tree against a compiled ASN.1 runtime type tree and its constraints by walking
 * the type nodes as a visitor. Each of the three static check entry points builds a checker that
 * holds the value, the mode and an at-notation context, then hands it to a type node. Most visit
 * methods first test the value's nature, then apply size, range, alphabet or field rules, and
 * throw on the first failure. Constructed types load each child value into the shared inValue
 * field before visiting the child type and restore it afterwards, pushing and popping
 * context.valuePath in step so errors carry their location. In decoding mode extensible length and
 * range constraints are skipped; in encoding mode they are applied.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConstraintException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.ValuePath;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IAtNotationContext;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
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
import fr.lanrenix.asnsdk.japi.vi.ILocationType;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * visitor that checks whether a value matches the type of the visited runtime node and its constraints
 */
public class ValueChecker extends RuntimeVisitor {

	/**
	 * Value now being checked. Constructed-type visits overwrite it with each component and must
	 * put the parent back before returning, because the caller still reads it after the child
	 * visit returns.
	 */
	private IValue		inValue;
	/**
	 * True when checking a value about to be encoded. When false, constraints marked extensible
	 * are not enforced, because an extensible constraint can hold values outside its root.
	 */
	private boolean		isEncodingMode;
	/**
	 * Shared by every nested SEQUENCE and open type visited in one run. Sequences reset and fill
	 * it, and open type fields pass it to the object set lookup.
	 */
	private AtNotationContext atNotationContext;
	/**
	 * When false, only the node handed to the checker is tested. Components, elements, choice
	 * alternatives and contained or open type values are not descended into.
	 */
	private boolean isRecursiveVisit;

	/**
	 * Checks a value against the type assignment at valTypeIndex in the context's abstract syntax.
	 * An index with no assignment raises IllegalArgumentException before any visit, and any
	 * exception thrown while visiting is passed to handleAsn1Exception. The walk starts at the
	 * TypeAssignment visit, so the value path begins with the assignment itself.
	 */
	public static void check(Context context, int valTypeIndex, IValue value, boolean isEncoding) throws Asn1ValueException {
		AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
		TypeAssignment typeAss = abstractSyntax.getTypeAssignment(valTypeIndex);
		if (typeAss == null) {
			throw new IllegalArgumentException("the typeIndex is invalid for the abstract syntax");
		}
		// Passing null here makes the constructor create a fresh AtNotationContext for this run
		// only.
		ValueChecker valueChecker = new ValueChecker(context, value, isEncoding, null);
		try {
			typeAss.accept(valueChecker);
		} catch (Exception javaExc) {
			handleAsn1Exception(context, javaExc);
		}

	}

	/**
	 * Same check, but it starts from any runtime node instead of an assignment index. No index
	 * validation happens, and the value path is not seeded with an assignment.
	 */
	public static void check(Context context, RuntimeNode runtimeRootNode, IValue value, boolean isEncoding) throws Asn1ValueException {
		ValueChecker valueChecker = new ValueChecker(context, value, isEncoding, null);
		try {
			runtimeRootNode.accept(valueChecker);
		} catch (Exception javaExc) {
			handleAsn1Exception(context, javaExc);
		}

	}
	
	/**
	 * Checks a value against the type a location resolves to. The caller's value path is saved, a
	 * blank one is used for this check, and the saved one is put back in the finally block, so the
	 * caller's path is unchanged whether the check fails or succeeds. The caller's at-notation
	 * context is reused, so constraints can see values collected before this call.
	 */
	public static void check(Context context, ILocationType type, IValue value, boolean isEncoding, boolean isRecursive, IAtNotationContext atNotationContext) throws Asn1ValueException {
		ValuePath savedValuePath = context.getValuePath();
		context.valuePath = new ValuePath();
		try {
			ValueChecker valueChecker = new ValueChecker(context, value, isEncoding, (AtNotationContext) atNotationContext);
			// Set after construction because the constructor always starts with recursion enabled.
			valueChecker.isRecursiveVisit = isRecursive;
			((RuntimeNode) type.getType(context)).accept(valueChecker);
		} catch (Exception javaExc) {
			handleAsn1Exception(context, javaExc);
		} finally {
			context.valuePath = savedValuePath;
		}
	}

	/**
	 * Falls back to a fresh at-notation context so that every visit can use the field without a
	 * null check.
	 */
	private ValueChecker(Context context, IValue value, boolean isEncoding, AtNotationContext atNotationContext) {
		super(context);
		this.inValue = value;
		this.isEncodingMode = isEncoding;
		if (atNotationContext == null) {
			this.atNotationContext = new AtNotationContext();
		} else {
			this.atNotationContext = atNotationContext;
		}
		isRecursiveVisit = true;
	}

	/**
	 * Pushes the assignment so errors below it are reported under it, visits its type, then clears
	 * the path once the whole tree has been checked.
	 */
	public void visit(TypeAssignment runtimeNode) throws Exception {
		context.valuePath.push(runtimeNode);
		runtimeNode.type.accept(this);
		context.valuePath.clear(true);
	}

	public void visit(JrntBoolean runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_BOOLEAN)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
	}

	/**
	 * Checks an int-sized INTEGER. Range checks run only when the constraint is not extensible or
	 * the check is for encoding. A value outside the overall lb..ub can pass only through an
	 * extension interval. A value inside passes if there is no root list, or if it falls in a root
	 * or extension interval. Example with lb 0, ub 10, root [0..3] and [7..10], extension
	 * [20..30]: 5 is inside the bounds but in no interval and fails, 25 passes through the
	 * extension, and 8 passes through the root.
	 */
	public void visit(IntInteger runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_INT_INTEGER)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		// Decoded values of an extensible constraint are accepted without any range test.
		if (runtimeNode.perNumber.isExtensible && !isEncodingMode) {
			return;
		}
		IIntIntegerValue localValue = (IIntIntegerValue) inValue;
		int value = localValue.asnGetIntValue(context);
		// A value outside the overall bounds never reaches the root intervals; only the extension
		// intervals can still accept it.
		if (value > runtimeNode.perNumber.ub || value < runtimeNode.perNumber.lb) {
			if (runtimeNode.perNumber.extension != null) {
				for (int count = 0; count < runtimeNode.perNumber.extension.length; count++) {
					NumberInterval interval = runtimeNode.perNumber.extension[count];
					if (value <= interval.ub && value >= interval.lb) {
						return;
					}
				}
			}
			throw new ConstraintException("INTEGER constraint violation", context.valuePath);
		}
		// With no root interval list, the overall bounds alone define the root, so a value that
		// got this far passes.
		if (runtimeNode.perNumber.root == null) {
			return;
		}
		for (int count = 0; count < runtimeNode.perNumber.root.length; count++) {
			NumberInterval interval = runtimeNode.perNumber.root[count];
			if (value <= interval.ub && value >= interval.lb) {
				return;
			}
		}
		// Inside the bounds but in none of the root intervals, so the extension intervals are the
		// last test before the violation.
		if (runtimeNode.perNumber.extension != null) {
			for (int count = 0; count < runtimeNode.perNumber.extension.length; count++) {
				NumberInterval interval = runtimeNode.perNumber.extension[count];
				if (value <= interval.ub && value >= interval.lb) {
					return;
				}
			}
		}
		throw new ConstraintException("INTEGER constraint violation", context.valuePath);
	}

	/**
	 * Same algorithm as the int case, on long values. Every bound and interval limit is read
	 * through a cast to LongIntegerValue, so the node's bounds must be instances of that class.
	 */
	public void visit(LongInteger runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_LONG_INTEGER)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		if (runtimeNode.perNumber.isExtensible && !isEncodingMode) {
			return;
		}
		ILongIntegerValue localValue = (ILongIntegerValue) inValue;
		long value = localValue.asnGetLongValue(context);
		if (value > ((LongIntegerValue) runtimeNode.perNumber.ub).value || value < ((LongIntegerValue) runtimeNode.perNumber.lb).value) {
			if (runtimeNode.perNumber.extension != null) {
				for (int count = 0; count < runtimeNode.perNumber.extension.length; count++) {
					LargeNumberInterval interval = runtimeNode.perNumber.extension[count];
					if (value <= ((LongIntegerValue) interval.ub).value && value >= ((LongIntegerValue) interval.lb).value) {
						return;
					}
				}
			}
			throw new ConstraintException("INTEGER constraint violation", context.valuePath);
		}
		if (runtimeNode.perNumber.root == null) {
			return;
		}
		for (int count = 0; count < runtimeNode.perNumber.root.length; count++) {
			LargeNumberInterval interval = runtimeNode.perNumber.root[count];
			if (value <= ((LongIntegerValue) interval.ub).value && value >= ((LongIntegerValue) interval.lb).value) {
				return;
			}
		}
		if (runtimeNode.perNumber.extension != null) {
			for (int count = 0; count < runtimeNode.perNumber.extension.length; count++) {
				LargeNumberInterval interval = runtimeNode.perNumber.extension[count];
				if (value <= ((LongIntegerValue) interval.ub).value && value >= ((LongIntegerValue) interval.lb).value) {
					return;
				}
			}
		}
		throw new ConstraintException("INTEGER constraint violation", context.valuePath);
	}

	/**
	 * Same algorithm for integers held in octet string form, compared with
	 * HugeInteger.compareValues, where a positive result means the value is above the bound. A
	 * bound whose ByteString is null leaves the result at 0, which counts as within that side, so
	 * that side stays open. Example: with a null lower value and an upper value of 1000, any value
	 * not above 1000 passes the bounds test.
	 */
	public void visit(HugeInteger runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_HUGE_INTEGER)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		if (runtimeNode.perNumber.isExtensible && !isEncodingMode) {
			return;
		}
		IOctetStringValue localValue = (IOctetStringValue) inValue;
		byte[] value = localValue.asnGetOSValue(context);
		int ubCompResult = 0;
		ByteString valStr = ((HugeIntegerValue) runtimeNode.perNumber.ub).value;
		if (valStr != null) {
			ubCompResult = HugeInteger.compareValues(value, valStr);
		}
		int lbCompResult = 0;
		valStr = ((HugeIntegerValue) runtimeNode.perNumber.lb).value;
		if (valStr != null) {
			lbCompResult = HugeInteger.compareValues(value, valStr);
		}
		// Outside the overall bounds, so only an extension interval can still accept the value;
		// null limits inside those intervals are open in the same way.
		if (ubCompResult > 0 || lbCompResult < 0) {
			if (runtimeNode.perNumber.extension != null) {
				for (int count = 0; count < runtimeNode.perNumber.extension.length; count++) {
					LargeNumberInterval interval = runtimeNode.perNumber.extension[count];
					ubCompResult = 0;
					valStr = ((HugeIntegerValue) interval.ub).value;
					if (valStr != null) {
						ubCompResult = HugeInteger.compareValues(value, valStr);
					}
					lbCompResult = 0;
					valStr = ((HugeIntegerValue) interval.lb).value;
					if (valStr != null) {
						lbCompResult = HugeInteger.compareValues(value, valStr);
					}
					if (ubCompResult <= 0 && lbCompResult >= 0) {
						return;
					}
				}
			}
			throw new ConstraintException("INTEGER constraint violation", context.valuePath);
		}
		// Inside the bounds with no root interval list, so the value is accepted.
		if (runtimeNode.perNumber.root == null) {
			return;
		}
		for (int count = 0; count < runtimeNode.perNumber.root.length; count++) {
			LargeNumberInterval interval = runtimeNode.perNumber.root[count];
			ubCompResult = 0;
			valStr = ((HugeIntegerValue) interval.ub).value;
			if (valStr != null) {
				ubCompResult = HugeInteger.compareValues(value, valStr);
			}
			lbCompResult = 0;
			valStr = ((HugeIntegerValue) interval.lb).value;
			if (valStr != null) {
				lbCompResult = HugeInteger.compareValues(value, valStr);
			}
			if (ubCompResult <= 0 && lbCompResult >= 0) {
				return;
			}
		}
		if (runtimeNode.perNumber.extension != null) {
			for (int count = 0; count < runtimeNode.perNumber.extension.length; count++) {
				LargeNumberInterval interval = runtimeNode.perNumber.extension[count];
				ubCompResult = 0;
				valStr = ((HugeIntegerValue) interval.ub).value;
				if (valStr != null) {
					ubCompResult = HugeInteger.compareValues(value, valStr);
				}
				lbCompResult = 0;
				valStr = ((HugeIntegerValue) interval.lb).value;
				if (valStr != null) {
					lbCompResult = HugeInteger.compareValues(value, valStr);
				}
				if (ubCompResult <= 0 && lbCompResult >= 0) {
					return;
				}
			}
		}
		throw new ConstraintException("INTEGER constraint violation", context.valuePath);
	}

	/**
	 * Checks ENUMERATED values in either value form. A plain enumerated value must be in the root.
	 * With a canonical root its number must be a valid index, for example 0, 1 or 2 when the root
	 * has three items; otherwise it must equal one item's value. An extensible enumerated value is
	 * checked only in encoding mode. Any other nature is a structure error.
	 */
	public void visit(Enumerated runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_ENUMERATED)) {
			IEnumeratedValue localValue = (IEnumeratedValue) inValue;
			int value = localValue.asnGetEnumeratedValue(context);
			if (runtimeNode.hasCanonicalRoot) {
				if (value >= runtimeNode.root.length || value < 0) {
					throw new ConstraintException("ENUMERATED constraint violation", context.valuePath);
				}
				return;
			}
			// Without a canonical root only the root items' values count; extension items are
			// never searched for the plain value form.
			for (int count = 0; count < runtimeNode.root.length; count++) {
				NamedEnumerated namedEnum = runtimeNode.root[count];
				if (namedEnum.value == value) {
					return;
				}
			}
			throw new ConstraintException("ENUMERATED constraint violation", context.valuePath);
		} else if (inValue.asnIsNature(IType.NATURE_EXT_ENUMERATED)) {
			if (isEncodingMode) {
				IExtEnumeratedValue localValue = (IExtEnumeratedValue) inValue;
				// A value flagged as an unknown extension is accepted without its number being
				// read.
				if (localValue.asnIsUnknownEnumeratedExtension(context)) {
					return;
				}
				int value = localValue.asnGetEnumeratedValue(context);
				// Unlike the plain case, a number outside the canonical index range does not fail
				// here. It falls through to the searches over the named root and extension items.
				if (runtimeNode.hasCanonicalRoot && value < runtimeNode.root.length && value >= 0) {
					return;
				}
				for (int count = 0; count < runtimeNode.root.length; count++) {
					NamedEnumerated namedEnum = runtimeNode.root[count];
					if (namedEnum.value == value) {
						return;
					}
				}
				for (int count = 0; count < runtimeNode.extensions.length; count++) {
					NamedEnumerated namedEnum = runtimeNode.extensions[count];
					if (namedEnum.value == value) {
						return;
					}
				}
				throw new ConstraintException("ENUMERATED constraint violation", context.valuePath);
			} else {
				return;
			}
		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
	}

	public void visit(Null runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_NULL)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
	}

	/**
	 * Checks SET OF and SEQUENCE OF values; SetOf is routed here. The element count must satisfy
	 * the length constraint, unless the constraint is extensible and the check is not for
	 * encoding. The count must be within the overall bounds and a root interval if any exist, or
	 * else inside an extension interval. Each element is then visited as a new occurrence on the
	 * value path, and the shared inValue is put back afterwards.
	 */
	public void visit(SequenceOf runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;
		int nbItem = localValue.asnGetSetSeqOfCount(context);
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		if (!perLen.isExtensible || isEncodingMode) {
			boolean found = false;
			// found stays false when the count is outside the overall bounds, which sends the
			// count straight to the extension intervals.
			if (nbItem >= perLen.lb && nbItem <= perLen.ub) {
				if (perLen.root == null) {
					found = true;
				} else {
					for (int count = 0; count < perLen.root.length; count++) {
						NumberInterval interval = perLen.root[count];
						if (nbItem <= interval.ub && nbItem >= interval.lb) {
							found = true;
							break;
						}
					}
				}
			}
			if (!found) {
				if (perLen.extension != null) {
					for (int count = 0; count < perLen.extension.length; count++) {
						NumberInterval interval = perLen.extension[count];
						if (nbItem <= interval.ub && nbItem >= interval.lb) {
							found = true;
							break;
						}
					}
				}
			}
			if (!found) {
				throw new ConstraintException("SEQUENCE OF or SET OF constraint violation", context.valuePath);
			}
		}
		Type elementType = runtimeNode.namedType.type;
		context.valuePath.push(runtimeNode.namedType);
		context.valuePath.pop();
		if (isRecursiveVisit) {
			for (int count = 0; count < nbItem; count++) {
				// Each element is entered as a new occurrence of the same named type, and its
				// value replaces inValue so the element type's visit sees that element.
				context.valuePath.pushNewOcc(runtimeNode.namedType);
				inValue = localValue.asnGetSetSeqOfValue(context, count);
				elementType.accept(this);
				context.valuePath.pop();
			}
		}
		// Restores the list value so the caller, for example an enclosing SEQUENCE loop, still
		// sees the value it passed in.
		inValue = localValue;
	}

	public void visit(SetOf runtimeNode) throws Exception {
		visit((SequenceOf) runtimeNode);
	}

	/**
	 * Checks SEQUENCE and SET values; Set is routed here, and so are the sequences behind
	 * EXTERNAL, EMBEDDED PDV, INSTANCE OF and CHARACTER STRING. Root components are visited in
	 * order, and an absent mandatory one fails at once. For extensible types the extension
	 * additions follow: single additions and groups are tested for presence, and in an extensible
	 * SEQUENCE an addition present after an absent mandatory one is rejected.
	 */
	public void visit(Sequence runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		ISetSeqValue localValue = (ISetSeqValue) inValue;
		// Root components sit in one array, root1Count items followed by root2Count items, and
		// both runs are visited here in array order.
		int rootCount = runtimeNode.root1Count + runtimeNode.root2Count;

		// Only nodes with an at-notation id take this step. The shared context is reset for this
		// node and filled from this value before any component is visited. Open type fields
		// further down pass the same context to their object set lookup.
		if (runtimeNode.atNotationId != null) {
			atNotationContext.resetValues(runtimeNode.atNotationId);
			runtimeNode.buildTmpDefaultValues(context, atNotationContext, localValue);
		}
		for (int count = 0; count < rootCount; count++) {
			SetSeqNamedType namedType = runtimeNode.root[count];
			// A null component value means the field is absent. Optional fields may be absent;
			// mandatory ones may not.
			inValue = localValue.asnGetSetSeqValue(context, namedType);
			if (inValue != null) {
				if (isRecursiveVisit) {
					context.valuePath.push(namedType);
					namedType.type.accept(this);
					context.valuePath.pop();
				}
			} else if (namedType.isMandatory) {
				throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
			}
		}
		if (runtimeNode.isExtensible) {
			// The ordering rule below applies only when the node's nature is NATURE_EXT_SEQUENCE,
			// so SET values are exempt.
			boolean inSequence = (runtimeNode.getNature() == IType.NATURE_EXT_SEQUENCE);
			// Becomes true at the first absent mandatory addition, or at an absent group whose
			// optionality is 1. From then on any present addition in a SEQUENCE is an error.
			// Example: a mandatory addition a that is absent, followed by a present addition b,
			// fails; b present followed by a absent passes.
			boolean absentMandatoryExtension = false;
			for (int count = 0; count < runtimeNode.extensionCount; count++) {
				SetSeqExtensionAddition ext = runtimeNode.extensions[count];
				if (!ext.isGroup) {
					// A single addition is held as a one-item group, so its named type is root[0].
					SetSeqNamedType namedType = ext.root[0];
					inValue = localValue.asnGetSetSeqValue(context, namedType);
					if (inValue != null) {
						if (absentMandatoryExtension && inSequence) {
							throw new ConstraintException("Present extension after absent mandatory extension in SEQUENCE or SET", context.valuePath);
						}
						if (isRecursiveVisit) {
							context.valuePath.push(namedType);
							namedType.type.accept(this);
							context.valuePath.pop();
						}
					} else if (namedType.isMandatory) {
						absentMandatoryExtension = true;
					}
				}else if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, ext)) {
					if (absentMandatoryExtension && inSequence) {
						throw new ConstraintException("Present extension after absent mandatory extension in SEQUENCE or SET", context.valuePath);
					}
					// A present group must hold at least one component, and every mandatory
					// component of the group must be there.
					boolean emptyGroup = true;
					for (int i = 0; i < ext.root.length; i++) {
						SetSeqNamedType namedType = ext.root[i];
						inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, ext, namedType);
						if (inValue != null) {
							emptyGroup = false;
							if (isRecursiveVisit) {
								context.valuePath.push(namedType);
								namedType.type.accept(this);
								context.valuePath.pop();
							}
						} else if (namedType.isMandatory) {
							throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
						}
					}
					if (emptyGroup) {
						throw new ConstraintException("Empty extension group in SEQUENCE or SET", context.valuePath);
					}
				} else if (ext.optionality == 1) {
					absentMandatoryExtension = true;
				}
			}
		}
		// Puts back the sequence value that the components replaced above.
		inValue = localValue;
	}

	public void visit(Set runtimeNode) throws Exception {
		visit((Sequence) runtimeNode);
	}

	/**
	 * Checks one extension group on its own, with inValue holding the enclosing SET or SEQUENCE
	 * value. Members are read straight from that value, not through the group accessors used
	 * above. The rules are the same: no missing mandatory member and at least one member present.
	 */
	public void visit(SetSeqExtensionAddition runtimeNode) throws Exception {
		ISetSeqValue localValue = (ISetSeqValue) inValue;
		boolean emptyGroup = true;
		for (int i = 0; i < runtimeNode.root.length; i++) {
			SetSeqNamedType namedType = runtimeNode.root[i];
			inValue = localValue.asnGetSetSeqValue(context, namedType);
			if (inValue != null) {
				emptyGroup = false;
				if (isRecursiveVisit) {
					context.valuePath.push(namedType);
					namedType.type.accept(this);
					context.valuePath.pop();
				}
			} else if (namedType.isMandatory) {
				throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
			}
		}
		if (emptyGroup) {
			throw new ConstraintException("Empty extension group in SEQUENCE or SET", context.valuePath);
		}
		inValue = localValue;
	}

	/**
	 * EXTERNAL is checked only as its associated SEQUENCE, without an extra path entry.
	 */
	public void visit(External runtimeNode) throws Exception {
		visit(runtimeNode.sequence);
	}

	/**
	 * When the node carries a predefined case, the identification alternative is checked before
	 * the general SEQUENCE check. The first component must be a CHOICE value naming a known
	 * alternative. If both a fixed abstract value and a fixed transfer value are set, the
	 * alternative's field number must be 0, and its SEQUENCE must hold abstract and transfer
	 * object identifiers equal to them. Otherwise the field number must be 5.
	 */
	public void visit(EmbeddedPdv runtimeNode) throws Exception {
		if (runtimeNode.perCase.isPredefinedCase) {
			SetSeqNamedType namedType = runtimeNode.sequence.root[0];
			Choice identification = (Choice) namedType.type;

			if (!inValue.asnIsNature(IType.NATURE_SEQUENCE)) {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
			}
			ISetSeqValue localValue = (ISetSeqValue) inValue;
			IValue value = localValue.asnGetSetSeqValue(context, namedType);
			if (value == null) {
				throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
			}
			if (value.asnIsNature(IType.NATURE_CHOICE)) {

			} else {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
			}
			IChoiceValue identValue = (IChoiceValue) value;
			// The alternative is looked up among the identification CHOICE's named types; null
			// means the value names none of them.
			ChoiceNamedType identNamedType = (ChoiceNamedType) identValue.asnGetChoiceNamedType(context, identification.namedType);
			if (identNamedType == null) {
				throw new InvalidStructureException("the value has an invalid choice alternative", context.valuePath);
			}
			short alternative = identNamedType.getFieldNumber(context);
			if (runtimeNode.perCase.abstractField!=null && runtimeNode.perCase.transferField != null) {
				if (alternative != 0) {
					throw new ConstraintException("EMBEDDED PDV constraint violation", context.valuePath);
				}
				// The selected alternative's SEQUENCE supplies the abstract component as root[0]
				// and the transfer component as root[1], compared in that order.
				Sequence syntaxes = (Sequence) ((Sequence) identNamedType.type);
				value = identValue.asnGetChoiceValue(context);
				if (value == null) {
					throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
				}
				if (value.asnIsNature(IType.NATURE_SEQUENCE)) {

				} else {
					throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
				}
				ISetSeqValue syntValue = (ISetSeqValue) value;
				SetSeqNamedType abstractNamedType = syntaxes.root[0];
				value = syntValue.asnGetSetSeqValue(context, abstractNamedType);
				if (value == null) {
					throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
				}
				if (value.asnIsNature(IType.NATURE_OBJECT_IDENTIFIER)) {

				} else {
					throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
				}
				// equalValues compares the object identifier in the value with the fixed abstract
				// value from the node's case.
				if (!abstractNamedType.type.equalValues(context, runtimeNode.perCase.abstractField, value)) {
					throw new ConstraintException("EMBEDDED PDV constraint violation", context.valuePath);
				}
				SetSeqNamedType transferNamedType = syntaxes.root[1];
				value = syntValue.asnGetSetSeqValue(context, transferNamedType);
				if (value == null) {
					throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
				}
				if (value.asnIsNature(IType.NATURE_OBJECT_IDENTIFIER)) {

				} else {
					throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
				}
				if (!transferNamedType.type.equalValues(context, runtimeNode.perCase.transferField, value)) {
					throw new ConstraintException("EMBEDDED PDV constraint violation", context.valuePath);
				}
			} else if (alternative != 5) {
				throw new ConstraintException("EMBEDDED PDV constraint violation", context.valuePath);
			}
		}
		// Runs for the predefined case too, so the identification is also visited as an ordinary
		// component.
		visit(runtimeNode.sequence);
	}

	public void visit(InstanceOf runtimeNode) throws Exception {
		visit(runtimeNode.sequence);
	}

	/**
	 * Same predefined-case rules as the EMBEDDED PDV check, applied to the CHARACTER STRING
	 * sequence before it is checked as a SEQUENCE.
	 */
	public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
		if (runtimeNode.perCase.isPredefinedCase) {
			SetSeqNamedType namedType = runtimeNode.sequence.root[0];
			Choice identification = (Choice) namedType.type;
			if (!inValue.asnIsNature(IType.NATURE_SEQUENCE)) {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
			}
			ISetSeqValue localValue = (ISetSeqValue) inValue;
			IValue value = localValue.asnGetSetSeqValue(context, namedType);
			if (value == null) {
				throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
			}
			if (value.asnIsNature(IType.NATURE_CHOICE)) {

			} else {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
			}
			IChoiceValue identValue = (IChoiceValue) value;
			ChoiceNamedType identNamedType = (ChoiceNamedType) identValue.asnGetChoiceNamedType(context, identification.namedType);
			if (identNamedType == null) {
				throw new InvalidStructureException("the value has an invalid choice alternative", context.valuePath);
			}
			short alternative = identNamedType.getFieldNumber(context);
			if (runtimeNode.perCase.abstractField != null && runtimeNode.perCase.transferField != null) {
				if (alternative != 0) {
					throw new ConstraintException("EMBEDDED PDV constraint violation", context.valuePath);
				}
				Sequence syntaxes = (Sequence) ((Sequence) identNamedType.type);
				value = identValue.asnGetChoiceValue(context);
				if (value == null) {
					throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
				}
				if (value.asnIsNature(IType.NATURE_SEQUENCE)) {

				} else {
					throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
				}
				ISetSeqValue syntValue = (ISetSeqValue) value;
				SetSeqNamedType abstractNamedType = syntaxes.root[0];
				value = syntValue.asnGetSetSeqValue(context, abstractNamedType);
				if (value == null) {
					throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
				}
				if (value.asnIsNature(IType.NATURE_OBJECT_IDENTIFIER)) {

				} else {
					throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
				}
				if (!abstractNamedType.type.equalValues(context, runtimeNode.perCase.abstractField, value)) {
					throw new ConstraintException("CHARACTER STRING constraint violation", context.valuePath);
				}
				SetSeqNamedType transferNamedType = syntaxes.root[1];
				value = syntValue.asnGetSetSeqValue(context, transferNamedType);
				if (value == null) {
					throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
				}
				if (value.asnIsNature(IType.NATURE_OBJECT_IDENTIFIER)) {

				} else {
					throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
				}
				if (!transferNamedType.type.equalValues(context, runtimeNode.perCase.transferField, value)) {
					throw new ConstraintException("CHARACTER STRING constraint violation", context.valuePath);
				}
			} else if (alternative != 5) {
				throw new ConstraintException("EMBEDDED PDV constraint violation", context.valuePath);
			}
		}
		visit(runtimeNode.sequence);
	}

	/**
	 * Checks a CHOICE value. An extensible choice value flagged as an unknown extension passes
	 * with nothing else checked. Otherwise the chosen alternative must be one of this node's named
	 * types and must carry a value, which is then visited under the alternative's path entry.
	 */
	public void visit(Choice runtimeNode) throws Exception {
		IChoiceValue localValue;

		// The extensible nature is tested first; a value with neither choice nature is a structure
		// error.
		if (inValue.asnIsNature(IType.NATURE_EXT_CHOICE)) {
			if (((IExtChoiceValue) inValue).asnIsUnknownChoiceExtension(context)) {
				return;
			}
		} else if (!inValue.asnIsNature(IType.NATURE_CHOICE)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		localValue = (IChoiceValue) inValue;
		ChoiceNamedType namedType = (ChoiceNamedType) localValue.asnGetChoiceNamedType(context, runtimeNode.namedType);
		if (namedType == null) {
			throw new InvalidStructureException("the value has an invalid choice alternative", context.valuePath);
		}
		inValue = localValue.asnGetChoiceValue(context);
		if (inValue == null) {
			throw new InvalidStructureException("the choice has a missing value ", context.valuePath);
		}
		if (isRecursiveVisit) {
			context.valuePath.push(namedType);
			namedType.type.accept(this);
			context.valuePath.pop();
		}
		// Restores the choice value that the alternative's value replaced above.
		inValue = localValue;
	}

	/**
	 * The length in octets must satisfy the size constraint: inside lb..ub and, when root
	 * intervals exist, inside one of them, or else inside an extension interval. Example with lb
	 * 1, ub 8 and no root list: 4 octets pass, and 0 octets fail unless an extension interval
	 * covers 0.
	 */
	public void visit(OctetString runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_OCTET_STRING)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		// Decoded values of an extensible size constraint are not size checked.
		if (perLen.isExtensible && !isEncodingMode) {
			return;
		}
		IOctetStringValue localValue = (IOctetStringValue) inValue;
		byte[] value = localValue.asnGetOSValue(context);
		if (value.length >= perLen.lb && value.length <= perLen.ub) {
			if (perLen.root == null) {
				return;
			}
			for (int count = 0; count < perLen.root.length; count++) {
				NumberInterval interval = perLen.root[count];
				if (value.length <= interval.ub && value.length >= interval.lb) {
					return;
				}
			}
		}
		if (perLen.extension != null) {
			for (int count = 0; count < perLen.extension.length; count++) {
				NumberInterval interval = perLen.extension[count];
				if (value.length <= interval.ub && value.length >= interval.lb) {
					return;
				}
			}
		}
		throw new ConstraintException("OCTET STRING constraint violation", context.valuePath);
	}

	/**
	 * Same size rules as OCTET STRING, counted in bits instead of octets, so a 12-bit value is
	 * checked with length 12.
	 */
	public void visit(BitString runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_BIT_STRING)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		if (perLen.isExtensible && !isEncodingMode) {
			return;
		}
		IBitStringValue localValue = (IBitStringValue) inValue;
		int bitCount = localValue.asnGetBSBitCount(context);
		if (bitCount >= perLen.lb && bitCount <= perLen.ub) {
			if (perLen.root == null) {
				return;
			}
			for (int count = 0; count < perLen.root.length; count++) {
				NumberInterval interval = perLen.root[count];
				if (bitCount <= interval.ub && bitCount >= interval.lb) {
					return;
				}
			}
		}
		if (perLen.extension != null) {
			for (int count = 0; count < perLen.extension.length; count++) {
				NumberInterval interval = perLen.extension[count];
				if (bitCount <= interval.ub && bitCount >= interval.lb) {
					return;
				}
			}
		}
		throw new ConstraintException("BIT STRING constraint violation", context.valuePath);
	}

	/**
	 * A BIT STRING with a contents constraint. Content that is still encoded is size checked in
	 * bits, like a plain BIT STRING. Decoded content must come from the abstract syntax's type
	 * assignment at its index, which must be the very object held as the node's containing
	 * assignment. That content is then visited as that type. A node with an encodedByValue setting
	 * rejects decoded content.
	 */
	public void visit(ContainingBitString runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IContainingBitStringValue localValue = (IContainingBitStringValue) inValue;
		boolean isDecoded = localValue.asnIsDecodedValue(context);
		if (!isDecoded) {
			PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
			if (perLen.isExtensible && !isEncodingMode) {
				return;
			}
			int bitCount = localValue.asnGetCBSBitCount(context);
			if (bitCount >= perLen.lb && bitCount <= perLen.ub) {
				if (perLen.root == null) {
					return;
				}
				for (int count = 0; count < perLen.root.length; count++) {
					NumberInterval interval = perLen.root[count];
					if (bitCount <= interval.ub && bitCount >= interval.lb) {
						return;
					}
				}
			}
			if (perLen.extension != null) {
				for (int count = 0; count < perLen.extension.length; count++) {
					NumberInterval interval = perLen.extension[count];
					if (bitCount <= interval.ub && bitCount >= interval.lb) {
						return;
					}
				}
			}
			throw new ConstraintException("BIT STRING constraint violation");
		}
		int index = localValue.asnGetDecodedTypeIndex(context);
		AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
		// The index must be below the assignment count; otherwise the content is rejected below as
		// an invalid message type.
		if (index < abstractSyntax.typeAssignment.length) {
			TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];
			if (runtimeNode.encodedByValue != null) {
				throw new InvalidValueException("containing bit string in decoded form expected", context.valuePath);
			}
			// Identity comparison: the decoded content must use the exact assignment object named
			// by the constraint.
			if (containingTypeAss != runtimeNode.containingTypeAss) {
				throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
			}
			// The path and inValue switch to the contained value only for this visit and are
			// restored right after it.
			if (isRecursiveVisit) {
				context.valuePath.push(containingTypeAss);
				inValue = localValue.asnGetDecodedValue(context);
				containingTypeAss.type.accept(this);
				context.valuePath.pop();
				inValue = localValue;
			}
			return;
		}
		throw new InvalidValueException("the type in the open type is not a valid message type", context.valuePath);
	}

	/**
	 * Same as the contained BIT STRING case, with octet content read through the open type value
	 * interface and size counted in octets.
	 */
	public void visit(ContainingOctetString runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IOpenTypeValue localValue = (IOpenTypeValue) inValue;
		boolean isDecoded = localValue.asnIsDecodedValue(context);
		if (!isDecoded) {
			PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
			if (perLen.isExtensible && !isEncodingMode) {
				return;
			}
			byte[] value = localValue.asnGetEncodedValue(context);
			if (value.length >= perLen.lb && value.length <= perLen.ub) {
				if (perLen.root == null) {
					return;
				}
				for (int count = 0; count < perLen.root.length; count++) {
					NumberInterval interval = perLen.root[count];
					if (value.length <= interval.ub && value.length >= interval.lb) {
						return;
					}
				}
			}
			if (perLen.extension != null) {
				for (int count = 0; count < perLen.extension.length; count++) {
					NumberInterval interval = perLen.extension[count];
					if (value.length <= interval.ub && value.length >= interval.lb) {
						return;
					}
				}
			}
			throw new ConstraintException("OCTET STRING constraint violation", context.valuePath);
		}
		int index = localValue.asnGetDecodedTypeIndex(context);
		AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
		if (index < abstractSyntax.typeAssignment.length) {
			TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];
			if (runtimeNode.encodedByValue != null) {
				throw new InvalidValueException("containing octet string in decoded form expected", context.valuePath);
			}
			if (containingTypeAss != runtimeNode.containingTypeAss) {
				throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
			}
			if (isRecursiveVisit) {
				context.valuePath.push(containingTypeAss);
				inValue = localValue.asnGetDecodedValue(context);
				containingTypeAss.type.accept(this);
				context.valuePath.pop();
				inValue = localValue;
			}
			return;
		}
		throw new InvalidValueException("the type in the open type is not a valid message type", context.valuePath);
	}

	/**
	 * Checks a known-multiplier character string for size and alphabet. The top alphabet bound
	 * decides how characters are counted. Below 0x10000, each char is one character and size is
	 * checked before the alphabet. Otherwise surrogate pairs are merged into one code point that
	 * is counted once and checked against the alphabet, and size is checked after the whole string
	 * has been scanned.
	 */
	public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature())) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
		String value = localValue.asnGetUSValue(context);

		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		PerEffectiveKnownMultiplierCharacterStringConstraint perChar = runtimeNode.perAlphabet;

		// The last interval's upper bound is used as the top of the alphabet.
		if (perChar.interval[perChar.interval.length - 1].vub < 0x10000) {
			if (!perLen.isExtensible || isEncodingMode) {
				boolean found = false;
				if (value.length() >= perLen.lb && value.length() <= perLen.ub) {
					if (perLen.root == null) {
						found = true;
					} else {
						for (int count = 0; count < perLen.root.length; count++) {
							NumberInterval interval = perLen.root[count];
							if (value.length() <= interval.ub && value.length() >= interval.lb) {
								found = true;
								break;
							}
						}
					}
				}

				if (!found) {
					if (perLen.extension != null) {
						for (int count = 0; count < perLen.extension.length; count++) {
							NumberInterval interval = perLen.extension[count];
							if (value.length() <= interval.ub && value.length() >= interval.lb) {
								found = true;
								break;
							}
						}
					}
				}

				if (!found) {
					throw new ConstraintException("String size constraint violation", context.valuePath);
				}
			}
			// Each UTF-16 unit is tested against the alphabet intervals; a match in any one
			// interval is enough.
			for (int count = 0; count < value.length(); count++) {
				boolean found = false;
				char charValue = value.charAt(count);
				for (int i = 0; i < perChar.interval.length; i++) {
					PerAlphabetInterval interval = perChar.interval[i];
					if (charValue <= interval.vub && charValue >= interval.vlb) {
						found = true;
						break;
					}
				}
				if (!found) {
					throw new ConstraintException("String alphabet constraint violation", context.valuePath);
				}
			}
		} else {
			// the alphabet goes beyond the BMP: surrogate pairs count as one character
			int length = 0;
			for (int count = 0; count < value.length(); count++) {
				boolean found = false;
				int charValue = value.charAt(count);
				// A high surrogate followed by a low surrogate is merged; a lone surrogate is
				// tested as its own value.
				if (charValue >= 0xD800 && charValue <= 0xDBFF && count + 1 < value.length()) {
					char c2 = value.charAt(count + 1);
					if (c2 >= 0xDC00 && c2 <= 0xDFFF) {
						// UTF-16 decoding: (high - 0xD800) shifted by 10, plus (low - 0xDC00) plus
						// 0x10000, with the two constants folded into 0x2400. Example: 0xD83D then
						// 0xDE00 gives 0xF400 + 0xDE00 + 0x2400 = 0x1F600.
						charValue = (((charValue - 0xD800) << 10) + c2 + 0x2400);
						// Skips the low surrogate so that the pair is counted as one character.
						count++;
					}
				}

				length++;
				for (int i = 0; i < perChar.interval.length; i++) {
					PerAlphabetInterval interval = perChar.interval[i];
					if (charValue <= interval.vub && charValue >= interval.vlb) {
						found = true;
						break;
					}
				}
				if (!found) {
					throw new ConstraintException("String alphabet constraint violation", context.valuePath);
				}
			}
			
			// Size is checked on the code point count, so two characters outside the BMP have
			// length 2, not 4.
			if (!perLen.isExtensible || isEncodingMode) {
				if (length >= perLen.lb && length <= perLen.ub) {
					if (perLen.root == null) {
						return;
					}
					for (int count = 0; count < perLen.root.length; count++) {
						NumberInterval interval = perLen.root[count];
						if (length <= interval.ub && length >= interval.lb) {
							return;
						}
					}
				}
				if (perLen.extension != null) {
					for (int count = 0; count < perLen.extension.length; count++) {
						NumberInterval interval = perLen.extension[count];
						if (length <= interval.ub && length >= interval.lb) {
							return;
						}
					}
				}
				throw new ConstraintException("String size constraint violation", context.valuePath);
			}
		}
	}

	/**
	 * Only the nature is tested here, as for BOOLEAN, NULL, time, object identifier and REAL
	 * values; no size or alphabet constraint is applied.
	 */
	public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
	}

	public void visit(Time runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
	}

	public void visit(ObjectIdentifier runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature())) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
	}

	public void visit(Real runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_REAL)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
	}

	/**
	 * Checks an open type field. Values that are still encoded pass without further checks. A
	 * decoded value must name an existing type assignment. With automatic decoding, that
	 * assignment must be the one the first table constraint selects from its object set. The
	 * decoded value is then visited as that type.
	 */
	public void visit(OpenTypeFieldType runtimeNode) throws Exception {
		if (inValue.asnIsNature(IType.NATURE_OPEN_TYPE)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IOpenTypeValue localValue = (IOpenTypeValue) inValue;
		boolean isDecoded = localValue.asnIsDecodedValue(context);
		if (isDecoded == false) {
			return;
		}
		int index = localValue.asnGetDecodedTypeIndex(context);
		IAbstractSyntax abstractSyntax = context.getAbstractSyntax();
		if (index < ((AbstractSyntax) abstractSyntax).typeAssignment.length) {
			TypeAssignment openTypeAss = ((AbstractSyntax) abstractSyntax).typeAssignment[index];

			//check the table constraint
			if (runtimeNode.isAutomaticDecoding) {
				ObjectSet oSet = runtimeNode.openTypeConstraint[0].objectSet;
				// The lookup uses the at-notation context that enclosing SEQUENCE visits reset and
				// filled from their values earlier in the same run.
				TypeAssignment localTypeAss = oSet.getTypeAssEntry(context, runtimeNode.openTypeConstraint[0], atNotationContext);

				// Identity comparison: the decoded value must use the very assignment object that
				// the lookup returns.
				if (localTypeAss != openTypeAss) {
					throw new ConstraintException("Component Relation Constraint violation", context.valuePath);
				}
			}
			if (isRecursiveVisit) {
				context.valuePath.push(openTypeAss);

				inValue = localValue.asnGetDecodedValue(context);
				openTypeAss.type.accept(this);
				context.valuePath.pop();
				inValue = localValue;
			}

			return;
		}
		throw new InvalidValueException("the type in the open type is not a valid message type", context.valuePath);
	}

	/**
	 * Checks the numeric ranges of a date according to its date type. Type 6 checks month 1..12,
	 * type 22 day 1..31 and month, type 10 week 1..53, type 26 day 1..7 and week, and type 18 day
	 * 1..366. Any other type gets no range check. Day and month are checked independently of each
	 * other.
	 */
	private static void checkDateValue(Context context, IISO8601DateValue apiValue) throws InvalidValueException {
		byte dateType = apiValue.asnGetDateType(context);
		int month, day, week;
		switch (dateType) {
			case 6 :
				month = apiValue.asnGetMonth(context);
				if (month < 1 || month > 12) {
					throw new ConstraintException("Invalid month number");
				}
				break;
			case 22 :
				day = apiValue.asnGetDay(context);
				if (day < 1 || day > 31) {
					throw new ConstraintException("Invalid day number");
				}
				month = apiValue.asnGetMonth(context);
				if (month < 1 || month > 12) {
					throw new ConstraintException("Invalid month number");
				}
				break;
			case 10 :
				week = apiValue.asnGetWeek(context);
				if (week < 1 || week > 53) {
					throw new ConstraintException("Invalid week number");
				}
				break;
			case 26 :
				day = apiValue.asnGetDay(context);
				if (day < 1 || day > 7) {
					throw new ConstraintException("Invalid day number");
				}
				week = apiValue.asnGetWeek(context);
				if (week < 1 || week > 53) {
					throw new ConstraintException("Invalid week number");
				}
				break;
			case 18 :
				day = apiValue.asnGetDay(context);
				if (day < 1 || day > 366) {
					throw new ConstraintException("Invalid day number");
				}
				break;
		}
	}

	public void visit(Date runtimeNode) throws Exception {
		// The value must report the node's nature and also implement the date interface, because
		// its fields are read through that interface.
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601DateValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601DateValue apiValue = (IISO8601DateValue) inValue;
		// A null result from the settings lookup is reported as a SETTINGS violation, and the
		// numeric fields are checked only after that lookup passes.
		Settings settings = ISO8601TimeToolkit.getSettingsDate(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		checkDateValue(context, apiValue);
	}

	/**
	 * Checks time-of-day fields chosen by bits of the time-of-day type. The hour is always read
	 * and may be 0..24. Minutes 0..59 are checked only when both low bits are set, and seconds
	 * 0..60 only when the three low bits are all set. A time difference is checked when the high
	 * nibble equals 0x40, and a fraction when the bit of value 8 is set.
	 */
	private static void checkTimeOfDayValue(Context context, IISO8601TimeOfDayValue apiValue) throws InvalidValueException {
		byte todType = apiValue.asnGetTimeOfDayType(context);
		int hour = apiValue.asnGetHour(context);
		if (hour < 0 || hour > 24) {
			throw new ConstraintException("Invalid hour number");
		}
		if ((todType & 3) == 3) {
			int minute = apiValue.asnGetMinute(context);
			if (minute < 0 || minute > 59) {
				throw new ConstraintException("Invalid minute number");
			}
			if ((todType & 7) == 7) {
				int second = apiValue.asnGetSecond(context);
				if (second < 0 || second > 60) {
					throw new ConstraintException("Invalid second number");
				}
			}
		}
		if ((todType & 0xf0) == 64) {
			int hourdiff = apiValue.asnGetDiffHour(context);
			int mindiff = apiValue.asnGetDiffMinute(context);
			// The difference may reach 15 hours only with 0 minutes: 14:59 and 15:00 pass, 15:30
			// fails on the last test, and 16:00 fails on the first.
			if (hourdiff > 15 || mindiff > 59 || (hourdiff == 15 && mindiff != 0)) {
				throw new ConstraintException("Invalid time difference");
			}
		}
		if ((todType & 8) != 0) {
			long f = apiValue.asnGetTimeOfDayFraction(context);
			int fd = apiValue.asnGetTimeOfDayFractionDigits(context);
			// The fraction must be non-negative and fit its digit count. For example, f 125 has
			// three digits, so fd 2 fails while fd 3 or 4 passes.
			if (f < 0 || fd < Long.toString(f).length()) {
				throw new ConstraintException("Invalid fraction component");
			}
		}

	}

	public void visit(TimeOfDay runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601TimeOfDayValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601TimeOfDayValue apiValue = (IISO8601TimeOfDayValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsTimeOfDay(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		checkTimeOfDayValue(context, apiValue);
	}

	/**
	 * Checks the date part and the time-of-day part of a date-time, skipping any part whose type
	 * is 0.
	 */
	private static void checkDateTimeValue(Context context, IISO8601DateTimeValue apiValue) throws InvalidValueException {
		IISO8601DateValue dateValue = apiValue.asnGetDate(context);
		IISO8601TimeOfDayValue todValue = apiValue.asnGetTime(context);
		if (dateValue.asnGetDateType(context) != 0) {
			checkDateValue(context, dateValue);
		}
		if (todValue.asnGetTimeOfDayType(context) != 0) {
			checkTimeOfDayValue(context, todValue);
		}
	}

	public void visit(DateTime runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601DateTimeValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601DateTimeValue apiValue = (IISO8601DateTimeValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsDateTime(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		checkDateTimeValue(context, apiValue);
	}

	/**
	 * Checks an interval given by start and end. Both points must have the same date type and the
	 * same time-of-day type, and a recurrence, when present, must not be negative. Each point is
	 * then checked as a date-time.
	 */
	private static void checkStartEndValue(Context context, IISO8601StartEndValue apiValue) throws InvalidValueException {
		IISO8601DateTimeValue startValue = apiValue.asnGetStart(context);
		byte startDateType = (startValue.asnGetDate(context)).asnGetDateType(context);
		byte startTimeType = (startValue.asnGetTime(context)).asnGetTimeOfDayType(context);

		IISO8601DateTimeValue endValue = apiValue.asnGetEnd(context);
		byte endDateType = (endValue.asnGetDate(context)).asnGetDateType(context);
		byte endTimeType = (endValue.asnGetTime(context)).asnGetTimeOfDayType(context);

		if (startDateType != endDateType || startTimeType != endTimeType) {
			throw new ConstraintException("Different date or time type for start and end");
		}
		if (apiValue.asnHasRecurrence(context) && apiValue.asnGetRecurrence(context) < 0) {
			throw new ConstraintException("Negative interval recurrence");
		}
		checkDateTimeValue(context, startValue);
		checkDateTimeValue(context, endValue);
	}

	public void visit(StartEnd runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601StartEndValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601StartEndValue apiValue = (IISO8601StartEndValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsStartEnd(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		checkStartEndValue(context, apiValue);
	}

	/**
	 * Checks the fraction, recurrence and components of a duration. When fd is positive, f must
	 * have no more decimal digits than fd; when fd is 0 the fraction must be 0; a negative fd
	 * fails. Example: fd 0 with f 5 fails, and fd 1 with f 5 passes.
	 */
	private static void checkDurationValue(Context context, IISO8601DurationValue apiValue) throws InvalidValueException {
		long f = apiValue.asnGetFraction(context);
		int fd = apiValue.asnGetFractionDigits(context);
		if (fd > 0) {
			if ((fd < Long.toString(f).length())) {
				throw new ConstraintException("Invalid fraction component");
			}
		} else if (fd < 0 || f != 0) {
			throw new ConstraintException("Invalid fraction component");
		}
		if (apiValue.asnHasRecurrence(context) && apiValue.asnGetRecurrence(context) < 0) {
			throw new ConstraintException("Negative interval recurrence");
		}
		// The accuracy picks where the fall-through below starts. Accuracy 2 checks hours, days,
		// months and years for negative values. Accuracy 0 checks every component from seconds to
		// years, 6 checks weeks only, and any other value checks none.
		int accuracy = apiValue.asnGetAccuracy(context);

		// cases fall through: every component down to the accuracy is checked
		switch (accuracy) {
			case 0 :
				if (apiValue.asnGetSeconds(context) < 0) {
					throw new ConstraintException("Negative duration component");
				}
			case 1 :
				if (apiValue.asnGetMinutes(context) < 0) {
					throw new ConstraintException("Negative duration component");
				}

			case 2 :
				if (apiValue.asnGetHours(context) < 0) {
					throw new ConstraintException("Negative duration component");
				}

			case 3 :
				if (apiValue.asnGetDays(context) < 0) {
					throw new ConstraintException("Negative duration component");
				}

			case 4 :
				if (apiValue.asnGetMonths(context) < 0) {
					throw new ConstraintException("Negative duration component");
				}

			case 5 :
				if (apiValue.asnGetYears(context) < 0) {
					throw new ConstraintException("Negative duration component");
				}
				break;
			case 6 :
				if (apiValue.asnGetWeeks(context) < 0) {
					throw new ConstraintException("Negative duration component");
				}
				break;
		}
	}

	/**
	 * The settings constraint is checked first, then the duration's own fields through the shared
	 * helper.
	 */
	public void visit(Duration runtimeNode) throws Exception {

		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601DurationValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601DurationValue apiValue = (IISO8601DurationValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsDuration(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		checkDurationValue(context, apiValue);
	}

	/**
	 * A start point followed by a duration. After the settings check, the start is checked as a
	 * date-time and then the duration's fields.
	 */
	public void visit(StartDuration runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601StartDurationValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601StartDurationValue apiValue = (IISO8601StartDurationValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsStartDuration(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		checkDateTimeValue(context, apiValue.asnGetStartPoint(context));
		checkDurationValue(context, apiValue.asnGetDuration(context));
	}

	/**
	 * A duration followed by an end point. Each is checked with the shared helpers once the
	 * settings constraint passes.
	 */
	public void visit(DurationEnd runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601DurationEndValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601DurationEndValue apiValue = (IISO8601DurationEndValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsDurationEnd(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		checkDurationValue(context, apiValue.asnGetDuration(context));
		checkDateTimeValue(context, apiValue.asnGetEndPoint(context));
	}

	/**
	 * Dispatches on the interval's time type: 4 is start and end, 5 a duration, 6 start and
	 * duration, 7 duration and end. Any other type gets only the settings check. The value from
	 * asnGetTimeValue is cast to the interface that its type selects.
	 */
	public void visit(Interval runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601IntervalValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601IntervalValue apiValue = (IISO8601IntervalValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsInterval(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}

		byte intervalType = apiValue.asnGetTimeType(context);
		switch (intervalType) {
			case 4 :
				checkStartEndValue(context, (IISO8601StartEndValue) apiValue.asnGetTimeValue(context));
				break;
			case 5 :
				checkDurationValue(context, (IISO8601DurationValue) apiValue.asnGetTimeValue(context));
				break;
			case 6 : {
				IISO8601StartDurationValue sdValue = (IISO8601StartDurationValue) apiValue.asnGetTimeValue(context);
				checkDateTimeValue(context, sdValue.asnGetStartPoint(context));
				checkDurationValue(context, sdValue.asnGetDuration(context));
				break;
			}
			case 7 : {
				IISO8601DurationEndValue deValue = (IISO8601DurationEndValue) apiValue.asnGetTimeValue(context);
				checkDurationValue(context, deValue.asnGetDuration(context));
				checkDateTimeValue(context, deValue.asnGetEndPoint(context));
				break;
			}
		}
	}

	/**
	 * Same dispatch as the plain interval, after the recurring interval's own settings check.
	 */
	public void visit(RecInterval runtimeNode) throws Exception {

		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601IntervalValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601IntervalValue apiValue = (IISO8601IntervalValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsRecInterval(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		byte intervalType = apiValue.asnGetTimeType(context);
		switch (intervalType) {
			case 4 :
				checkStartEndValue(context, (IISO8601StartEndValue) apiValue.asnGetTimeValue(context));
				break;
			case 5 :
				checkDurationValue(context, (IISO8601DurationValue) apiValue.asnGetTimeValue(context));
				break;
			case 6 : {
				IISO8601StartDurationValue sdValue = (IISO8601StartDurationValue) apiValue.asnGetTimeValue(context);
				checkDateTimeValue(context, sdValue.asnGetStartPoint(context));
				checkDurationValue(context, sdValue.asnGetDuration(context));
				break;
			}
			case 7 : {
				IISO8601DurationEndValue deValue = (IISO8601DurationEndValue) apiValue.asnGetTimeValue(context);
				checkDurationValue(context, deValue.asnGetDuration(context));
				checkDateTimeValue(context, deValue.asnGetEndPoint(context));
				break;
			}
		}
	}

	/**
	 * Dispatches on time types 1 to 7 to the matching date, time of day, date-time, start-end,
	 * duration, start-duration or duration-end checks. Any other type passes after the settings
	 * check.
	 */
	public void visit(ISO8601Time runtimeNode) throws Exception {
		if (inValue.asnIsNature(runtimeNode.getNature()) && (inValue instanceof IISO8601TimeValue)) {

		} else {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IISO8601TimeValue apiValue = (IISO8601TimeValue) inValue;
		Settings settings = ISO8601TimeToolkit.getSettingsISO8601Time(runtimeNode.settingsConstraint, apiValue, true);
		if (settings == null) {
			throw new ConstraintException("SETTINGS constraint violation");
		}
		byte intervalType = apiValue.asnGetTimeType(context);
		switch (intervalType) {
			case 1 :
				checkDateValue(context, (IISO8601DateValue) apiValue.asnGetTimeValue(context));
				break;
			case 2 :
				checkTimeOfDayValue(context, (IISO8601TimeOfDayValue) apiValue.asnGetTimeValue(context));
				break;
			case 3 :
				checkDateTimeValue(context, (IISO8601DateTimeValue) apiValue.asnGetTimeValue(context));
				break;
			case 4 :
				checkStartEndValue(context, (IISO8601StartEndValue) apiValue.asnGetTimeValue(context));
				break;
			case 5 :
				checkDurationValue(context, (IISO8601DurationValue) apiValue.asnGetTimeValue(context));
				break;
			case 6 : {
				IISO8601StartDurationValue sdValue = (IISO8601StartDurationValue) apiValue.asnGetTimeValue(context);
				checkDateTimeValue(context, sdValue.asnGetStartPoint(context));
				checkDurationValue(context, sdValue.asnGetDuration(context));
				break;
			}
			case 7 : {
				IISO8601DurationEndValue deValue = (IISO8601DurationEndValue) apiValue.asnGetTimeValue(context);
				checkDurationValue(context, deValue.asnGetDuration(context));
				checkDateTimeValue(context, deValue.asnGetEndPoint(context));
				break;
			}
		}

	}

	/**
	 * An OID-IRI string must start with '/' and have at least one more character, so "/" alone
	 * fails and "/a" passes.
	 */
	public void visit(OidIRI runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IUnicodeStringValue oidIriValue = (IUnicodeStringValue) inValue;
		String oidIriStr = oidIriValue.asnGetUSValue(context);
		if (oidIriStr.length() < 2 || oidIriStr.charAt(0) != '/') {
			throw new ConstraintException("OID-IRI constraint violation", context.valuePath);
		}
	}

	/**
	 * A relative OID-IRI must be non-empty and must not start with '/'. For example, "a/b" passes
	 * and "/a" fails.
	 */
	public void visit(RelativeOidIRI runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		IUnicodeStringValue oidIriValue = (IUnicodeStringValue) inValue;
		String oidIriStr = oidIriValue.asnGetUSValue(context);
		if (oidIriStr.length() < 1 || oidIriStr.charAt(0) == '/') {
			throw new ConstraintException("RELATIVE-OID-IRI constraint violation", context.valuePath);
		}
	}

}
