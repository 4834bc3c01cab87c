package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Run-time node to represent a DATE-TIME or a TIME type
 */
public class DateTime extends AbstractISO8601Time
{
    
    //true for DATE-TIME, false for TIME
    protected boolean isDateTime;


    
    public DateTime()
    {
        super();
    }
    
    public String getAsnBaseTypeName()
    {
        return isDateTime ? "DATE-TIME" : "TIME";
    }
    
    public short getNature()
    {
        // Must match the natures checked below: 48 when isDateTime is set, 45 otherwise.
        return isDateTime ? (short) 48 : (short) 45;
    }
    
    /**
     * Same time type as DateTimeValue.getTimeType.
     */
    public byte getTimeType(Context context)
    {
        //ISO8601
        return (byte) 0x03;
    }
    
    /**
     * this method fills the API view of a value on the basis of an internal DATE-TIME value.
     * @param context the global context
     * @param lValue the internal value of the right operand node
     * @param rValue the API view of the operand value
     * @return the filled API value
     * @throws InvalidValueException if the API value rejects the assignment
     */
    public static IValue buildApiValue(Context context, DateTimeValue lValue, IISO8601DateTimeValue rValue) throws InvalidValueException
    {
        // A part counts as present only when its fieldFlags is non-zero; an absent part is not
        // written.
        boolean ldPresence = lValue.date.fieldFlags != 0x00;
        boolean ltPresence = lValue.time.fieldFlags != 0x00;
        
        // Runs before the date and time parts are fetched from rValue, which are then filled
        // through the returned objects.
        rValue.asnSetNewDateTime(context);
        if(ldPresence)
            Date.buildApiValue(context, lValue.date, rValue.asnGetDate(context));
        if(ltPresence)
            TimeOfDay.buildApiValue(context, lValue.time, rValue.asnGetTime(context));
        return rValue;
    }
    
    /**
     * checks the nature of the input value, then fills it from the default value
     */
    public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException
    {
        // The nature is checked before casting, so a mismatch raises InvalidStructureException.
        if(isDateTime)
        {
            if(!inputValue.asnIsNature(IType.NATURE_DATE_TIME))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        else
        {
            if(!inputValue.asnIsNature(IType.NATURE_ISO8601TIME))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        // defaultValue must be a DateTimeValue; no check is made on it here.
        return buildApiValue(context, (DateTimeValue) defaultValue, (IISO8601DateTimeValue) inputValue);
    }
    
    
    /**
     * static method to compare an internal DATE-TIME value with its API view
     * @param lValue the internal representation of an ISO8601DATETIME
     * @param rValue the API view.
     * @return true if the date and time parts are present on both sides and equal
     */
    public static boolean equalValues(Context context, DateTimeValue lValue, IISO8601DateTimeValue rValue) throws InvalidValueException
    {
        IISO8601DateValue rdValue = rValue.asnGetDate(context);
        IISO8601TimeOfDayValue rtValue = rValue.asnGetTime(context);
        // The API parts are always fetched; a type of 0x00 marks a part as absent.
        boolean rdPresence = rdValue.asnGetDateType(context) != 0x00;
        boolean rtPresence = rtValue.asnGetTimeOfDayType(context) != 0x00;
        boolean ldPresence = lValue.date.fieldFlags != 0x00;
        boolean ltPresence = lValue.time.fieldFlags != 0x00;
        // Presence must agree on both sides first; when both parts are absent on both sides, the
        // values are equal.
        if(rdPresence != ldPresence) return false;
        if(rtPresence != ltPresence) return false;
        // Date.equalValues returns false on 0x00, so it is only reached for a present part.
        if(rdPresence)
        {
          if(!Date.equalValues(context, lValue.date, rdValue))
              return false;
        }
        if(rtPresence)
        {
          if(!TimeOfDay.equalValues(context, lValue.time, rtValue))
              return false;
        }
        return true;
    }
    
    /**
     * method to compare the current runtime DATE-TIME object with an external concrete value (api view)
     * @param right the right operand (from API)
     * @throws InvalidStructureException if the API value is not of the expected nature
     * @throws Asn1ValueException
     */
    public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException
    {
        if(isDateTime)
        {
            if(!right.asnIsNature(IType.NATURE_DATE_TIME))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        else
        {
            if(!right.asnIsNature(IType.NATURE_ISO8601TIME))
                throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        return equalValues(context, (DateTimeValue) left, (IISO8601DateTimeValue) right);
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
