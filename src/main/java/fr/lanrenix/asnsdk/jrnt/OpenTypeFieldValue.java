package fr.lanrenix.asnsdk.jrnt;

/** runtime value for an open type field */
public class OpenTypeFieldValue extends Value
{
	/** value (may be null if the value is not decoded) */
	protected Value value;
	
	/** type assignemnt, may be null */
	protected TypeAssignment typeAssignment;
	
	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		v.visit( this );
	}	
}
