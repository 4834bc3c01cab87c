/*
 * Describes a SET OF type by reusing SequenceOf for everything except its base type name, its
 * nature code and visitor dispatch; value comparison is the inherited one.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class SetOf extends SequenceOf {

	@Override
	public String getAsnBaseTypeName() {
		return "SET OF";
	}

	@Override
	public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException {
		return super.equalValues(context, left, right);
	}

	@Override
	public short getNature() {
		return 12;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
