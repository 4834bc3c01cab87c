package fr.lanrenix.asnsdk.jrnt;

/** Runtime node for the OID-IRI useful type */
public class OidIRI extends NonKnownMultiplierCharacterString
{
	
	/**
	 * Nature code that identifies OID-IRI values.
	 */
	public short getNature() {
		return 50;
	}
	
	public String getAsnBaseTypeName()
	{
		return "OID-IRI";
	}
	
	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		v.visit( this );
	}
}
