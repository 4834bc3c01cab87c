package fr.lanrenix.asnsdk.jrnt;

public class ListPDU extends RuntimeNode
{
	protected TypeAssignment typeAssignment;
	/** True if the type can be considered as EXER ambigious*/
	protected boolean isExerAmbigious = false;
	/** True if the type can be considered as XER ambigious*/
	protected boolean isXerAmbigious = false;

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	
}
