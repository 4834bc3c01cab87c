package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/** runtime node for the BIT STRING type */
public class BitString extends SizedType
{
	/** true when the type has a NamedBitList: trailing 0 bits are then not significant */
	protected boolean hasNamedBits;

	/**
	 * Returned by getPerSizeConstraint as the PER size constraint of the type.
	 */
	protected PerSmallEffectiveNumberConstraint perLength;

	/** Named Bits */
	protected NamedBit[] name;

	/** intervals of the SIZE constraint, in increasing order */
	protected NumberInterval[] interval;

	public String getAsnBaseTypeName()
	{
		return "BIT STRING";
	}

	public boolean allowUnspecifiedItems()
	{
		return true;
	}

	public boolean hasNamedItems()
	{
		return (name != null && name.length != 0);
	}

	public INamedItem[] getNamedItems()
	{
		return hasNamedItems() ? (INamedItem[])name : null;
	}

	/**
	 * Returns the bit count of a value without its trailing 0 bits: for example 3 when the value
	 * is '10100000'B with 8 bits.
	 */
	public int getSignificativeLength(Context ctxt, byte[] value, int bitCount)
	{
		// Bit n is in byte n >> 3 under mask 0x80 >> (n & 7), so bit 0 is the high bit of byte 0;
		// an all-zero value gives 0.
		while (bitCount > 0 && (value[(bitCount - 1) >> 3] & (0x80 >> ((bitCount - 1) & 7))) == 0)
		{
			bitCount--;
		}
		return bitCount;
	}

	/**
	 * Raises a bit count to the lower bound of the first SIZE interval that it does not reach,
	 * e.g. 5 bits with the interval 8..16 become 8; a count inside an interval, above them all or
	 * of an extensible constraint stays as is.
	 */
	public int getConstrainedLength(int bitCount)
	{
		// With no intervals or an extensible constraint, the count is never raised.
		if (interval == null || isConstraintExtensible)
			return bitCount;
		for (int count = 0; count < interval.length; count++)
		{
			// The intervals rise, so the first lower bound above the count is the next allowed
			// size; a count inside an interval stops the search.
			if (bitCount < interval[count].lb)
				return interval[count].lb;
			if (bitCount <= interval[count].ub)
				break;
		}
		return bitCount;
	}

	/**
	 * Compares the bits of the internal value with those of the API value; with named bits, the
	 * trailing 0 bits are not compared.
	 */
	public boolean equalValues(Context ctxt, Value currentValue, IValue inValue) throws Asn1ValueException
	{
		if (!inValue.asnIsNature(IType.NATURE_BIT_STRING))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", ctxt.valuePath);
		}
		byte[] o = ((IBitStringValue) inValue).asnGetBSValue(ctxt);
		int oBitCount = ((IBitStringValue) inValue).asnGetBSBitCount(ctxt);
		byte[] v = ((BitStringValue) currentValue).value.toByteArray();
		// Byte length less the unused bits; e.g. 2 bytes with 3 unused bits give 13 bits.
		int vBitCount = v.length * 8 - ((BitStringValue) currentValue).unusedBitCount;
		// With named bits, '101'B equals '10100'B.
		if (hasNamedBits)
		{
			oBitCount = getSignificativeLength(ctxt, o, oBitCount);
			vBitCount = getSignificativeLength(ctxt, v, vBitCount);
		}
		if (oBitCount != vBitCount)
			return false;
		for (int i = 0; i < vBitCount; i++)
		{
			int mask = 0x80 >> (i & 7);
			if ((o[i >> 3] & mask) != (v[i >> 3] & mask))
				return false;
		}
		return true;
	}

	public IValue buildApiValue(Context ctxt, AtNotationContext atCtxt, Value v, IValue inValue) throws Asn1ValueException
	{
		if (!inValue.asnIsNature(IType.NATURE_BIT_STRING))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", ctxt.valuePath);
		}
		IBitStringValue iVal = (IBitStringValue) inValue;
		ByteString v2 = ((BitStringValue) v).value;
		int bitsLen = v2.getCount() * 8 - ((BitStringValue) v).unusedBitCount;
		if (hasNamedBits)
			bitsLen = getConstrainedLength(bitsLen);
		// The raised length can exceed the stored bytes: 3 bits raised to 16 give 2 bytes, one is
		// copied and the second stays zero, so the padding bits are 0.
		byte[] bval = new byte[(bitsLen + 7) >> 3];
		System.arraycopy(v2.getValue(), v2.getOffset(), bval, 0, Math.min(bval.length, v2.getCount()));
		iVal.asnSetBSValue(ctxt, bval, bitsLen);
		return iVal;
	}

	public short getNature()
	{
		return 10;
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
