/*
 * Describes one extension addition of a SET or SEQUENCE, which either wraps a single field or
 * groups several fields. In the single-field case, the type, BER tags, XER tag, at-notation id and
 * encoding-length bounds are all read from root[0]. In the group case, the addition reports a
 * SEQUENCE with a fixed nature code and serves as its own type. It always counts as an extension
 * and has no default value and no nested extensions, so its root array is its whole field list.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IAtNotationContext;
import fr.lanrenix.asnsdk.japi.vi.IBerTag;
import fr.lanrenix.asnsdk.japi.vi.IInternalValue;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.INamedType;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.IType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class SetSeqExtensionAddition extends RuntimeNode implements ISetSeqExtensionGroup {
	public static final short MANDATORY_VALUE = 1;
	public static final short DEFAULT_VALUE = 2;
	public static final short OPTIONAL_VALUE = 3;

	protected short fieldNumber;
	protected short perExtensionNumber;

	/**
	 * Holds MANDATORY_VALUE, DEFAULT_VALUE or OPTIONAL_VALUE; isMandatory tests only for
	 * MANDATORY_VALUE, and getDefaultValue returns null whatever the code.
	 */
	protected short optionality;
	/**
	 * Chooses between the group view and the single-field view in getNature, getAsnTypeName,
	 * getJavaTypeName, getType, getAsnBaseTypeName and getAtNotationId.
	 */
	protected boolean isGroup;

	protected ByteString mandatoryMask;
	protected XerTag[] allowedXerTag;
	protected BerTag[] allowedBerTag;

	protected PerSetSeqCoding perCoding;
	/**
	 * Fields of the addition; every root[0] accessor needs at least one entry, and for a non-group
	 * addition only that first entry is read.
	 */
	protected SetSeqNamedType[] root;

	@Override
	public boolean isGroup(Context context) {
		return isGroup;
	}

	/**
	 * The ASN.1 and Java names come from root[0] even when this is a group.
	 */
	@Override
	public String getAsnName(Context context) {
		return root[0].getAsnName(context);
	}

	@Override
	public String getJavaName(Context context) {
		return root[0].getJavaName(context);
	}

	@Override
	public short getFieldNumber(Context context) {
		return fieldNumber;
	}

	@Override
	public boolean isRecursive() {
		return false;
	}

	@Override
	public boolean isMandatory(Context context) {
		return optionality == MANDATORY_VALUE;
	}

	@Override
	public IInternalValue getDefaultValue() {
		return null;
	}

	@Override
	public boolean isExtension(Context context) {
		return true;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/**
	 * A group returns the fixed code 13; otherwise the wrapped field's type supplies the nature,
	 * which isPERSimpleType then classifies.
	 */
	@Override
	public short getNature() {
		return isGroup ? (short) 13 : root[0].type.getNature();
	}

	/**
	 * Field and root counts are both root.length, because an addition holds no further extensions:
	 * getExtCount is 0 and getExtNamedType returns null.
	 */
	@Override
	public int getFieldCount() {
		return root.length;
	}

	@Override
	public int getRootCount() {
		return root.length;
	}

	@Override
	public int getExtCount() {
		return 0;
	}

	@Override
	public ISetSeqNamedType getNamedType(int index) {
		return root[index];
	}

	@Override
	public ISetSeqExtensionGroup getExtNamedType(int index) {
		return null;
	}

	@Override
	public String getAsnTypeName(Context context) {
		return isGroup ? "SEQUENCE" : root[0].getAsnTypeName(context);
	}

	@Override
	public String getJavaTypeName(Context context) {
		if (isGroup) {
			return "Sequence";
		} else {
			return root[0].getJavaTypeName(context);
		}
	}

	/**
	 * A group returns itself as its IType, so the type-side methods of this class answer for the
	 * group.
	 */
	@Override
	public IType getType(Context context) {
		return isGroup ? this : root[0].getType(context);
	}

	@Override
	public IBerTag[] getBerTag() {
		return root[0].getBerTag();
	}

	/**
	 * Each encoding-length bound comes from root[0].minMax and is -1 when that object is null,
	 * even for a group.
	 */
	@Override
	public int getMinBerEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.minBer;
	}

	@Override
	public int getMaxBerEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.maxBer;
	}

	@Override
	public int getMinDerEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.minDer;
	}

	@Override
	public int getMaxDerEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.maxDer;
	}

	@Override
	public int getMinPerEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.minPer;
	}

	@Override
	public int getMaxPerEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.maxPer;
	}

	@Override
	public int getMinUperEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.minUper;
	}

	@Override
	public int getMaxUperEncodingLength() {
		return root[0].minMax == null ? -1 : root[0].minMax.maxUper;
	}

	@Override
	public String getXerTag() {
		return root[0].getXerTag();
	}

	@Override
	public String getAsnBaseTypeName() {
		return isGroup ? "SEQUENCE" : root[0].type.getAsnBaseTypeName();
	}

	@Override
	public boolean allowMultilineText() {
		return false;
	}

	@Override
	public boolean allowUnspecifiedItems() {
		return false;
	}

	@Override
	public boolean hasNamedItems() {
		return false;
	}

	@Override
	public INamedItem[] getNamedItems() {
		return null;
	}

	@Override
	public INamedItem getEncodedUnknownExtensionNamedItem() {
		return null;
	}

	@Override
	public IPerConstraint getPerConstraint() {
		return null;
	}

	@Override
	public IPerConstraint getPerSizeConstraint() {
		return null;
	}

	@Override
	public boolean isTypeExtensible() {
		return false;
	}

	@Override
	public boolean isConstraintExtensible() {
		return false;
	}

	@Override
	public IValue buildApiValue(Context context, IAtNotationContext atNotationContext, INamedType defaultLocationType,
			IValue inputValue) {
		return null;
	}

	@Override
	public int[] getAtNotationIdList() {
		return null;
	}

	/**
	 * -1 marks a group, which has no at-notation id of its own.
	 */
	@Override
	public int getAtNotationId() {
		return isGroup ? -1 : root[0].getAtNotationId();
	}

	/**
	 * False for any structured nature (sequences, sets, their OF forms and choices, including the
	 * extension variants) and true otherwise; for a group, the answer follows from the fixed code
	 * that getNature returns.
	 */
	@Override
	public final boolean isPERSimpleType() {
		switch (getNature()) {
		case IType.NATURE_SEQUENCE_OF:
		case IType.NATURE_SET_OF:
		case IType.NATURE_SEQUENCE:
		case IType.NATURE_SET:
		case IType.NATURE_CHOICE:
		case IType.NATURE_EXT_CHOICE:
		case IType.NATURE_EXT_SEQUENCE:
		case IType.NATURE_EXT_SET:
			return false;
		default:
			return true;

		}
	}
}
