package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class DurationEnd extends AbstractIntervaltime {

	public String getAsnBaseTypeName() {
		return "TIME" ;
	}

	public short getNature() {
		return 45 ;
	}

	public byte getTimeType(final Context context) {
		return 7;
	}

	public static IValue buildApiValue(final Context context, final DurationEndValue internalValue, final IISO8601DurationEndValue apiValue)
		throws InvalidValueException {
		// The duration and end point are filled into the sub values the api value already holds.
		Duration.buildApiValue(context, internalValue.duration, apiValue.asnGetDuration(context));
		DateTime.buildApiValue(context, internalValue.end, apiValue.asnGetEndPoint(context));
		return apiValue;
	}

	public IValue buildApiValue(
		final Context context,
		final AtNotationContext _context,
		final Value value,
		final IValue apiValue)
	throws Asn1ValueException {
		// This type is always built as TIME, nature 45.
		if (!apiValue.asnIsNature(IType.NATURE_ISO8601TIME)) {
			throw new InvalidStructureException(
				"the value in decoded form is not consistent with its type",
				context.valuePath);
		}
		return buildApiValue(context, (DurationEndValue)value, (IISO8601DurationEndValue)apiValue);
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
	public static boolean equalValues(final Context context, final DurationEndValue lValue, final IISO8601DurationEndValue rValue)
		throws InvalidValueException {
		// The end point is compared first and the duration only if it matches.
		return (
			DateTime.equalValues(context, lValue.end, rValue.asnGetEndPoint(context)) && Duration.equalValues(
				context,
				lValue.duration,
				rValue.asnGetDuration(context)));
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
		
		if (!rValue.asnIsNature(IType.NATURE_ISO8601TIME)) {
			throw new InvalidStructureException(
				"the value in decoded form is not consistent with its type",
				context.valuePath);
		}
		return equalValues(context, (DurationEndValue)lValue, (IISO8601DurationEndValue)rValue);
	}

	public void accept(final RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
