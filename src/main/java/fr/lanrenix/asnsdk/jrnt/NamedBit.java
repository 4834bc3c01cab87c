/*
 * Holds one named number: an int value with its ASN.1, Java and XER names, exposed through
 * INamedNumber, with the value boxed as an Integer.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.INamedNumber;

public class NamedBit extends RuntimeNode implements INamedNumber
{
protected int value;

protected String asnName;

protected String javaName;

protected XerTag xerTag;

public String getAsnName(Context context)
{
    return asnName;
}

public String getJavaName(Context context)
{
    return javaName;
}

public String getXerTag()
{
    return xerTag.value;
}

public Object getNumericValue(Context context)
{
    return new Integer(value);
}	

public String getAsnNameAndNumber(Context context)
{
    // Builds the ASN.1 notation; a name flag with value 3 gives "flag(3)".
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
