package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * Subclasses report an interval kind, meaning start-end, duration, start-duration or duration-end.
 */
public abstract class IntervalValue extends ISO8601TimeValue
{
	/**
	 * Returns the kind of interval this value holds.
	 */
	public abstract byte getTimeType(Context lContext) ;

	/**
	 * Tells whether the interval has a recurrence.
	 */
	public abstract boolean hasRecurrence(Context lContext);

	/**
	 * Returns the recurrence of the interval.
	 */
	public abstract long getRecurrence(Context lContext);

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	
}
