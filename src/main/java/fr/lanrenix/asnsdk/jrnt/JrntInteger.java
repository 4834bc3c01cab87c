/*
 * Abstract base for INTEGER runtime types, extended by IntInteger and LongInteger, that holds the
 * named numbers. hasNamedItems is false when the array is null or empty, and getNamedItems then
 * returns null rather than an empty array.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IIntegerType;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;

public abstract class JrntInteger extends Type implements IIntegerType
{

	/** Named Numbers */
	protected NamedInteger name[] ;

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getAsnBaseTypeName()
	 */
	public String getAsnBaseTypeName()
	{
		return "INTEGER";
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.INamedItemType#allowUnspecifiedItems()
	 */
	public boolean allowUnspecifiedItems()
	{
		return true;
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.INamedItemType#hasNamedItems()
	 */
	public boolean hasNamedItems()
	{
		// The null test must come first; an unset array would otherwise throw NullPointerException
		// on reading length.
		return (name != null && name.length != 0);
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.INamedItemType#getNamedItems()
	 */
	public INamedItem[] getNamedItems()
	{
		return hasNamedItems() ? (INamedItem[])name : null;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
