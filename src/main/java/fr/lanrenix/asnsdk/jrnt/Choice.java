/*
 * Describes an ASN.1 CHOICE at runtime. It compares a stored value with an API value, and it
 * copies a stored default into an API value. Both paths check that the API value's nature matches
 * getNature, pick the alternative by field number, and then recurse into that alternative's type.
 * Extensible choices add one placeholder alternative for unknown extensions, which is built once
 * and shared by every Choice instance.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IChoiceNamedType;
import fr.lanrenix.asnsdk.japi.vi.IChoiceType;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IExtChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class Choice extends Type implements IChoiceType {

	/**
	 * Shared by every Choice instance and built lazily by getEncodedUnknownExtensionNamedItem. Its
	 * field number of -1 keeps it apart from the real alternatives.
	 */
	protected static ChoiceNamedType UNKNOWN_EXTENSION_NAMED_ITEM = null;
	protected boolean isExtensible;
	protected short rootCount;
	protected short extensionCount;

	protected ShortString perCanonicalOrder;
	protected XerTagMap[] xerTagMap;
	protected BerTagMap[] berTagMap;
	/**
	 * Alternatives in declaration order. buildApiValue uses a ChoiceValue's fieldNumber directly
	 * as an index into this array.
	 */
	protected ChoiceNamedType[] namedType;
	protected PerSmallEffectiveNumberConstraint perNumber;

	public Choice() {
	}

	public IChoiceNamedType getNamedType(int index) {
		return namedType[index];
	}

	public String getAsnBaseTypeName() {
		return "CHOICE";
	}

	public boolean hasNamedItems() {
		return true;
	}

	/**
	 * For a non-extensible choice the internal array itself is returned. Otherwise a new array one
	 * element longer holds the alternatives followed by the unknown-extension item, so three
	 * alternatives yield four items, the last with field number -1.
	 */
	public INamedItem[] getNamedItems() {
		if (!isExtensible) {
			return namedType;
		}
		ChoiceNamedType[] all = new ChoiceNamedType[namedType.length + 1];
		System.arraycopy(namedType, 0, all, 0, namedType.length);
		all[namedType.length] = (ChoiceNamedType) getEncodedUnknownExtensionNamedItem();
		return all;
	}

	public INamedItem getEncodedUnknownExtensionNamedItem() {
		if (UNKNOWN_EXTENSION_NAMED_ITEM == null) {
			UNKNOWN_EXTENSION_NAMED_ITEM = new ChoiceNamedType();
			UNKNOWN_EXTENSION_NAMED_ITEM.fieldNumber = -1;
			UNKNOWN_EXTENSION_NAMED_ITEM.asnName = "unknown extension";
			UNKNOWN_EXTENSION_NAMED_ITEM.javaName = "unknown extension";
			UNKNOWN_EXTENSION_NAMED_ITEM.xerTag = new XerTag(
					"unknown extension");
			UNKNOWN_EXTENSION_NAMED_ITEM.berTag = null;
			UNKNOWN_EXTENSION_NAMED_ITEM.asnTypeName = "SEQUENCE";
			UNKNOWN_EXTENSION_NAMED_ITEM.javaTypeName = "Sequence";
			UNKNOWN_EXTENSION_NAMED_ITEM.type = Sequence.getUnknownExtensionSequence();
			UNKNOWN_EXTENSION_NAMED_ITEM.xerEffective = null;
			UNKNOWN_EXTENSION_NAMED_ITEM.perChoiceNumber = -1;
		}
		return UNKNOWN_EXTENSION_NAMED_ITEM;
	}

	public boolean isTypeExtensible() {
		return isExtensible;
	}

	public boolean equalValues(Context context, fr.lanrenix.asnsdk.jrnt.Value left, IValue right)
			throws Asn1ValueException {
		// The API value must carry the same nature code as this type, and that code differs
		// between extensible and non-extensible choices.
		if (!right.asnIsNature(getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}

		// An unknown extension on the API side never equals a stored value, so the comparison
		// stops here.
		if (isExtensible && ((IExtChoiceValue) right).asnIsUnknownChoiceExtension(context)) {
			return false;
		}

		ChoiceNamedType namedType = (ChoiceNamedType) ((IChoiceValue) right).asnGetChoiceNamedType(context,
				this.namedType);
		if (namedType == null) {
			throw new InvalidStructureException("the value has an "
					+ "invalid choice alternative", context.valuePath);
		}
		// If the stored value chose field 2 and the API value chose field 1, the result is false
		// without comparing inner values.
		short alternative = namedType.getFieldNumber(context);
		if (((ChoiceValue) left).fieldNumber != alternative) {
			return false;
		}

		IValue inValue = ((IChoiceValue) right).asnGetChoiceValue(context);

		if (inValue == null) {
			throw new InvalidStructureException("the choice has a "
					+ "missing value ", context.valuePath);
		}

		return namedType.type.equalValues(context, ((ChoiceValue) left).value, inValue);

	}

	public IValue buildApiValue(Context context, AtNotationContext atNotationContext,
			fr.lanrenix.asnsdk.jrnt.Value defaultValue, IValue inputValue) throws Asn1ValueException {
		if (!inputValue.asnIsNature(getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}

		IChoiceValue localValue = (IChoiceValue) inputValue;

		// The default's fieldNumber selects the alternative. asnSetNewChoiceValue switches the API
		// value to that alternative and returns the inner value, which the recursive call then
		// fills.
		short fieldNb = ((ChoiceValue) defaultValue).fieldNumber;

		ChoiceNamedType namedType = this.namedType[fieldNb];

		IValue inValue = localValue.asnSetNewChoiceValue(context, namedType);

		namedType.type.buildApiValue(context, atNotationContext, ((ChoiceValue) defaultValue).value,
				inValue);

		return localValue;
	}

	public short getNature() {
		if (isExtensible) {
			return 40;
		}
		return 15;
	}

	public boolean isExtensible() {
		return isExtensible;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
