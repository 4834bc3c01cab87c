/*
 * Describes the EXTERNAL type as a thin wrapper over a Sequence: comparison, API value building
 * and every ISetSeqType query are forwarded to it, and its nature code is 13, the same as EMBEDDED
 * PDV.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class External extends Type implements ISetSeqType {

	public String getAsnBaseTypeName() {
		return "EXTERNAL" ;
	}

	/**
	 * a SET or SEQUENCE type could be similar to a SEQUENCE abstraction
	 */
	protected Sequence sequence;

	/**
	 * Forwards unchanged, so any nature check or exception comes from Sequence.equalValues;
	 * sequence must be non-null.
	 */
	public boolean equalValues(final Context context, final Value lValue, final IValue rValue)
			throws Asn1ValueException {
				return sequence.equalValues(context, lValue, rValue);
	}

	/**
	 * The AtNotationContext is passed through untouched for the sequence to use.
	 */
	public IValue buildApiValue(
		final Context context, final AtNotationContext _context, final Value value, final IValue apiValue) throws Asn1ValueException {
		return sequence.buildApiValue(context, _context, value, apiValue);
	}

	public short getNature() {
		return 13;
	}

	public void accept(final RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	// ISetSeqType interface methods

	public int getFieldCount() {
		return sequence.getFieldCount();
	}

	public int getRootCount() {
		return sequence.getRootCount();
	}

	public int getExtCount() {
		return sequence.getExtCount();
	}

	public ISetSeqNamedType getNamedType(int index) {
		return sequence.getNamedType(index);
	}

	public ISetSeqExtensionGroup getExtNamedType(int index) {
		return sequence.getExtNamedType(index);
	}

}
