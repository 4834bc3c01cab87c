/*
 * Runtime type for ASN.1 INSTANCE OF that forwards value building, comparison and every
 * field-count and field-lookup query to its sequence field. Only the base type name, the nature
 * and visitor dispatch are answered by the class itself.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class InstanceOf extends Type implements ISetSeqType
{
	/**
	 * This is the structure every delegating method relies on; if it is null, each of those calls
	 * throws NullPointerException.
	 */
	protected Sequence sequence;
	
	public String getAsnBaseTypeName()
	{
		return "INSTANCE OF";
	}

	public boolean equalValues(Context lContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		return sequence.equalValues(lContext, rtValue, decodedValue);
	}

	public IValue buildApiValue(Context lContext, AtNotationContext lAtContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		return sequence.buildApiValue(lContext, lAtContext, rtValue, decodedValue);
	}

	public short getNature()
	{
		return(13);
	}

	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this);
	}

	public int getFieldCount()
	{
		return sequence.getFieldCount();
	}

	public int getRootCount()
	{
		return sequence.getRootCount();
	}

	public int getExtCount()
	{
		return sequence.getExtCount();
	}

	public ISetSeqNamedType getNamedType(int lIndex)
	{
		return sequence.getNamedType(lIndex);
	}

	public ISetSeqExtensionGroup getExtNamedType(int lIndex)
	{
		return sequence.getExtNamedType(lIndex);
	}

}
