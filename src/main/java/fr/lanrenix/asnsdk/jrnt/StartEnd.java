/*
 * Handles a time type for an interval bounded by two date-times, with an optional recurrence
 * count. The instance methods check for the ISO 8601 time nature, cast, and use static helpers
 * that handle each bound through DateTime.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class StartEnd extends AbstractIntervaltime {

	public String getAsnBaseTypeName() {
		return "TIME";
	}

	public short getNature() {
		return 45;
	}

	public byte getTimeType(Context context) {
		return 4;
	}

	/**
	 * Copies start and then end into rValue, and sets the recurrence only when lValue has one;
	 * when lValue has none, whatever recurrence rValue holds is left unchanged.
	 */
	public static IValue buildApiValue(Context context, StartEndValue lValue, IISO8601StartEndValue rValue)
			throws InvalidValueException {
		DateTime.buildApiValue(context, lValue.start, rValue.asnGetStart(context));
		DateTime.buildApiValue(context, lValue.end, rValue.asnGetEnd(context));
		if (lValue.fieldFlags != 0)
			rValue.asnSetRecurrence(context, lValue.recurrence);
		return rValue;
	}

	public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue,
			IValue inputValue) throws Asn1ValueException {
		if (!inputValue.asnIsNature(IType.NATURE_ISO8601TIME)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}
		return buildApiValue(context, (StartEndValue) defaultValue, (IISO8601StartEndValue) inputValue);
	}

	/**
	 * Recurrence is checked first: its presence must agree, and when present the counts must be
	 * equal. So a left value without recurrence against a right value with recurrence 3 is unequal
	 * before any date is compared. After that, both bounds must match.
	 */
	public static boolean equalValues(Context context, StartEndValue lValue, IISO8601StartEndValue rValue)
			throws InvalidValueException {
		boolean rHasRecurrence = rValue.asnHasRecurrence(context);
		boolean lHasRecurrence = lValue.fieldFlags != 0;
		if (lHasRecurrence != rHasRecurrence) {
			return false;
		}
		if (lHasRecurrence && rValue.asnGetRecurrence(context) != lValue.recurrence) {
			return false;
		}
		return (DateTime.equalValues(context, lValue.start, rValue.asnGetStart(context))
				&& DateTime.equalValues(context, lValue.end, rValue.asnGetEnd(context)));
	}

	@Override
	public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException {
		if (!right.asnIsNature(IType.NATURE_ISO8601TIME)) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
		}
		return equalValues(context, (StartEndValue) left, (IISO8601StartEndValue) right);
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
