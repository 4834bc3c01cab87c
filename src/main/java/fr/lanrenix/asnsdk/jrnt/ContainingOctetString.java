/*
 * Describes an OCTET STRING whose content is another ASN.1 type, mirroring the bit-string variant.
 * encodedByValue chooses between raw encoded bytes and a decoded value of containingTypeAss.
 * equalValues and buildApiValue follow those same two paths, and the encoded form's named item
 * reuses the SEQUENCE from OpenTypeFieldType.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueFactory;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class ContainingOctetString extends OctetString {

	TypeAssignment containingTypeAss;
	ObjectIdentifierValue encodedByValue;

	/**
	 * Built on the first call to getEncodedUnknownExtensionNamedItem and shared by every instance.
	 */
	private static TypeAssignment ENCODED_VALUE_NAMED_ITEM = null;

	public ContainingOctetString() {
	}

	public short getNature() {
		return 44;
	}

	public boolean equalValues(Context context, fr.lanrenix.asnsdk.jrnt.Value left, IValue right)
			throws Asn1ValueException {
		if (!right.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}

		boolean isDecoded = ((IOpenTypeValue) right).asnIsDecodedValue(context);

		// An encoded API value is only comparable when encodedByValue is set, and a decoded one
		// only when it is null; a mismatch throws.
		if (!isDecoded && encodedByValue == null || isDecoded && encodedByValue != null) {
			throw new LimitationException("Encoded and decoded values are not comparable");
		}

		if (!isDecoded) {
			/* open type with encoded value */

			ByteString bString = ((OctetStringValue) left).value;
			byte[] value = ((IOpenTypeValue) right).asnGetEncodedValue(context);
			// A length mismatch returns false before any byte is read, and two empty strings
			// compare equal.
			if (bString.getCount() != value.length) {
				return false;
			}

			byte[] bValue = bString.getValue();
			int offset = bString.getOffset();

			int count = 0;
			while (count < value.length) {
				if (value[count] != bValue[offset]) {
					return false;
				}
				count++;
				offset++;
			}

			return true;
		}

		/* open type with decoded value */

		int index = ((IOpenTypeValue) right).asnGetDecodedTypeIndex(context);
		AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
		// The index from the API value selects one of the abstract syntax's type assignments. An
		// index at or past the end gives false rather than an exception.
		if (index < abstractSyntax.typeAssignment.length) {
			TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];
			IValue inValue = ((IOpenTypeValue) right).asnGetDecodedValue(context);
			return containingTypeAss.type.equalValues(context, left, inValue);
		}
		return false;
	}

	public boolean hasNamedItems() {
		return true;
	}

	/**
	 * When decoded contents are allowed, the list holds the encoded item followed by the contained
	 * type; when encoded only, it holds just the encoded item.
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

	public INamedItem getEncodedUnknownExtensionNamedItem() {
		if (ENCODED_VALUE_NAMED_ITEM == null) {
			ENCODED_VALUE_NAMED_ITEM = new TypeAssignment();
			ENCODED_VALUE_NAMED_ITEM.asnName = "Encoded value";
			ENCODED_VALUE_NAMED_ITEM.javaName = "Encoded value";
			ENCODED_VALUE_NAMED_ITEM.xerTag = new XerTag(
					"Encoded value");
			ENCODED_VALUE_NAMED_ITEM.berTag = null;
			ENCODED_VALUE_NAMED_ITEM.type = OpenTypeFieldType.getEncodedValueSequence();
			ENCODED_VALUE_NAMED_ITEM.encodingInstruction = null;
			ENCODED_VALUE_NAMED_ITEM.typeIndex = -1;
		}
		return ENCODED_VALUE_NAMED_ITEM;
	}

	public IValue buildApiValue(Context context, AtNotationContext atNotationContext,
			fr.lanrenix.asnsdk.jrnt.Value defaultValue, IValue inputValue) throws Asn1ValueException {
		if (!inputValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}

		IOpenTypeValue localValue = (IOpenTypeValue) inputValue;
		if (encodedByValue != null) {
			/* encoded value */

			ByteString bString = ((OctetStringValue) defaultValue).value;
			// The default's bytes are copied out of the ByteString's backing array starting at its
			// offset, and the byte count doubles as the length argument.
			byte[] bVal = new byte[bString.getCount()];
			System.arraycopy(bString.getValue(), bString.getOffset(), bVal, 0, bVal.length);
			localValue.asnSetEncodedValue(context, encodedByValue.getEncodingRule(), bVal, bVal.length);
		} else {
			/* decoded value */

			IValueFactory vFact = context.getValueFactory();
			// The contained type fills a fresh factory-made API value from the same default, which
			// is stored under the assignment's typeIndex.
			int index = containingTypeAss.typeIndex;
			IValue inValue = vFact.asnCreateValue(context, containingTypeAss);
			IValue newValue = containingTypeAss.type.buildApiValue(context, atNotationContext, defaultValue,
					inValue);
			localValue.asnSetDecodedValue(context, index, newValue);
		}
		return localValue;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
