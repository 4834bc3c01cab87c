/*
 * Runtime value node holding the long that LongInteger reads and compares.
 */
package fr.lanrenix.asnsdk.jrnt;

public class LongIntegerValue extends IntegerValue
{

	protected long value;

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
