package fr.lanrenix.asnsdk.jrnt;

/** runtime value for the BIT STRING type */
public class BitStringValue extends Value
{
	/** value */
	protected ByteString value;
	/** number of unused bits in the last byte of value */
	protected short unusedBitCount;

	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		// Dispatches to the visit overload for BitStringValue, chosen by the static type of this.
		v.visit( this );
	}
}
