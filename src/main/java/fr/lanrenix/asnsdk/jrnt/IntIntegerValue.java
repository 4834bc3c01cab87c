/*
 * Runtime value node holding the int that IntInteger reads and compares.
 */
package fr.lanrenix.asnsdk.jrnt;

public class IntIntegerValue extends IntegerValue
{
	protected int value;

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
