package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * Base Value for ISO8601 bases types (TIME, DATE...)
 *
 */
public abstract class ISO8601TimeValue extends Value
{
	/**
	 * Returns the kind of time this value holds.
	 */
	public abstract byte getTimeType(Context lContext);

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		// Visitors reach every ISO 8601 value through this common base.
		lVisitor.visit(this) ;
	}
	
}
