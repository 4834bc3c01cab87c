/*
 * Runtime TIME type whose getTimeType reports 12. buildApiValue and equalValues first reject any
 * input whose nature is not ISO 8601 time. Building is then delegated to Interval.buildApiValue
 * with a true flag. Comparison dispatches on the interval kind that both values report to the
 * matching StartEnd, Duration, StartDuration or DurationEnd helper.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class RecInterval extends AbstractIntervaltime {

    public String getAsnBaseTypeName() {
        return "TIME";
    }

    public short getNature() {
        return 45;
    }

    public byte getTimeType(Context context) {
        return 12;
    }
    
    public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException {
        if (! inputValue.asnIsNature(IType.NATURE_ISO8601TIME)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        // The default value is cast to IntervalValue, so a default of any other Value subclass
        // fails here with ClassCastException.
        return Interval.buildApiValue(context, (IntervalValue) defaultValue, (IISO8601IntervalValue) inputValue, true);
    }
    
    
    public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException {
        // checks nature
        if (! right.asnIsNature(IType.NATURE_ISO8601TIME)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        IISO8601IntervalValue rValue = (IISO8601IntervalValue) right;
        IntervalValue lValue = (IntervalValue) left;
        // gets time type
        byte lTimeType = lValue.getTimeType(context);
        // Both sides report their interval kind first, and differing kinds are unequal without
        // looking at the time values.
        byte rTimeType = rValue.asnGetTimeType(context);
        if (lTimeType != rTimeType) {
            return false;
        }
        // checks the time values depending on the interval kind
        switch (lTimeType) {
            case 4 :
                // The right side's inner value is taken from the interval wrapper and cast to the
                // interface for the same kind as the left; for kind 4, both sides are read as
                // start-end values.
                return StartEnd.equalValues(context, (StartEndValue) lValue, (IISO8601StartEndValue) rValue.asnGetTimeValue(context));
            case 5 :
                return Duration.equalValues(context, (DurationValue) lValue, (IISO8601DurationValue) rValue.asnGetTimeValue(context));
            case 6 :
                return StartDuration.equalValues(context, (StartDurationValue) lValue, (IISO8601StartDurationValue) rValue.asnGetTimeValue(context));
            case 7 :
                return DurationEnd.equalValues(context, (DurationEndValue) lValue, (IISO8601DurationEndValue) rValue.asnGetTimeValue(context));
            // Any other kind, even if both sides agree on it, compares as unequal.
            default :
                return false;
        }

    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
