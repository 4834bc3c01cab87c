package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Run-time node to represent a DATE or a TIME type
 */
public class Date extends AbstractISO8601Time
{
    
    //true for DATE, false for TIME
    protected boolean isDate;


    
    public Date()
    {
        super();
    }
    
    public String getAsnBaseTypeName()
    {
        return isDate ?  "DATE" : "TIME";
    }
    
    public short getNature()
    {
        // Must stay equal to the nature checked in both buildApiValue and equalValues below: 46
        // when isDate is set, 45 otherwise.
        return isDate ? (short) 46 : (short) 45;
    }
    
    /**
     * Same time type as DateValue.getTimeType, whatever isDate holds.
     */
    public byte getTimeType(Context context)
    {
        //ISO8601
         return (byte) 0x01;
      }
    
    /**
     * this method fills the API view of a value on the basis of an internal DATE value.
     * @param context the global context
     * @param internalValue the internal value of the right operand node
     * @param apiValue the API view of the operand value
     * @return the filled API value
     * @throws InvalidValueException if the API value rejects the assignment
     */
    //note : this does not apply validity check, but actually crashes if (1)the internal value is not consistent 
    //with the API value  (2)the API value does not conform to the type. 
    public static IValue buildApiValue(Context context, DateValue internalValue, IISO8601DateValue apiValue) throws InvalidValueException
    {
        // fieldFlags is the OR of the present fields, e.g. year 0x02 | month 0x04 = 0x06, and year
        // 0x02 | week 0x08 | day 0x10 = 0x1a.
        switch(internalValue.fieldFlags)
        {
        case 0x01: apiValue.asnSetC(context, internalValue.century); break;
        case 0x02: apiValue.asnSetY(context, internalValue.year); break;
        case 0x06: apiValue.asnSetYM(context, internalValue.year, internalValue.month); break;
        case 0x0a: apiValue.asnSetYW(context, internalValue.year, internalValue.week); break;
        case 0x12: apiValue.asnSetYD(context, internalValue.year, internalValue.day); break;
        case 0x16: apiValue.asnSetYMD(context, internalValue.year, internalValue.month, internalValue.day); break;
        case 0x1a: apiValue.asnSetYWD(context, internalValue.year, internalValue.week, internalValue.day); break;
        // Any other combination, including 0x00 with no field, leaves apiValue untouched and still
        // returns it.
        default:
        }
        return apiValue;
    }
    
    /**
     * checks the nature of the input value, then fills it from the default value
     */
    public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException
    {
        // The nature is checked before the casts in the static overload, so a mismatched value
        // gives InvalidStructureException rather than a ClassCastException.
        if(isDate)
        {
            if(!inputValue.asnIsNature(IType.NATURE_DATE))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        else 
        {
            if(!inputValue.asnIsNature(IType.NATURE_ISO8601TIME))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
            
        }
        // defaultValue must be a DateValue; no check is made on it here.
        return buildApiValue(context, (DateValue) defaultValue, (IISO8601DateValue) inputValue);
    }
    
    

    /**
     * static method to compare an internal DATE value with its API view
     * @param context the global context
     * @param lValue the internal representation of an ISO8601DATE
     * @param rValue the API view.
     * @return true if both values hold the same fields with the same contents
     */
    public static boolean equalValues(Context context, DateValue lValue, IISO8601DateValue rValue) throws InvalidValueException
    {
        // The API date type uses the same bit layout as fieldFlags, so a value with different
        // fields present is unequal without reading any field.
        if(rValue.asnGetDateType(context) != lValue.fieldFlags) return false;
        switch(lValue.fieldFlags)
        {
        // The break sits on the same line as the test, so a matching century falls to the final
        // return true.
        case 0x01: //century, a long 
            if(rValue.asnGetCentury(context) != lValue.century) return false; break;
        case 0x02: //year, long
            if(rValue.asnGetYear(context) != lValue.year) return false; 
            break;
        case 0x06: //year-month, long, byte
             if(rValue.asnGetYear(context) != lValue.year) return false; 
            if(rValue.asnGetMonth(context) != lValue.month) return false;
            break;
        case 0x0a: //year-week
             if(rValue.asnGetYear(context) != lValue.year) return false; 
            if(rValue.asnGetWeek(context) != lValue.week) return false;
            break;
        case 0x12: //year-day
             if(rValue.asnGetYear(context) != lValue.year) return false; 
            if(rValue.asnGetDay(context) != lValue.day) return false;
            break;
        case 0x16: //year-month-day
             if(rValue.asnGetYear(context) != lValue.year) return false; 
            if(rValue.asnGetMonth(context) != lValue.month) return false;
            if(rValue.asnGetDay(context) != lValue.day) return false;
            break;
        case 0x1a: //year-week-day
             if(rValue.asnGetYear(context) != lValue.year) return false; 
            if(rValue.asnGetWeek(context) != lValue.week) return false;
            if(rValue.asnGetDay(context) != lValue.day) return false;
            break;
        // A combination not listed above is never equal, even when both sides hold it; 0x00
        // included.
        default: return false;
        }
        return true;
    }
    
    /**
     * method to compare the current runtime DATE object with an external concrete value (api view)
     * @param right the right operand, the one from API
     * @throws InvalidStructureException if the API value is not of the expected nature
     * @throws Asn1ValueException
     */
    public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException
    {
        // Same nature rule as in buildApiValue: 46 for DATE, 45 for TIME, else
        // InvalidStructureException.
        if(isDate)
        {
            if(!right.asnIsNature(IType.NATURE_DATE))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        else 
        {
            if(!right.asnIsNature(IType.NATURE_ISO8601TIME))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
            
        }
        return equalValues(context, (DateValue) left, (IISO8601DateValue) right);
    }
    
    /**
     * traversal of the AST
     * @param visitor the visitor
     * @throws Exception a possible Java Exception raised by the visitor.
     */
    public void accept(RuntimeVisitor visitor) throws Exception
    {
      visitor.visit(this);
    } 

}
