package fr.lanrenix.asnsdk.japi;

/** Path in an ASN.1 Value.
 * <P> Data structure to locate an ASN.1 value in another ASN.1 value.
 */
public class ValuePath
{

    /**
     * Used both as the first size and as the fixed growth step, so capacity grows 10, 20, 30 and
     * so on.
     */
    private static final int INITIAL_CAPACITY = 10;

    /**
     * names and occs are parallel arrays; entry i of each describes the same step of the path, and
     * only the first count entries are meaningful.
     */
    private fr.lanrenix.asnsdk.japi.vi.ILocationType[] names;

    private int[] occs;

    private int count = 0;

    /** constructs an empty ValuePath with an arbitrary INITIAL_CAPACITY.
     */
    public ValuePath()
    {
        names = new fr.lanrenix.asnsdk.japi.vi.ILocationType[INITIAL_CAPACITY];
        occs = new int[INITIAL_CAPACITY];
    }

    /** private constructor to be used by getClone().
     */
    private ValuePath(int initialcapacity)
    {
        names = new fr.lanrenix.asnsdk.japi.vi.ILocationType[initialcapacity];
        occs = new int[initialcapacity];
    }

    /** Adds a new location into the path.
     */
    public void push(fr.lanrenix.asnsdk.japi.vi.ILocationType location)
    {
        growIfFull();
        // add location into the path
        names[count] = location;
        // A plain push always starts with occurrence zero, meaning no SEQUENCE OF or SET OF index.
        occs[count] = 0;
        count++;
    }

    /** Adds a new location into the path, with a SEQUENCE OF or a SET OF.
     */
    public void pushNewOcc(fr.lanrenix.asnsdk.japi.vi.ILocationType location)
    {
        growIfFull();
        // The occurrence left in the slot at count by an earlier push or pop is incremented, so
        // repeated pop then pushNewOcc counts items 1, 2, 3.
        names[count] = location;
        occs[count]++;
        count++;
    }

    /** Grows up the ASN.1 path stack if it is full.
     */
    private void growIfFull()
    {
        if (count >= names.length)
        {
            // Both arrays grow together by the same step so that they always keep equal length.
            fr.lanrenix.asnsdk.japi.vi.ILocationType[] newNames = new fr.lanrenix.asnsdk.japi.vi.ILocationType[names.length + INITIAL_CAPACITY];
            int[] newOccs = new int[names.length + INITIAL_CAPACITY];
            System.arraycopy(names, 0, newNames, 0, names.length);
            System.arraycopy(occs, 0, newOccs, 0, names.length);
            names = newNames;
            occs = newOccs;
        }
    }

    /** Removes one location from the path.
     */
    public void pop() throws DysfunctionException
    {
        // Only the name is cleared on pop; occs[count] is kept so that the next pushNewOcc can
        // continue the count.
        if (count > 0)
            names[--count] = null;
        else
            throw new DysfunctionException("the value path is inconsistent");
    }

    /** Clear the path (keeps the allocated memory for better performances).
     */
    public void clear(boolean lastPop) throws DysfunctionException
    {
        // With lastPop set, exactly one remaining location (the root) is expected; any other depth
        // means an unbalanced push/pop sequence.
        if (lastPop && (count != 1))
            throw new DysfunctionException("the value path is inconsistent");
        for(int i=0; i<count; i++)
        {
            // The occurrence counters are not reset here, so a following pushNewOcc at a reused
            // slot continues from the old value.
            names[i] = null;
        }
        count = 0;
    }

    /** Display the path as 'root.node1.node2....fieldOfLastNode'.
     */
    public java.lang.String toString()
    {
        StringBuffer buffer = new StringBuffer(80);
        for(int i=0; i<count; i++)
        {
            // A location without an XER tag is shown as "item". For example tags a, b with
            // occurrence 2 on b give "a.b#2".
            String name = names[i].getXerTag();
            if (name != null)
                buffer.append(name);
            else
                buffer.append("item");
            // Zero means "not an element of a list", so no '#' suffix is written.
            if (occs[i] != 0)
            {
                buffer.append('#');
                buffer.append(occs[i]);
            }
            if (i < (count - 1)) buffer.append('.');
        }
        return buffer.toString();
    }

    /** Returns the path as an XER location (standard ASN.1 tag).
     */
    public XerTagOcc[] getXerLocation()
    {
        XerTagOcc[] result = new XerTagOcc[count];
        for(int i=0; i<count; i++)
        {
            String name = names[i].getXerTag();
            // Same naming rule as toString, with the occurrence carried as a separate field
            // instead of a '#' suffix.
            result[i] = new XerTagOcc( (name != null) ? name : "item", occs[i]);
        }
        return result;
    }

    /** Returns the path as a BER location (standard ASN.1 tag).
     */
    public BerTagOcc[] getBerLocation()
    {
        // compute the number of BER tags
        int tagCount = 0;
        // First pass only counts the tags to size the array; it may overestimate, because of the
        // merging done below.
        for(int i=0; i<count; i++)
        {
            fr.lanrenix.asnsdk.japi.vi.IBerTag[] tags = names[i].getBerTag();
            tagCount += (tags == null) ? 0 : tags.length;
        }

        //create the destination array of ber tags
        BerTagOcc[] result = new BerTagOcc[tagCount];

        // convert the BER tags of each location into arrays of bytes
        tagCount = 0;
        for(int i=0; i<count; i++)
        {
            fr.lanrenix.asnsdk.japi.vi.IBerTag[] tags = names[i].getBerTag();
            for(int j=0; (tags != null) && (j<tags.length); j++)
            {
                byte[] tagBytes = tags[j].getByteArrayValue();
                // Only the first tag of a location carries the occurrence; later tags of the same
                // location use the one-argument constructor.
                if (j == 0)
                {
                    // case of the first location item: must be unified
                    // with the last item of the previous tag if it is empty
                    if ( (tagCount > 0) && (result[tagCount - 1].tag.length == 0) )
                        result[tagCount - 1].tag = tagBytes;
                    else
                        result[tagCount++] = new BerTagOcc(tagBytes, occs[i]);
                }
                else
					result[tagCount++] = new BerTagOcc(tagBytes);
            }
        }

        // shrink the result to the tags actually filled
        if (tagCount < result.length)
        {
            // For example, with two tags counted but merged into one, the two-element array
            // shrinks to one.
            BerTagOcc[] newResult = new BerTagOcc[tagCount];
            System.arraycopy(result, 0, newResult, 0, tagCount);
            result = newResult;
        }

        return result;
    }

    /** Returns a clone of the current path.
     */
    public ValuePath getClone()
    {
        // The clone is sized exactly to count, so its first push immediately grows its arrays.
        ValuePath clone = new ValuePath(count);
        System.arraycopy(names, 0, clone.names, 0, count);
        System.arraycopy(occs, 0, clone.occs, 0, count);
        clone.count = count;
        return clone;
    }

    /** Returns the number of nodes in the path.
     */
    public int getCount()
    {
        return count;
    }

}
