/*
 * Runtime type for known-multiplier character strings. It copies and compares Java String content
 * between UnicodeStringValue runtime nodes and decoded IUnicodeStringValue objects, and keeps
 * separate PER alphabet and length constraints.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class KnownMultiplierCharacterString extends RestrictedCharacterString
{

	/** Length Constraint for KnownMultiplierCharacterString */
	protected PerSmallEffectiveNumberConstraint perLength;
	/** Alphabet Constraint for KnownMultiplierCharacterString */
	protected PerEffectiveKnownMultiplierCharacterStringConstraint perAlphabet;

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#equalValues(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public boolean equalValues(Context lContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		// The check uses whatever getNature returns for this instance rather than a fixed
		// constant, so the accepted decoded nature follows the nature this type reports.
		if(!decodedValue.asnIsNature(getNature()))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;				
		}
		String rValue = ((IUnicodeStringValue)decodedValue).asnGetUSValue(lContext) ;
		String lValue = ((UnicodeStringValue)rtValue).value ;
		// compareTo returns 0 only when the strings match character for character: "abc" against
		// "abd" gives a nonzero result, so false.
		return (lValue.compareTo(rValue) == 0);
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#buildApiValue(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public IValue buildApiValue(Context lContext, AtNotationContext lAtContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		if(!decodedValue.asnIsNature(getNature()))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;
		}
		IUnicodeStringValue rValue = (IUnicodeStringValue)decodedValue ;
		String value = ((UnicodeStringValue)rtValue).value ;
		// The string is written into the given decoded object, and that same object is returned.
		rValue.asnSetUSValue(lContext, value) ;
		return rValue ;
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getPerConstraint()
	 */
	public IPerConstraint getPerConstraint()
	{
		// getPerConstraint returns the alphabet constraint; the length constraint is returned only
		// by getPerSizeConstraint below.
		return perAlphabet ;
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IStringType#getPerSizeConstraint()
	 */
	public IPerConstraint getPerSizeConstraint()
	{
		return perLength ;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	
}
