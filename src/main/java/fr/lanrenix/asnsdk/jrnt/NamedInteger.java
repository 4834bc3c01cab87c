package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;
import fr.lanrenix.asnsdk.japi.vi.INamedNumber;

/**
 * Representation of a named number of an INTEGER type in the RT.
 */
public class NamedInteger extends RuntimeNode 
                          implements INamedNumber
{
/**
 * numeric value associated with the NamedInteger.
 * The allowed RT types are:
 * <ul>
 * <li> IntIntegerValue</li>
 * <li> LongIntegerValue</li>
 * <li> HugeIntegerValue</li>
 * </ul>
 */
protected IntegerValue value;

/**
 * identifier of the named number as expressed in the <i>ASN.1</i>.
 */
protected String asnName;

/**
 * identifier of the named number as mapped into <i>Java</i>.
 */
protected String javaName;

/**
 * XER tag value of the named number identifier.
 */
protected XerTag xerTag;

/**
 * Gets the name of the <code>INamedNumber</code> as expressed in the 
 * <i>ASN.1</i> module containing the type to which it belongs.
 *  
 * @return the name of the <code>INamedNumber</code>.
 */
public String getAsnName(Context context)
{
    return asnName;
}

/**
 * Gets the <code>Java</code> identifier used for this <code>INamedNumber</code>. 
 * 
 * @return the name of the <code>INamedNumber</code>.
 */
public String getJavaName(Context context)
{
    return javaName;
}

/**
 * Gets the XER tag of the <code>INamedNumber</code>.
 *  
 * @return the XER tag of the <code>INamedNumber</code>.
 */
public String getXerTag()
{
    return xerTag.value;
}

/**
 * Gets the value associated with the <code>INamedNumber</code>.
 * The numeric value of the INamedNumber is returned in the most
 * appropriate Java wrapper class:
 * <ul>
 * <li>Integer: if the numeric value is a 32 bit integer</li>
 * <li>Long: if the numeric value is a 64 bit integer</li>
 * <li>byte[]: if the numeric value is a arbitrary precision integer 
 *             (byte array)</li>
 * </ul>
 *  
 * @return the value associated with the <code>INamedNumber</code>.
 */
public Object getNumericValue(Context context)
{
    // Any value that is neither Int nor Long is cast to HugeIntegerValue, so another IntegerValue
    // subclass here throws ClassCastException.
    if (value instanceof IntIntegerValue)
      return new Integer(((IntIntegerValue)value).value);
    else if (value instanceof LongIntegerValue)
      return new Long(((LongIntegerValue)value).value);
    else
      {
        // The ByteString is a window onto a larger array: only count bytes starting at offset
        // belong to this value.
        ByteString bs = ((HugeIntegerValue)value).value;
        byte[] ba = new byte[bs.count];
        // Copying the window gives the caller an array of exactly count bytes that starts at index
        // 0.
        System.arraycopy(bs.value, bs.offset, ba, 0, bs.count);
        return ba;
      }
}	

/**
 * Gets the name and numeric value of the <code>INamedNumber</code> as they 
 * appear in the <i>ASN.1</i> description of the type:
 * <p>
 * "<i>memberName(numericValue)</i>".
 * 
 * @return the name and number of the <code>INamedNumber</code>.
 */
public String getAsnNameAndNumber(Context context)
{
    String n;

    // Same three-way dispatch as getNumericValue; the two must stay in step.
    if (value instanceof IntIntegerValue)
      n = String.valueOf(((IntIntegerValue)value).value);
    else if (value instanceof LongIntegerValue)
      n = String.valueOf(((LongIntegerValue)value).value);
    else
      {
        ByteString bs = ((HugeIntegerValue)value).value;
        byte[] ba = new byte[bs.count];
        System.arraycopy(bs.value, bs.offset, ba, 0, bs.count);
        // Huge values need the big-integer service to be turned into decimal text; getService is
        // asked for it by its numeric identifier.
        IBigIntegerSupport service = (IBigIntegerSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);
        n = service.byteArrayToString(ba);
      }
    // Example: asnName "max" with an int value of 255 gives "max(255)".
    return getAsnName(context) + "(" + n + ")";
}	

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}
}
