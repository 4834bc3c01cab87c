package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedType;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class Enumerated extends Type implements IEnumeratedType {

	public String getAsnBaseTypeName() {
		return "ENUMERATED" ;
	}

	protected boolean hasCanonicalRoot;
	
	protected boolean isExtensible;

	/**
	 * The list of factorized root elements
	 */
	protected NamedEnumerated[] root;

	/**
	 * The list of extension
	 */
	protected NamedEnumerated[] extensions;

	/**
	 * Contains the information used by the PER coder
	 */
	protected PerSmallEffectiveNumberConstraint perNumber;

	public boolean hasNamedItems() {
		return true;
	}

	public INamedItem[] getNamedItems() {
		if (!isExtensible) {
			return root;
		} else {
			// One extra slot holds the shared unknown extension item at the end.
			NamedEnumerated[] all =
				new NamedEnumerated[root.length + extensions.length + 1];
			System.arraycopy(root, 0, all, 0, root.length);
			System.arraycopy(extensions, 0, all, root.length, extensions.length);
			// Only an extensible type returns this item, which stands for an extension value not
			// known here.
			all[root.length + extensions.length] = (NamedEnumerated)getEncodedUnknownExtensionNamedItem();
			return all;
		}
	}

	/**
	 * a unique enumerated item which do not have to be interpreted only to be rencoded.
	 */
 	private static NamedEnumerated UNKNOWN_EXTENSION_NAMED_ITEM = null;
	
	/**
	 * return a unique enumerated item which do not have to be interpreted only to be rencoded.
	 * 
	 * @return a unique enumerated item which do not have to be interpreted only to be rencoded.
	 */
	public INamedItem getEncodedUnknownExtensionNamedItem () {
		// The item is created lazily and shared by all Enumerated types; without synchronization
		// two threads may each create one.
		if (UNKNOWN_EXTENSION_NAMED_ITEM == null) {
			UNKNOWN_EXTENSION_NAMED_ITEM =
				new NamedEnumerated("unknown extension", 0) {
				// The name is returned without a number since the item has no real value.
				public String getAsnNameAndNumber(Context context) {
					return getAsnName(context);
				}
			};
		}
		return UNKNOWN_EXTENSION_NAMED_ITEM;
	}

	/**
	 * @return true if the enum type is extensible, false in other case
	 */
	public boolean isTypeExtensible() {
		return isExtensible;
	}

	public boolean equalValues(final Context context, final Value lValue, final IValue rValue) throws Asn1ValueException {
		if (!rValue.asnIsNature(getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		}
		// An unknown extension never equals a known value.
		if (isExtensible && ((IExtEnumeratedValue)rValue).asnIsUnknownEnumeratedExtension(context)) {
			return false;
		}
		// The enumerated number is compared, not the name.
		return (((IEnumeratedValue)rValue).asnGetEnumeratedValue(context) == ((IntIntegerValue)lValue).value);
	}

	public IValue buildApiValue(
		final Context context,
		final AtNotationContext _context,
		final Value value,
		final IValue apiValue)
		throws Asn1ValueException {
		
		if (!apiValue.asnIsNature(getNature())) {
			throw new InvalidStructureException(
				"the value in decoded form is not consistent with its type",
				context.valuePath);
		}
		IEnumeratedValue locV = (IEnumeratedValue) apiValue;
		locV.asnSetEnumeratedValue(context, ((IntIntegerValue) value).value);
		return locV;
	}
	public short getNature() {
		if (isExtensible) {
			// Extensible types use nature 39 and others 6, and values are checked against these.
			return 39;
		} else {
			return 6;
		}
	}

	public void accept(final RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	public boolean isExtensible() {
		return isExtensible;
	}
}
