/*
 * Runtime type for ASN.1 BOOLEAN. It copies and compares the boolean between BooleanValue runtime
 * nodes and decoded IBooleanValue objects, and exposes FALSE and TRUE as named items through a
 * private named-number class. Both value methods check the decoded nature first, so a mismatched
 * decoded value raises InvalidStructureException with the context's value path.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.INamedNumber;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class JrntBoolean extends Type 
{

	/** private static inner class for boolean NamedNumbers */
	private static class BooleanNamedNumber implements INamedNumber
	{
		/* (non-Javadoc)
		 * @see fr.lanrenix.asnsdk.japi.vi.INamedNumber#getAsnName()
		 */
		public String getAsnName(Context lContext)
		{
			// The ASN.1 name is upper case ("TRUE"/"FALSE"), while the Java and XER names below
			// are lower case.
			return (value.booleanValue() ? "TRUE" : "FALSE") ;
		}

		/* (non-Javadoc)
		 * @see fr.lanrenix.asnsdk.japi.vi.INamedNumber#getJavaName()
		 */
		public String getJavaName(Context lContext)
		{
			return (value.booleanValue() ? "true" : "false") ;
		}

		/* (non-Javadoc)
		 * @see fr.lanrenix.asnsdk.japi.vi.INamedNumber#getXerTag()
		 */
		public String getXerTag()
		{
			return (value.booleanValue() ? "true" : "false") ;
		}

		/* (non-Javadoc)
		 * @see fr.lanrenix.asnsdk.japi.vi.INamedNumber#getNumericValue()
		 */
		public Object getNumericValue(Context lContext)
		{
			// The wrapped Boolean object itself is returned, not a numeric value.
			return value ;
		}

		/* (non-Javadoc)
		 * @see fr.lanrenix.asnsdk.japi.vi.INamedNumber#getAsnNameAndNumber()
		 */
		public String getAsnNameAndNumber(Context lContext)
		{
			// A boolean has no separate number, so this gives just the name, for example "TRUE".
			return getAsnName(lContext) ;
		}

		private Boolean value ;
		public BooleanNamedNumber(Boolean value)
		{
			this.value = value ;
		}
	}
	/**
	 * This array is static and shared by every instance, with index 0 holding FALSE and index 1
	 * holding TRUE; getNamedItems returns the array itself, not a copy.
	 */
	private static final BooleanNamedNumber namedNumbers[] = new BooleanNamedNumber[]
	{	
		new BooleanNamedNumber(new Boolean(false)),
		new BooleanNamedNumber(new Boolean(true))
	} ;

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getAsnBaseTypeName()
	 */
	public String getAsnBaseTypeName()
	{
		return "BOOLEAN";
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.INamedItemType#hasNamedItems()
	 */
	public boolean hasNamedItems()
	{
		// Always true, because the two items above always exist.
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getNamedItems()
	 */
	public INamedItem[] getNamedItems()
	{
		return namedNumbers;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#equalValues(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public boolean equalValues(Context lContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		if(!decodedValue.asnIsNature(IType.NATURE_BOOLEAN))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;				
		}
		// Both sides are compared as primitive booleans, so true against true gives true.
		return (((IBooleanValue)decodedValue).asnGetBooleanValue(lContext) == ((BooleanValue)rtValue).value) ;
	}

	/* (non-Javadoc)
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#buildApiValue(fr.lanrenix.asnsdk.japi.vi.IValue)
	 */
	public IValue buildApiValue(Context lContext, AtNotationContext lAtContext, Value rtValue, IValue decodedValue) throws Asn1ValueException
	{
		if(!decodedValue.asnIsNature(IType.NATURE_BOOLEAN))
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", lContext.valuePath) ;
		}
		IBooleanValue rValue = (IBooleanValue)decodedValue ;
		boolean value = ((BooleanValue)rtValue).value ;
		// The boolean is written into the given decoded object, and that same object is returned.
		rValue.asnSetBooleanValue(lContext, value) ;
		return rValue ;
	}

	/**
	 * @see fr.lanrenix.asnsdk.japi.vi.IType#getNature()
	 */
	public short getNature()
	{
		return 8 ;
	}

	/** @see RuntimeNode#accept(RuntimeVisitor) */	
	public void accept(RuntimeVisitor lVisitor) throws Exception
	{
		lVisitor.visit(this) ;
	}	

}
