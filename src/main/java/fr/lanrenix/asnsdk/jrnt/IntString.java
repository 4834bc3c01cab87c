package fr.lanrenix.asnsdk.jrnt;

/**
 * <p>String of int code points.</p>
 *
 * <p>Instead of holding an array of exactly the correct size,
 * it holds a reference on a shared array together with an offset and a count.</p>
 *
 */
public class IntString
{

	/**
	 * The array can be shared with other IntStrings. Only the entries from offset to offset+count
	 * belong to this string.
	 */
	protected int[] value ;
	protected int offset ;
	protected int count ;
		
	/**
	 * Creates an empty string
	 */
	public IntString()
	{
		// An empty string has offset and count of 0 over a zero-length array.
		this.value = new int[0] ;
	}
	
	IntString(int offset, int count, int[] value)
	{
		this.value = value ;
		this.offset = offset ;
		this.count = count ;
	}
	

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}

	
	public IntString substring(int beginIndex, int endIndex)
	{
        // Indexes are relative to offset. For example, with offset 5 and count 10, substring(2,4)
        // gives offset 7 and count 2 over the same array.
        if (beginIndex < 0)
        {
	        throw new StringIndexOutOfBoundsException(beginIndex);
        }
        if (endIndex > count)
        {
	        throw new StringIndexOutOfBoundsException(endIndex);
        }
        if (beginIndex > endIndex)
        {
	        throw new StringIndexOutOfBoundsException(endIndex - beginIndex);
        }
        // If the whole range is requested, this instance is returned as is. Otherwise the result
        // shares the array and no entries are copied.
        return ((beginIndex == 0) && (endIndex == count)) ? this :
            new IntString(offset + beginIndex, endIndex - beginIndex, value);
	}
		
}
