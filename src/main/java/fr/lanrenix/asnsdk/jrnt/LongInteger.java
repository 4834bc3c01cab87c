/*
 * Runtime type for INTEGER values held in a Java long, following the same check-cast-copy pattern
 * as IntInteger but with LongIntegerValue, ILongIntegerValue and a large-number PER constraint.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class LongInteger extends JrntInteger
{

	/**
	 * Number Constraint for PerInteger
	 */
	protected PerLargeEffectiveNumberConstraint perNumber;
	
	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#equalValues(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public boolean equalValues(Context lContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		// The nature check guards the casts, so a decoded value of another nature raises
		// InvalidStructureException instead of a ClassCastException.
		if(!decodedValue.asnIsNature(IType.NATURE_LONG_INTEGER))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;				
		}
		// This is an exact long comparison, so values beyond the int range, such as 5000000000,
		// compare correctly.
		return (((ILongIntegerValue)decodedValue).asnGetLongValue(lContext) == ((LongIntegerValue)rtValue).value);
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#buildApiValue(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public IValue buildApiValue(Context lContext, AtNotationContext lAtContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		if(!decodedValue.asnIsNature(IType.NATURE_LONG_INTEGER))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;
		}
		ILongIntegerValue rValue = (ILongIntegerValue)decodedValue ;
		long value = ((LongIntegerValue)rtValue).value ;
		// The long is written into the given decoded object, and that same object is returned.
		rValue.asnSetLongValue(lContext, value) ;
		return rValue ;
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getPerConstraint()
	 */
	public IPerConstraint getPerConstraint()
	{
		return perNumber ;
	}
	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getNature()
	 */
	public short getNature()
	{
		return 3 ;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	
}
