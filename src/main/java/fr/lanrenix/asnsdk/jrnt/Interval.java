/*
 * Runtime type for the interval kinds of TIME, codes 4 to 7 (start-end, duration, start-duration,
 * duration-end). The static buildApiValue and equalValues do the per-kind dispatch on an
 * IntervalValue and an IISO8601IntervalValue, and the build form takes an explicit recurrence
 * flag. The instance overrides of the IType methods check the decoded nature, cast, and delegate
 * to those static forms.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * 
 * Runtime Node for type "Interval" Type 
 */
public class Interval extends AbstractIntervaltime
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


	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IAbstractISO8601Time#getTimeType(fr.lanrenix.asnsdk.japi.Context)
	 */
	public byte getTimeType(Context lContext)
	{
		// This fixed code is not used by the static helpers, which read the kind from the value
		// itself.
		return 12;
	}

	/**
	 * @param lContext
	 * @param lValue
	 * @param rValue
	 * @param hasRec
	 * @return an IValue
	 * @throws InvalidValueException
	 */
	public static IValue buildApiValue(Context lContext, IntervalValue lValue, IISO8601IntervalValue rValue, boolean hasRec) throws InvalidValueException
	{
		byte toReturnTimeType = lValue.getTimeType(lContext);
		// The decoded value is prepared with the caller's recurrence flag before the switch reads
		// its inner value through asnGetTimeValue.
		rValue.asnSetNewTimeValue(lContext, toReturnTimeType, hasRec);
	
		// 4 start-end, 5 duration, 6 start-duration, 7 duration-end
		switch(toReturnTimeType)
		{
			// Case order does not affect dispatch; each code 4 to 7 reaches exactly one helper.
			case 4 :
				StartEnd.buildApiValue(lContext, (StartEndValue)lValue, (IISO8601StartEndValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 5 :
				Duration.buildApiValue(lContext, (DurationValue)lValue, (IISO8601DurationValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 7 :
				DurationEnd.buildApiValue(lContext, (DurationEndValue)lValue, (IISO8601DurationEndValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			case 6 :
				StartDuration.buildApiValue(lContext, (StartDurationValue)lValue, (IISO8601StartDurationValue)rValue.asnGetTimeValue(lContext)) ;
				break;
			// Codes 1 to 3, or any other code, return the prepared value unfilled.
			default : 
				break;
		}
		return (IValue)rValue ;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#buildApiValue(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public IValue buildApiValue(Context lContext, AtNotationContext lAtContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		if(!decodedValue.asnIsNature(IType.NATURE_ISO8601TIME))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;
		}
		// The recurrence flag is always false on this path, so the decoded value is prepared
		// without recurrence whatever IntervalValue.hasRecurrence reports; ISO8601Time asks the
		// value instead.
		return buildApiValue(lContext, (IntervalValue)rtValue, (IISO8601IntervalValue)decodedValue, false) ;
	}

	/**
	 * @param lContext
	 * @param lValue
	 * @param rValue
	 * @return boolean
	 */
	public static boolean equalValues(Context lContext, IntervalValue lValue, IISO8601IntervalValue rValue) throws InvalidValueException
	{
		byte lTime = lValue.getTimeType(lContext) ;
		byte rTime = rValue.asnGetTimeType(lContext) ;

		// Values of different kinds, for example start-end (4) against duration (5), are unequal
		// without any field comparison.
		if(lTime != rTime)
		{
			return false ;
		}
		switch(lTime)
		{
			case 4 :
				return StartEnd.equalValues(lContext, (StartEndValue)lValue, (IISO8601StartEndValue)rValue.asnGetTimeValue(lContext)) ;
			case 5 :
				return Duration.equalValues(lContext, (DurationValue)lValue, (IISO8601DurationValue)rValue.asnGetTimeValue(lContext)) ;
			case 7 :
				return DurationEnd.equalValues(lContext, (DurationEndValue)lValue, (IISO8601DurationEndValue)rValue.asnGetTimeValue(lContext)) ;
			case 6 :
				return StartDuration.equalValues(lContext, (StartDurationValue)lValue, (IISO8601StartDurationValue)rValue.asnGetTimeValue(lContext)) ;
		}
		// Kinds outside 4 to 7 compare false even when both sides have the same code.
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#equalValues(fr.lanrenix.asnsdk.japi.Context, fr.lanrenix.asnsdk.jrnt.Value, fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public boolean equalValues(Context lContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		// Checking the nature first turns a wrong decoded family into InvalidStructureException
		// rather than a ClassCastException in the static helper.
		if(!decodedValue.asnIsNature(IType.NATURE_ISO8601TIME))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;				
		}
		return equalValues(lContext, (IntervalValue)rtValue, (IISO8601IntervalValue)decodedValue) ;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
