package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IInterval;

public class LargeNumberInterval extends RuntimeNode implements IInterval
{

	/**
	 * These bounds hold either long values or huge values. Callers must use the getters that match
	 * the actual kind, or a ClassCastException results.
	 */
	protected IntegerValue lb ;
	protected IntegerValue ub ;

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IInterval#getLowerBound()
	 */
	public long getLowerBound()
	{
		return ((LongIntegerValue)lb).value ;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IInterval#getUpperBound()
	 */
	public long getUpperBound()
	{
		return ((LongIntegerValue)ub).value ;
	}

	/**
	 * Returns the lower bound as a two's complement byte array, or null if unset.
	 */
	public byte[] getHugeIntegerLowerBound()
	{
		// BigInteger.toByteArray gives big-endian two's complement. For example, 255 becomes
		// {0x00, (byte)0xFF}.
		return ((HugeIntegerValue)lb).value != null ?
			((HugeIntegerValue)lb).value.toByteArray() : null ;
	}

	/**
	 * Returns the upper bound as a two's complement byte array, or null if unset.
	 */
	public byte[] getHugeIntegerUpperBound()
	{
		return ((HugeIntegerValue)ub).value != null ?
			((HugeIntegerValue)ub).value.toByteArray() : null ;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
