package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.INamedNumber;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class Null extends Type
{  	
private static class NullNamedNumber implements INamedNumber
{
/**
 * Gets the name of the <code>INamedNumber</code>.
 *  
 * @return "NULL".
 */
public String getAsnName(Context context)
{
    return "NULL"; 
}

/**
 * Gets the <code>Java</code> identifier used for this <code>INamedNumber</code>. 
 * 
 * @return "NULL".
 */
public String getJavaName(Context context)
{
    return "NULL";		// The name "NULL" is chosen also for the Java name.
}

/**
 * Gets the XER tag of the <code>INamedNumber</code>.
 * For this class the XER tag value is equal to the Item Name.  
 * 
 * @return "NULL".
 */
public String getXerTag()
{
    return ("NULL");
}

/**
 * Gets the value associated with the <code>INamedNumber</code>.
 *  
 * @return "NULL".
 */
public Object getNumericValue(Context context)
{
    // Null value has no numeric value.
    return("NULL");
}	

/**
 * Gets the name and numeric value of the <code>INamedNumber</code>.
 * 
 * @return the name of the <code>INamedNumber</code>.
 */
public String getAsnNameAndNumber(Context context)
{
    // Null value has no numeric value: this method is equivalent to 
    // the getAsnName method.
    return(getAsnName(context));
}	
}

private static final NullNamedNumber[] namedNumbers = {new NullNamedNumber()};

public String getAsnBaseTypeName()
{
    return("NULL") ;
}

public boolean hasNamedItems()
{
    // NULL reports one named item so that the value can be shown by its name "NULL".
    return true;
}

public INamedItem[] getNamedItems()
{
    // The same static array is returned to every caller; changing it would change every NULL type.
    return namedNumbers;
}

public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException
{
    // Nature 1 is the nature this type reports from getNature.
    if (!right.asnIsNature(IType.NATURE_NULL))
      {
        throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }
    return true;
}

public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException
{
    if (!inputValue.asnIsNature(IType.NATURE_NULL))
      {
        throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }
    // NULL holds no content, so the input value is returned unchanged.
    return inputValue;
}

public short getNature()
{
    return 1;
}

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}

}
