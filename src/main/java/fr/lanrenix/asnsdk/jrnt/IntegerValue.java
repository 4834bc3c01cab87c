/*
 * Abstract base for IntIntegerValue and LongIntegerValue, adding only visitor dispatch.
 */
package fr.lanrenix.asnsdk.jrnt;

public abstract class IntegerValue extends Value
{

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
