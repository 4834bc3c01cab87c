/*
 * Runtime node for OCTET STRING values: it checks that an API value has nature 5, compares it with
 * a stored OctetStringValue, and writes stored bytes into an API value. The stored bytes are a
 * ByteString window (backing array, offset, count). The PER size constraint comes from perLength.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/** runtime node for the OCTET STRING type */
public class OctetString extends SizedType 
{
	
	/**
	 * Returned by getPerSizeConstraint; the encoded-value sequences in OpenTypeFieldType set it to
	 * the range 0..2147483647.
	 */
	protected PerSmallEffectiveNumberConstraint perLength;
 
	public String getAsnBaseTypeName()
	{
		return "OCTET STRING";
	}
	
	public boolean allowUnspecifiedItems()
	{
		return true;
	}
	
	public boolean equalValues(Context ctxt, Value currentValue, IValue inValue) throws Asn1ValueException {
		if( (inValue.asnIsNature( (short) 5 ) ) == false )
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", ctxt.valuePath);
		}
		byte[] o = ((IOctetStringValue) inValue).asnGetOSValue(ctxt);
		ByteString v = ((OctetStringValue)currentValue).value ;
		// Lengths are compared first, so the loop reads only within the window; with offset 2 and
		// count 3, bs[2..4] is compared to o[0..2].
		if (v.getCount() != o.length) 
			return false;
		byte[] bs = v.getValue() ;
		int idx = v.getOffset();
		for (int i=0; i<o.length; i++)
		{
			if (o[i] != bs[idx])
				return false ;
			idx+= 1 ;
		}
		return true ;
	}
 
	public IValue buildApiValue(Context ctxt, AtNotationContext atCtxt, Value v, IValue inValue) throws Asn1ValueException {
		if( (inValue.asnIsNature( (short) 5 ) ) == false )
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", ctxt.valuePath);
		}
		IOctetStringValue iVal = (IOctetStringValue) inValue ;
		ByteString v2 = ((OctetStringValue)v).value ;
		// Only the count bytes from offset are copied into a new array, not the whole backing
		// array.
		byte[] bval = new byte[v2.getCount()];
		System.arraycopy(v2.getValue(), v2.getOffset(), bval, 0, bval.length);
		iVal.asnSetOSValue( ctxt, bval );
		return iVal;
		
	}
	
	public short getNature()
	{
		return 5;
	}
	
	public IPerConstraint getPerSizeConstraint() {
		return perLength;
	}
	
	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		v.visit( this );
	}
}
