package fr.lanrenix.asnsdk.jrnt;

/**
 * <p>String of bytes.</p>
 *
 * <p>Instead of holding an array of exactly the correct size,
 * it holds a reference on a shared array together with an offset and a count.</p>
 */
public class ByteString
{

	/**
	 * The array can be shared with other ByteStrings. Only the entries from offset to offset+count
	 * belong to this string.
	 */
	protected byte[] value ;
	protected int offset ;
	protected int count ;

	/**
	 * Creates an empty string
	 */
	public ByteString()
	{
		// An empty array rather than null, so getValue and toByteArray work on an empty string.
		this.value = new byte[0] ;
	}

	/**
	 * Creates a string over the whole array given, which is shared, not copied
	 */
	public ByteString(byte[] value)
	{
		this.value = value ;
		this.count = value.length ;
	}

	/**
	 * Callers keep offset + count within value.length; nothing is checked here.
	 */
	ByteString(int offset, int count, byte[] value)
	{
		this.value = value ;
		this.offset = offset ;
		this.count = count ;
	}

	/** @return the shared array; only the entries from getOffset() to getOffset()+getCount() belong to this string */
	public byte[] getValue()
	{
		return value ;
	}

	/** @return the index of the first byte of this string in the shared array */
	public int getOffset()
	{
		return offset ;
	}

	/** @return the number of bytes of this string */
	public int getCount()
	{
		return count ;
	}

	/** @return a copy of the bytes of this string */
	public byte[] toByteArray()
	{
		byte[] result = new byte[count] ;
		// The result is a separate array, so writing to it leaves the shared array unchanged.
		System.arraycopy(value, offset, result, 0, count) ;
		return result ;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}

	/**
	 * Returns a view sharing the array; indexes are relative to offset, and the whole range
	 * returns this.
	 */
	public ByteString substring(int beginIndex, int endIndex)
	{
		if (beginIndex < 0)
		{
			throw new StringIndexOutOfBoundsException(beginIndex);
		}
		// Both indexes are relative to offset and bounded by count, not by the array length.
		if (endIndex > count)
		{
			throw new StringIndexOutOfBoundsException(endIndex);
		}
		if (beginIndex > endIndex)
		{
			throw new StringIndexOutOfBoundsException(endIndex - beginIndex);
		}
		// E.g. with offset 4 and count 10, substring(2, 5) has offset 6 and count 3.
		return ((beginIndex == 0) && (endIndex == count)) ? this :
			new ByteString(offset + beginIndex, endIndex - beginIndex, value);
	}

}
