/*
 * Handles a time type for an interval given as a start point plus a duration. Both instance
 * methods first check that the API value has the ISO 8601 time nature. They then cast and hand off
 * to static helpers, which delegate the start to DateTime and the duration to Duration.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class StartDuration extends AbstractIntervaltime {

	public String getAsnBaseTypeName() {
		return "TIME";
	}

	public short getNature() {
		return 45;
	}

	public byte getTimeType(Context context) {
		return 6;
	}

	/**
	 * Writes the start and duration of lValue into the matching parts of rValue and returns rValue
	 * itself, so the caller gets back the object it passed in.
	 */
	public static IValue buildApiValue(Context context, StartDurationValue lValue, IISO8601StartDurationValue rValue)
			throws InvalidValueException {
		DateTime.buildApiValue(context, lValue.start, rValue.asnGetStartPoint(context));
		Duration.buildApiValue(context, lValue.duration, rValue.asnGetDuration(context));
		return rValue;
	}

	public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue,
			IValue inputValue) throws Asn1ValueException {
		// A value of another nature raises InvalidStructureException carrying the current value
		// path, before any cast is tried.
		if (!inputValue.asnIsNature(IType.NATURE_ISO8601TIME)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}
		return buildApiValue(context, (StartDurationValue) defaultValue, (IISO8601StartDurationValue) inputValue);
	}

	/**
	 * Both parts must match; the duration is compared only when the start points are equal.
	 */
	public static boolean equalValues(Context context, StartDurationValue lValue, IISO8601StartDurationValue rValue)
			throws InvalidValueException {
		return DateTime.equalValues(context, lValue.start, rValue.asnGetStartPoint(context))
				&& Duration.equalValues(context, lValue.duration, rValue.asnGetDuration(context));
	}

	@Override
	public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException {
		if (!right.asnIsNature(IType.NATURE_ISO8601TIME)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}
		return equalValues(context, (StartDurationValue) left, (IISO8601StartDurationValue) right);
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
