package fr.lanrenix.asnsdk.jrnt;

/** runtime value for the BOOLEAN type */
public class BooleanValue extends Value
{
	/** value */
	protected boolean value;

	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		// Dispatches to the visit overload for BooleanValue, chosen by static type.
		v.visit( this );
	}
}
