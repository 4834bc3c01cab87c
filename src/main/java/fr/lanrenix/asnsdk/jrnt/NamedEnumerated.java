package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.INamedNumber;

/**
 * Named item of an ENUMERATED type; the numeric value always fits in an int.
 */
public class NamedEnumerated
    extends RuntimeNode
    implements INamedNumber
{
protected int value;

protected String asnName;

protected String javaName;

protected XerTag xerTag;

/**
 * Empty constructor.
 */
public NamedEnumerated()
{
    super();
}

/**
 * Constructs a named enumeration item whose ASN.1 name, Java name and
 * XER tag are all the given name.
 * 
 * @param name the name of the item.
 * @param value the numeric value of the item.
 */
public NamedEnumerated(String name, int value)
{
    this.value = value;
    asnName = name;
    javaName = name;
    // Sharing the one name keeps all three identifiers consistent, so getXerTag never returns null
    // for items built here.
    xerTag = new XerTag(name);
}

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
 * @return the XER tag of the <code>INamedNumber</code>, or <code>null</code>
 *         if none is set.
 */
public String getXerTag()
{
    // Only the empty constructor leaves xerTag null, so this guard is needed for items filled in
    // by other means.
    if (xerTag == null)
      return null;
    else
      return xerTag.value;
}

/**
 * Gets the value associated with the <code>INamedNumber</code>.
 *  
 * @return the value associated with the <code>INamedNumber</code>, as an
 *         Integer.
 */
public Object getNumericValue(Context context)
{
    // Boxed on each call, so callers get a fresh Integer rather than a shared instance.
    return new Integer(value);
}	

/**
 * Gets the name and numeric value of the <code>INamedNumber</code> as they 
 * appear in the <i>ASN.1</i> description of the type:
 * <p>
 * "<i>memberName(numericValue)</i>".
 * <p>
 * For example, for the enumeration item <code>red(3)</code> the method 
 * returns <code>"red(3)"</code>.
 * 
 * @return the name and number of the <code>INamedNumber</code>.
 */
public String getAsnNameAndNumber(Context context)
{
    return getAsnName(context) + "(" + value + ")";
}	

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}
}
