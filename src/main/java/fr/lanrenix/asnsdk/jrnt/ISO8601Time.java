/*
 * Runtime type for the ASN.1 TIME base type that builds and compares ISO 8601 time values by
 * handing each one to a per-kind helper (Date, TimeOfDay, DateTime, StartEnd, Duration,
 * StartDuration, DurationEnd). Both buildApiValue and equalValues first check that the decoded
 * value has the ISO 8601 time nature. They then read the kind code from the runtime value, not
 * from this type, switch on it, and cast both sides to the matching classes. The code must agree
 * with the runtime value's actual class, or the cast in the chosen branch throws
 * ClassCastException.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Runtime type for TIME 
 */
public class ISO8601Time extends AbstractISO8601Time
{

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getAsnBaseTypeName()
	 */
	public String getAsnBaseTypeName()
	{
		return "TIME";
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getNature()
	 */
	public short getNature()
	{
		return 45;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IISO8601TimeType#getTimeType(fr.lanrenix.asnsdk.japi.Context)
	 */
	public byte getTimeType(Context lContext)
	{
		// The type reports this fixed code, but buildApiValue and equalValues ignore it and take
		// the kind from the runtime value.
		return 13;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#buildApiValue(fr.lanrenix.asnsdk.japi.Context, fr.lanrenix.asnsdk.jrnt.AtNotationContext, fr.lanrenix.asnsdk.jrnt.Value, fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public IValue buildApiValue(
		Context lContext,
		AtNotationContext lAtContext,
		Value rtValue,
		IValue decodedValue)
		throws Asn1ValueException
	{
		// The nature check runs before any cast, so a decoded value of the wrong family fails with
		// InvalidStructureException carrying the context's value path instead of a
		// ClassCastException.
		if(!decodedValue.asnIsNature(IType.NATURE_ISO8601TIME))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;
		}
		ISO8601TimeValue lValue = (ISO8601TimeValue)rtValue ;											
		IISO8601TimeValue rValue = (IISO8601TimeValue)decodedValue ;

		byte toReturnTimeType = lValue.getTimeType(lContext);

		// Only interval values carry a recurrence, so any other kind, for example a DateValue,
		// gets false.
		boolean hasRec = (lValue instanceof IntervalValue ? ((IntervalValue)lValue).hasRecurrence(lContext) : false) ;
	
		// This must run before the switch: it prepares the decoded value for the chosen kind and
		// recurrence flag, and each branch then reads the inner value through asnGetTimeValue and
		// casts it to the matching interface.
		rValue.asnSetNewTimeValue(lContext, toReturnTimeType, hasRec);
	
		// 1 date, 2 time of day, 3 date-time, 4 start-end, 5 duration, 6 start-duration, 7 duration-end
		switch(toReturnTimeType)
		{
			case 1 :
				Date.buildApiValue(lContext, (DateValue)lValue, (IISO8601DateValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 2 :
				TimeOfDay.buildApiValue(lContext, (TimeOfDayValue)lValue, (IISO8601TimeOfDayValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 3 :
				DateTime.buildApiValue(lContext, (DateTimeValue)lValue, (IISO8601DateTimeValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 4 :
				StartEnd.buildApiValue(lContext, (StartEndValue)lValue, (IISO8601StartEndValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 5 :
				Duration.buildApiValue(lContext, (DurationValue)lValue, (IISO8601DurationValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 6 :
				StartDuration.buildApiValue(lContext, (StartDurationValue)lValue, (IISO8601StartDurationValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 7 :
				DurationEnd.buildApiValue(lContext, (DurationEndValue)lValue, (IISO8601DurationEndValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			// A code outside 1 to 7 leaves the prepared value unfilled, but it is still returned.
			default : 
				break;
		}
		// The same decoded object passed in is returned, now filled; no new value is created.
		return (IValue)rValue ;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#equalValues(fr.lanrenix.asnsdk.japi.Context, fr.lanrenix.asnsdk.jrnt.Value, fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public boolean equalValues(Context lContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		// The same nature check as in buildApiValue guards the casts below.
		if(!decodedValue.asnIsNature(IType.NATURE_ISO8601TIME))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;				
		}
		ISO8601TimeValue lValue = (ISO8601TimeValue)rtValue ;						
		IISO8601TimeValue rValue = (IISO8601TimeValue)decodedValue ;
		byte lTime = lValue.getTimeType(lContext) ;
		byte rTime = rValue.asnGetTimeType(lContext) ;
		// Values of different kinds are never equal, for example date (1) against date-time (3),
		// so no fields are compared.
		if(lTime != rTime)
		{
			return false ;
		}
		switch(lTime)
		{
			case 1 :
				return Date.equalValues(lContext, (DateValue)lValue, (IISO8601DateValue)rValue.asnGetTimeValue(lContext)) ;
			case 2 :
				return TimeOfDay.equalValues(lContext, (TimeOfDayValue)lValue, (IISO8601TimeOfDayValue)rValue.asnGetTimeValue(lContext)) ;
			case 3 :
				return DateTime.equalValues(lContext, (DateTimeValue)lValue, (IISO8601DateTimeValue)rValue.asnGetTimeValue(lContext)) ;
			case 4 :
				return StartEnd.equalValues(lContext, (StartEndValue)lValue, (IISO8601StartEndValue)rValue.asnGetTimeValue(lContext)) ;
			case 5 :
				return Duration.equalValues(lContext, (DurationValue)lValue, (IISO8601DurationValue)rValue.asnGetTimeValue(lContext)) ;
			case 6 :
				return StartDuration.equalValues(lContext, (StartDurationValue)lValue, (IISO8601StartDurationValue)rValue.asnGetTimeValue(lContext)) ;
			case 7 :
				return DurationEnd.equalValues(lContext, (DurationEndValue)lValue, (IISO8601DurationEndValue)rValue.asnGetTimeValue(lContext)) ;
			default :
		}

		// Reached only for codes outside 1 to 7, which always compare unequal.
		return false ;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}


}
