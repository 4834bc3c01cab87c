/*
 * Date-time string type whose comparison and default-value building work on TimeValue strings. It
 * picks the generalized-time toolkit or the UTC-time toolkit according to the type's nature.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class Time extends RestrictedCharacterString {

	@Override
	public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException {
		// The right value must have this type's own nature rather than a fixed one, so the same
		// check serves both time variants.
		if (!right.asnIsNature(getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}
		String rightValue;
		String leftValue;
		// Both sides pass through the same toolkit's canonize step, and only the canonized strings
		// are then compared exactly.
		if (getNature() == IType.NATURE_GENERALIZED_TIME) {
			rightValue = GeneralizedTimeToolkit.canonize(context, ((IUnicodeStringValue) right).asnGetUSValue(context));
			leftValue = GeneralizedTimeToolkit.canonize(context, ((TimeValue) left).value);
		} else {
			rightValue = UtcTimeToolkit.canonize(((IUnicodeStringValue) right).asnGetUSValue(context));
			leftValue = UtcTimeToolkit.canonize(((TimeValue) left).value);
		}
		return (leftValue.compareTo(rightValue) == 0);
	}

	/**
	 * Copies the default TimeValue string into the input value and returns that same input object.
	 */
	@Override
	public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue,
			IValue inputValue) throws Asn1ValueException {
		if (!inputValue.asnIsNature(getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}
		IUnicodeStringValue localValue = (IUnicodeStringValue) inputValue;
		String stringValue = ((TimeValue) defaultValue).value;
		localValue.asnSetUSValue(context, stringValue);
		return localValue;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
