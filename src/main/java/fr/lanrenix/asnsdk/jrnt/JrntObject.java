/*
 * Runtime node holding FieldSetting entries with a separate count, and dispatching to visitors.
 */
package fr.lanrenix.asnsdk.jrnt;

public class JrntObject extends RuntimeNode
{

	protected FieldSetting[] setting;
	protected short settingCount;

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
