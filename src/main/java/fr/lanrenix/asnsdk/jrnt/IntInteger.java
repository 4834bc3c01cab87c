/*
 * Runtime type for INTEGER values held in a Java int. It copies and compares the int between
 * IntIntegerValue runtime nodes and decoded IIntIntegerValue objects, after checking the decoded
 * value's nature, and exposes a small-number PER constraint.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class IntInteger extends JrntInteger
{

	/**
	 * Number Constraint for PerInteger
	 */
	protected PerSmallEffectiveNumberConstraint perNumber;
	
	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#equalValues(fr.lanrenix.asnsdk.japi.Context, fr.lanrenix.asnsdk.jrnt.Value, fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public boolean equalValues(Context lContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		// The nature check comes before the casts, so a decoded value of another integer nature
		// raises InvalidStructureException with the value path.
		if(!decodedValue.asnIsNature(IType.NATURE_INT_INTEGER))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;				
		}
		// This is an exact int comparison: 5 against 5 gives true, and 5 against 6 gives false.
		return (((IIntIntegerValue)decodedValue).asnGetIntValue(lContext) == ((IntIntegerValue)rtValue).value) ;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#buildApiValue(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public IValue buildApiValue(Context lContext, AtNotationContext lAtContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		if(!decodedValue.asnIsNature(IType.NATURE_INT_INTEGER))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;
		}
		IIntIntegerValue rValue = (IIntIntegerValue)decodedValue ;
		int value = ((IntIntegerValue)rtValue).value ;
		// The int is written into the given decoded object, and that same object is returned.
		rValue.asnSetIntValue(lContext, value) ;
		return rValue ;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getPerConstraint()
	 */
	public IPerConstraint getPerConstraint()
	{
		// The field is returned exactly as stored.
		return perNumber ;
	}
	
	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getNature()
	 */
	public short getNature()
	{
		return 2 ;
	}
}
