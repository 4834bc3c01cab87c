package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class Duration extends AbstractIntervaltime {

	/**
	 * One class serves both DURATION and TIME, chosen by isDuration.
	 */
	public String getAsnBaseTypeName() {
		return isDuration ? "DURATION" : "TIME" ;
	}

	// the Duration type enables to build both types Duration & Time
	protected boolean isDuration;

	public short getNature() {
		// Nature 49 is used for DURATION and 45 for TIME, matching the checks in buildApiValue and
		// equalValues.
		return (isDuration ? (short) 49 : (short) 45);
	}

	public byte getTimeType(final Context context) {
		return 5;
	}

	public static IValue buildApiValue(final Context context, final DurationValue internalValue,
		final IISO8601DurationValue apiValue) throws InvalidValueException {
		// before to handle recurrence we set the value of the value interface
		// accuracy 6 is the week form of a duration
		if (internalValue.accuracy == 6) {
			apiValue.asnSetDuration(context, internalValue.weeks, internalValue.fraction,
					internalValue.fractionDigits);
		} else {
			apiValue.asnSetDuration(context, internalValue.accuracy, internalValue.years, internalValue.months,
					internalValue.days, internalValue.hours, internalValue.minutes, internalValue.seconds,
					internalValue.fraction, internalValue.fractionDigits);
		}
		// Any nonzero fieldFlags means a recurrence is present.
		if (internalValue.fieldFlags != 0) {
			apiValue.asnSetRecurrence(context, internalValue.recurrence);
		}
		return apiValue;
	}

	public IValue buildApiValue(final Context context, final AtNotationContext _context, final Value value,
		final IValue apiValue) throws Asn1ValueException {

		if (isDuration) {
			// The api value must have the nature of this type before the cast below, or the
			// structure error is raised.
			if (!apiValue.asnIsNature(IType.NATURE_DURATION)) {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
			}
		} else {
			if (!apiValue.asnIsNature(IType.NATURE_ISO8601TIME)) {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
			}
		}

		return buildApiValue(context, (DurationValue) value, (IISO8601DurationValue) apiValue);
	}

	/**
	 * Compare a Value and an IValue
	 * 
	 * @param lValue
	 *            internal Value
	 * @param rValue
	 *            api value
	 * @return true is both values are the same, false in other case
	 */
	public static boolean equalValues(final Context context, final DurationValue lValue, final IISO8601DurationValue rValue)
		throws InvalidValueException {
		boolean rHasRecurenc;
		boolean lHasRecurenc;

		// Accuracy is compared first since it decides which fields take part in the comparison.
		if (rValue.asnGetAccuracy(context) != lValue.accuracy)
			return false;

		rHasRecurenc = rValue.asnHasRecurrence(context);
		lHasRecurenc = (lValue.fieldFlags != 0);
		if (lHasRecurenc != rHasRecurenc) {
			return false;
		}
		if (lHasRecurenc) {
			if (rValue.asnGetRecurrence(context) != lValue.recurrence) {
				return false;
			}
		}
		if (rValue.asnGetFractionDigits(context) != lValue.fractionDigits) {
			return false;
		}
		// The fraction is compared only when it has digits.
		if (lValue.fractionDigits > 0) {
			if (rValue.asnGetFraction(context) != lValue.fraction) {
				return false;
			}
		}

		// The week form compares weeks only and ignores all other fields.
		if (lValue.accuracy == 6) {
			return (rValue.asnGetWeeks(context) == lValue.weeks);
		}

		// each accuracy compares its own field and all the coarser ones
		switch (lValue.accuracy) {
		case 0: {
			if (rValue.asnGetSeconds(context) != lValue.seconds)
				return false;
		}
		case 1: {
			if (rValue.asnGetMinutes(context) != lValue.minutes)
				return false;
		}
		case 2: {
			if (rValue.asnGetHours(context) != lValue.hours)
				return false;
		}
		case 3: {
			if (rValue.asnGetDays(context) != lValue.days)
				return false;
		}
		case 4: {
			if (rValue.asnGetMonths(context) != lValue.months)
				return false;
			break;
		}
		case 5:
			break;
		default:
			return false;
		}
		if (rValue.asnGetYears(context) != lValue.years)
			return false;
		return true;
	}

	/**
	 * Compare a Value and an IValue
	 * 
	 * @param lValue
	 *            internal Value
	 * @param rValue
	 *            api value
	 * @return true is both values are the same, false in other case
	 */
	public boolean equalValues(final Context context, final Value lValue, final IValue rValue)
		throws Asn1ValueException {

		if (isDuration) {
			if (!rValue.asnIsNature(IType.NATURE_DURATION)) {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
			}
		} else {
			if (!rValue.asnIsNature(IType.NATURE_ISO8601TIME)) {
				throw new InvalidStructureException("the value in decoded form is not consistent with its type",
					context.valuePath);
			}
		}

		return equalValues(context, (DurationValue) lValue, (IISO8601DurationValue) rValue);
	}

	public void accept(final RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
