package fr.lanrenix.asnsdk.jrnt;

/** runtime value for the OCTET STRING type */
public class OctetStringValue extends Value
{
	/** value */
	protected ByteString value;

	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		// Double dispatch: the visitor picks its overload from the static type of this.
		v.visit( this );
	}	
}
