package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/***
 * TIME-OF-DAY object.<br>
 * <br>
 * Sample type: <code>HH:MM:SS.FFFF-HH:MM</code>
 */
public class TimeOfDay extends AbstractISO8601Time
{
  /***
   * flag indicating if the type is TIME or TIME-OF-DAY
   */
  protected boolean isTimeOfDay;
  /***
   * returns TIME-OF-DAY or TIME
   */
  public String getAsnBaseTypeName()
  {
    // The same class serves both ASN.1 types; only this flag tells them apart, so it also picks
    // the nature code checked against API values.
    return this.isTimeOfDay ? "TIME-OF-DAY" : "TIME";
  }
  /***
   * returns the nature of TIME-OF-DAY (47) or TIME (45)
   */
  public short getNature()
  {
    // These nature codes must match those tested with asnIsNature in buildApiValue and
    // equalValues, or every value is rejected as inconsistent.
    return this.isTimeOfDay ? (short) 47 : (short) 45;
  }
  /***
   * returns the time-of-day field type
   */
  public byte getTimeType(Context context)
  {
    return 2;
  }

  /***
   *builds an API value from a given parse value
   */  
  public static IValue buildApiValue(Context context, TimeOfDayValue lValue, IISO8601TimeOfDayValue rValue) throws InvalidValueException
  {
    /*switch on the existing fields*/
    byte lFieldFlags = lValue.fieldFlags;
    // The fraction bit is never taken from fieldFlags as stored; it is set only when the fraction
    // is positive, so a zero fraction selects a case without Fn.
    if(lValue.fraction > 0l) lFieldFlags |= 8/*fraction*/;
    // Each case is the sum of field bits: hour 1, minute 2, second 4, fraction 8, then one of
    // local 16, UTC 32 or local with difference 64. For example 23 = 1+2+4+16 (HMSL) and 79 =
    // 1+2+4+8+64 (HMSFnLD).
    switch(lFieldFlags)
    {
    // Any other combination leaves rValue unset and still returns it.
    default: break;
    case 17/*HL*/: rValue.asnSetHL(context, lValue.hour); break;
    case 19/*HML*/: rValue.asnSetHML(context, lValue.hour, lValue.minute); break;
    case 23/*HMSL*/: rValue.asnSetHMSL(context, lValue.hour, lValue.minute, lValue.second); break;
    case 25/*HFnL*/: rValue.asnSetHFnL(context, lValue.hour, lValue.fraction, lValue.fractionDigits); break;
    case 27/*HMFnL*/: rValue.asnSetHMFnL(context, lValue.hour, lValue.minute, lValue.fraction, lValue.fractionDigits); break;
    case 31/*HMSFnL*/: rValue.asnSetHMSFnL(context, lValue.hour, lValue.minute, lValue.second, lValue.fraction, lValue.fractionDigits); break;
    case 33/*HZ*/: rValue.asnSetHZ(context, lValue.hour); break;
    case 35/*HMZ*/: rValue.asnSetHMZ(context, lValue.hour, lValue.minute); break;
    case 39/*HMSZ*/: rValue.asnSetHMSZ(context, lValue.hour, lValue.minute, lValue.second); break;
    case 41/*HFnZ*/: rValue.asnSetHFnZ(context, lValue.hour, lValue.fraction, lValue.fractionDigits); break;
    case 43/*HMFnZ*/: rValue.asnSetHMFnZ(context, lValue.hour, lValue.minute, lValue.fraction, lValue.fractionDigits); break;
    case 47/*HMSFnZ*/: rValue.asnSetHMSFnZ(context, lValue.hour, lValue.minute, lValue.second, lValue.fraction, lValue.fractionDigits); break;
    // The API takes the sign apart from the magnitude: a hourdiff of -5 gives isDiffNeg true and
    // hourdiff 5; mindiff is passed as is.
    case 65/*HLD*/:
      boolean isDiffNeg = lValue.hourdiff < 0;
      byte hourdiff = (byte)(isDiffNeg ? -lValue.hourdiff : lValue.hourdiff);
      rValue.asnSetHLD(context, lValue.hour, isDiffNeg, hourdiff, lValue.mindiff);
      break;
    case 67/*HMLD*/:
      isDiffNeg = lValue.hourdiff < 0;
      hourdiff = (byte)(isDiffNeg ? -lValue.hourdiff : lValue.hourdiff);
      rValue.asnSetHMLD(context, lValue.hour, lValue.minute, isDiffNeg, hourdiff, lValue.mindiff);
      break;
    case 71/*HMSLD*/:
      isDiffNeg = lValue.hourdiff < 0;
      hourdiff = (byte)(isDiffNeg ? -lValue.hourdiff : lValue.hourdiff);
      rValue.asnSetHMSLD(context, lValue.hour, lValue.minute, lValue.second, isDiffNeg, hourdiff, lValue.mindiff);
      break;
    case 73/*HFnLD*/:
      isDiffNeg = lValue.hourdiff < 0;
      hourdiff = (byte)(isDiffNeg ? -lValue.hourdiff : lValue.hourdiff);
      rValue.asnSetHFnLD(context, lValue.hour, lValue.fraction, lValue.fractionDigits, isDiffNeg, hourdiff, lValue.mindiff);
      break;
    case 75/*HMFnLD*/:
      isDiffNeg = lValue.hourdiff < 0;
      hourdiff = (byte)(isDiffNeg ? -lValue.hourdiff : lValue.hourdiff);
      rValue.asnSetHMFnLD(context, lValue.hour, lValue.minute, lValue.fraction, lValue.fractionDigits, isDiffNeg, hourdiff, lValue.mindiff);
      break;
    case 79/*HMSFnLD*/:
      isDiffNeg = lValue.hourdiff < 0;
      hourdiff = (byte)(isDiffNeg ? -lValue.hourdiff : lValue.hourdiff);
      rValue.asnSetHMSFnLD(context, lValue.hour, lValue.minute, lValue.second, lValue.fraction, lValue.fractionDigits, isDiffNeg, hourdiff, lValue.mindiff);
      break;
    }
    // The same object passed in as rValue, now filled.
    return rValue;//return the filled API type
  }

  /***
   * builds an api value from a given parse value
   */
  public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException
  {
    // Checks the nature before the casts below, so a value of the other time type fails with a
    // structure error rather than a ClassCastException.
    if(this.isTimeOfDay)
    {
      if(!inputValue.asnIsNature(IType.NATURE_TIME_OF_DAY)) throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }
    else
    {
      if(!inputValue.asnIsNature(IType.NATURE_ISO8601TIME)) throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }
    return buildApiValue(context, (TimeOfDayValue)defaultValue, (IISO8601TimeOfDayValue)inputValue);
  }

  /***
   * checks the equality between a parse value and an API value (assuming they belong to the same Asn type)
   */
  public static boolean equalValues(Context context, TimeOfDayValue lValue, IISO8601TimeOfDayValue rValue) throws InvalidValueException
  {
    /*switch on the existing fields in the parse value*/
    byte lFieldFlags = lValue.fieldFlags;
    // Must build the flags exactly as buildApiValue does, or a value built there would not compare
    // equal here.
    if(lValue.fraction > 0l) lFieldFlags |= 8/*fraction*/;
    //check the type of TIME-OF-DAY first
    if(rValue.asnGetTimeOfDayType(context) != lFieldFlags) return false;
    //check each specified field
    if(rValue.asnGetHour(context) != lValue.hour) return false;
    // The masks test lower bits too: minute is compared only when hour and minute are both
    // present, second only with hour, minute and second.
    if((lFieldFlags & 3) == 3) if(rValue.asnGetMinute(context) != lValue.minute) return false;//minute is in the time of day
    if((lFieldFlags & 7) == 7) if(rValue.asnGetSecond(context) != lValue.second) return false;//second is in the time of day
    if((lFieldFlags & 8) == 8)//fraction is in the time of day
    {
      if(rValue.asnGetTimeOfDayFraction(context) != lValue.fraction) return false;
      if(rValue.asnGetTimeOfDayFractionDigits(context) != lValue.fractionDigits) return false;
    }
    // The difference is compared as a signed hour here, while buildApiValue passed its sign and
    // magnitude apart.
    if((lFieldFlags & 64) == 64)//the local difference is specified
    {
      if(rValue.asnGetDiffHour(context) != lValue.hourdiff) return false;
      if(rValue.asnGetDiffMinute(context) != lValue.mindiff) return false;
    }
    return true;
  }

  /***
   * comparison between a parse value and an API value (assuming they belong to the same Asn type)
   */
  public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException
  {
    // Same nature check as buildApiValue, so the casts below are only reached for a value of this
    // type.
    if(this.isTimeOfDay)
    {
      if(!right.asnIsNature(IType.NATURE_TIME_OF_DAY)) throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }
    else
    {
      if(!right.asnIsNature(IType.NATURE_ISO8601TIME)) throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    return equalValues(context, (TimeOfDayValue)left, (IISO8601TimeOfDayValue)right);
  }

  public void accept(RuntimeVisitor visitor) throws Exception { visitor.visit(this); }  
}
