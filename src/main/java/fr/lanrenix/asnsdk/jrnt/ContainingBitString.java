/*
 * Describes a BIT STRING whose content is another ASN.1 type. When encodedByValue is set, the
 * contents are handled as raw encoded bits; otherwise they are a decoded value of
 * containingTypeAss. equalValues and buildApiValue choose their path from encodedByValue and hand
 * decoded contents to the contained type. The encoded form is described as a two-field SEQUENCE of
 * an encoding-rule enumeration and a bit string, built lazily and shared.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueFactory;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class ContainingBitString extends BitString {

	/**
	 * Assignment of the contained type, used for decoded contents when encodedByValue is null.
	 */
	TypeAssignment containingTypeAss;
	/**
	 * When non-null, contents are treated as encoded bits, and its getEncodingRule result is
	 * passed to the API value.
	 */
	ObjectIdentifierValue encodedByValue;

	/**
	 * Both statics are built on first use and shared by every instance.
	 */
	private static Sequence ENCODED_VALUE_SEQUENCE = null;
	private static TypeAssignment ENCODED_VALUE_NAMED_ITEM = null;

	public ContainingBitString() {
	}

	public short getNature() {
		return 43;
	}

	public boolean equalValues(Context context, fr.lanrenix.asnsdk.jrnt.Value left, IValue right)
			throws Asn1ValueException {
		if (!right.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}

		boolean isDecoded = ((IContainingBitStringValue) right).asnIsDecodedValue(context);

		// The API value's form must match this type's form. An encoded API value needs
		// encodedByValue set, and a decoded one needs it null; any mismatch throws instead of
		// returning false.
		if (!isDecoded && encodedByValue == null || isDecoded && encodedByValue != null) {
			throw new LimitationException("Encoded and decoded values are not comparable");
		}
		if (!isDecoded) {
			int bitCount = ((IContainingBitStringValue) right).asnGetCBSBitCount(context);
			byte[] value = ((IContainingBitStringValue) right).asnGetEncodedValue(context);

			ByteString bString = ((BitStringValue) left).value;
			int lengthLeftValue = bString.getCount();

			// Bit length is the byte count times eight, minus the unused trailing bits. For
			// example, 2 bytes with 3 unused bits give 13 bits.
			int lengthLeftValueInBits = lengthLeftValue * 8 - ((BitStringValue) left).unusedBitCount;
			if (lengthLeftValueInBits != bitCount) {
				return false;
			}

			// Two empty bit strings are equal. Returning here also avoids reading a last byte that
			// does not exist.
			if (lengthLeftValueInBits == 0) {
				return true;
			}

			byte[] bValue = bString.getValue();
			int offset = bString.getOffset();
			// All bytes but the last are compared whole; the last one is compared under a mask
			// below.
			lengthLeftValue--;
			// here, lengthLeftValue = backboneByteCount

			for (int count = 0; count < lengthLeftValue; count++) {
				if (value[count] != bValue[offset]) {
					return false;
				}
				offset++;
			}

			// The mask keeps only the used high-order bits of the last byte. With 3 unused bits it
			// is 0xF8, so differences in the 3 low padding bits are ignored.
			byte mask = (byte) (0xFF & (0xFF << ((BitStringValue) left).unusedBitCount));
			if ((bValue[offset] & mask) != (value[lengthLeftValue] & mask)) {
				return false;
			}

			return true;
		}

		// For decoded contents, the contained type is found in the abstract syntax's type
		// assignments through the index reported by the API value. An index at or past the end
		// gives false.
		int index = ((IContainingBitStringValue) right).asnGetDecodedTypeIndex(context);
		AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
		if (index < abstractSyntax.typeAssignment.length) {
			TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];
			IValue inValue = ((IContainingBitStringValue) right).asnGetDecodedValue(context);
			return containingTypeAss.type.equalValues(context, left, inValue);
		}
		return false;
	}

	public boolean hasNamedItems() {
		return true;
	}

	/**
	 * When decoded contents are allowed, both the encoded-value item and the contained type are
	 * listed, encoded item first. With encodedByValue set, only the encoded item is offered.
	 */
	public INamedItem[] getNamedItems() {
		TypeAssignment[] result;
		if (encodedByValue == null) {
			result = new TypeAssignment[2];
			result[0] = (TypeAssignment) this.getEncodedUnknownExtensionNamedItem();
			result[1] = containingTypeAss;
		} else {
			result = new TypeAssignment[1];
			result[0] = (TypeAssignment) this.getEncodedUnknownExtensionNamedItem();
		}
		return result;
	}

	/**
	 * Built once and shared. Its typeIndex of -1 matches no position in the type assignments.
	 */
	public INamedItem getEncodedUnknownExtensionNamedItem() {
		if (ENCODED_VALUE_NAMED_ITEM == null) {
			ENCODED_VALUE_NAMED_ITEM = new TypeAssignment();
			ENCODED_VALUE_NAMED_ITEM.asnName = "Encoded value";
			ENCODED_VALUE_NAMED_ITEM.javaName = "Encoded value";
			ENCODED_VALUE_NAMED_ITEM.xerTag = new XerTag(
					"Encoded value");
			ENCODED_VALUE_NAMED_ITEM.berTag = null;
			ENCODED_VALUE_NAMED_ITEM.type = getEncodedValueSequence();
			ENCODED_VALUE_NAMED_ITEM.encodingInstruction = null;
			ENCODED_VALUE_NAMED_ITEM.typeIndex = -1;
		}
		return ENCODED_VALUE_NAMED_ITEM;
	}

	public IValue buildApiValue(Context context, AtNotationContext atNotationContext,
			fr.lanrenix.asnsdk.jrnt.Value defaultValue, IValue inputValue) throws Asn1ValueException {
		if (!inputValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}

		IOpenTypeValue localValue = (IOpenTypeValue) inputValue;
		if (encodedByValue != null) {
			/* bit string */
			ByteString bString = ((BitStringValue) defaultValue).value;
			int len = bString.getCount();
			int bitsLen = len * 8 - ((BitStringValue) defaultValue).unusedBitCount;
			// With named bits and a non-extensible constraint, the intervals are scanned until
			// one's upper bound covers the bit length. If the length falls below an interval's
			// lower bound first, it is raised to that bound, so a 2-bit default with an interval
			// 4..8 becomes 4 bits.
			if ((hasNamedBits) && !isConstraintExtensible) {
				int count = 0;
				while (count < interval.length) {
					if (bitsLen < interval[count].lb) {
						bitsLen = interval[count].lb;
						break;
					}
					if (bitsLen <= interval[count].ub) {
						break;
					}
					count++;
				}
			}

			// Bits are rounded up to whole bytes, so 13 bits need 2 bytes and 4 bits need 1.
			byte[] bVal = new byte[(bitsLen + 7) >> 3];
			// Copies only the bytes needed for bitsLen that the default value holds; any further
			// bytes stay zero.
			System.arraycopy(bString.getValue(), bString.getOffset(), bVal, 0, Math.min(len, bVal.length));

			/* encoded value */
			localValue.asnSetEncodedValue(context, encodedByValue.getEncodingRule(), bVal, bitsLen);
		} else {
			// The contained type builds a fresh factory-made API value from the same default, and
			// the result is stored under the assignment's typeIndex.
			IValueFactory vFact = context.getValueFactory();
			/* decoded value */
			int index = containingTypeAss.typeIndex;

			/* opentype */
			IValue inValue = vFact.asnCreateValue(context, containingTypeAss);
			IValue newValue = containingTypeAss.type.buildApiValue(context, atNotationContext, defaultValue,
					inValue);
			localValue.asnSetDecodedValue(context, index, newValue);
		}
		return localValue;
	}

	/**
	 * The SEQUENCE has two mandatory fields, rule then encoding; root1Count and the PER
	 * mandatoryCount are both 2 to match.
	 */
	protected static Sequence getEncodedValueSequence() {
		if (ENCODED_VALUE_SEQUENCE == null) {
			/* ENUMERATED rule */
			Enumerated ruleT = new Enumerated();
			ruleT.isConstraintExtensible = false;
			ruleT.hasCanonicalRoot = true;
			ruleT.isExtensible = false;

			ruleT.root = new NamedEnumerated[8];
			ruleT.root[0] = new NamedEnumerated("NOER", 0);
			ruleT.root[1] = new NamedEnumerated("PER", 1);
			ruleT.root[2] = new NamedEnumerated("UPER", 2);
			ruleT.root[3] = new NamedEnumerated("BER", 3);
			ruleT.root[4] = new NamedEnumerated("DER", 4);
			ruleT.root[5] = new NamedEnumerated("XER", 5);
			ruleT.root[6] = new NamedEnumerated("CXER", 6);
			ruleT.root[7] = new NamedEnumerated("EXER", 7);

			ruleT.extensions = new NamedEnumerated[0];

			// The bounds 0 and 7 span the eight rule values listed above.
			ruleT.perNumber = new PerSmallEffectiveNumberConstraint(0, 7, false, 3, 3, 3, 3);

			SetSeqNamedType ruleNT = new SetSeqNamedType();
			ruleNT.fieldNumber = 0;
			ruleNT.asnName = "rule";
			ruleNT.javaName = "rule";
			ruleNT.xerTag = new XerTag("rule");
			ruleNT.berTag = null;
			ruleNT.asnTypeName = "ENUMERATED";
			ruleNT.javaTypeName = "ENUMERATED";
			ruleNT.type = ruleT;
			ruleNT.xerEffective = null;
			ruleNT.isMandatory = true;
			ruleNT.perOptionalityNumber = -1;
			ruleNT.atNotationId = -1;
			ruleNT.allowedBerTag = null;
			ruleNT.defaultValue = null;

			/* BIT STRING encoding */
			BitString encodingT = new BitString();
			encodingT.isConstraintExtensible = false;
			// The encoding field accepts lengths from 0 up to Integer.MAX_VALUE.
			encodingT.perLength = new PerSmallEffectiveNumberConstraint(0, Integer.MAX_VALUE, false, 0, 0, 0,
					0);

			SetSeqNamedType encodingNT = new SetSeqNamedType();
			encodingNT.fieldNumber = 1;
			encodingNT.asnName = "encoding";
			encodingNT.javaName = "encoding";
			encodingNT.xerTag = new XerTag("encoding");
			encodingNT.berTag = null;
			encodingNT.asnTypeName = "BIT STRING";
			encodingNT.javaTypeName = "BitString";
			encodingNT.type = encodingT;
			encodingNT.xerEffective = null;
			encodingNT.isMandatory = true;
			encodingNT.perOptionalityNumber = -1;
			encodingNT.atNotationId = -1;
			encodingNT.allowedBerTag = null;
			encodingNT.defaultValue = null;

			ENCODED_VALUE_SEQUENCE = new Sequence();
			ENCODED_VALUE_SEQUENCE.isConstraintExtensible = false;
			ENCODED_VALUE_SEQUENCE.isExtensible = false;
			ENCODED_VALUE_SEQUENCE.root1Count = 2;
			ENCODED_VALUE_SEQUENCE.root2Count = 0;

			ENCODED_VALUE_SEQUENCE.root = new SetSeqNamedType[] { ruleNT, encodingNT };
			ENCODED_VALUE_SEQUENCE.extensionCount = 0;
			ENCODED_VALUE_SEQUENCE.atNotationId = null;
			ENCODED_VALUE_SEQUENCE.root2AllowedXerTag = null;
			ENCODED_VALUE_SEQUENCE.root2AllowedBerTag = null;
			ENCODED_VALUE_SEQUENCE.extensions = null;

			ENCODED_VALUE_SEQUENCE.perCoding = new PerSetSeqCoding();
			ENCODED_VALUE_SEQUENCE.perCoding.mandatoryCount = 2;
			ENCODED_VALUE_SEQUENCE.perCoding.optionalCount = 0;
			ENCODED_VALUE_SEQUENCE.perCoding.extensionCount = 0;
		}
		return ENCODED_VALUE_SEQUENCE;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
