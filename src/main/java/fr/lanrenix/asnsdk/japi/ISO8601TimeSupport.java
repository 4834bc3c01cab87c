/*
 * Converts ISO 8601 date and time values between their string form and the API value objects,
 * acting as a service entry point that passes every call to ISO8601TimeToolkit. The formatting
 * methods return a new string. The parsing methods return nothing and fill in the value object
 * passed to them. No method catches anything, so an InvalidValueException from the toolkit reaches
 * the caller unchanged.
 */
package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.jrnt.ISO8601TimeToolkit;

/**
 * Base time functions. Convert the string representation of date/time types from and to the api values.
 * 
 * @category internal
 */
public class ISO8601TimeSupport implements IISO8601TimeSupport{

  
  /**
   * Returns the service identifier.
   */ 
  public short getServiceId() {
    return 24;
  }
  
  /**
   * Passes the fixed extra arguments 0 and false. The date-time, start/end, start/duration,
   * duration/end, interval and general time formatters pass the same pair, while the time-of-day
   * and duration formatters take the value alone.
   */
  public String dateToString( IISO8601DateValue apiValue ) throws InvalidValueException{

    return ISO8601TimeToolkit.dateToString( apiValue , 0 , false);
  }

  /**
   * Unlike the date formatter, this toolkit call takes no extra arguments.
   */
  public String timeOfDayToString(IISO8601TimeOfDayValue apiValue ) throws InvalidValueException{

    return ISO8601TimeToolkit.timeOfDayToString( apiValue );

  }

  public String dateTimeToString( IISO8601DateTimeValue apiValue ) throws InvalidValueException{

    return ISO8601TimeToolkit.dateTimeToString( apiValue , 0 , false);

  }

  public String durationToString( IISO8601DurationValue apiValue ) throws InvalidValueException{

    return ISO8601TimeToolkit.durationToString( apiValue );

  }

  public String startEndToString( IISO8601StartEndValue apiValue ) throws InvalidValueException{
    return ISO8601TimeToolkit.startEndToString( apiValue , 0 , false);

  }

  public String startDurationToString( IISO8601StartDurationValue apiValue ) throws InvalidValueException{

    return ISO8601TimeToolkit.startDurationToString( apiValue , 0 , false);

  }

  public String durationEndToString( IISO8601DurationEndValue apiValue ) throws InvalidValueException{

    return ISO8601TimeToolkit.durationEndToString( apiValue , 0 , false);

  }
  
  /**
   * Formats from the dedicated IISO8601IntervalValue type, whereas interval parsing below fills a
   * general IISO8601TimeValue.
   */
  public String intervalToString(IISO8601IntervalValue apiValue) throws InvalidValueException{
    return ISO8601TimeToolkit.intervalToString( apiValue , 0 , false);

  }


  public String ISO8601TimeToString( IISO8601TimeValue apiValue ) throws InvalidValueException{

    return ISO8601TimeToolkit.ISO8601TimeToString( apiValue , 0 , false);
  }
   
  
  
  /**
   * The parsed fields are written into apiValue, so the caller must supply an already created
   * value object, which is then read for the result.
   */
  public void parseStringToDate( String value , IISO8601DateValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToDate( value , apiValue );
    
  } 
   
  public void parseStringToTimeOfDay( String value , IISO8601TimeOfDayValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToTimeOfDay( value , apiValue );
    
  }

  public void parseStringToDateTime( String value , IISO8601DateTimeValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToDateTime( value , apiValue );     
  }

  /**
   * Durations are filled into IISO8601DurationValue. The start/end, start/duration and
   * duration/end parsers that follow use the same fill-in-place pattern, each with its own value
   * type.
   */
  public void parseStringToDuration( String value , IISO8601DurationValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToDuration( value , apiValue );     
  }

  public void parseStringToStartEnd( String value , IISO8601StartEndValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToStartEnd( value , apiValue );     
  }
  
  public void  parseStringToStartDuration( String value , IISO8601StartDurationValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToStartDuration( value , apiValue );     
  }
  
  public void  parseStringToDurationEnd( String value , IISO8601DurationEndValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToDurationEnd( value , apiValue );     
  }
  
  /**
   * Takes the general IISO8601TimeValue as its target, the same type that parseStringToTime fills.
   */
  public void parseStringToInterval(String value , IISO8601TimeValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToInterval( value , apiValue );     
    
  }

  /**
   * Counterpart of ISO8601TimeToString, since both work on the general IISO8601TimeValue.
   */
  public void parseStringToTime(String value , IISO8601TimeValue apiValue) throws InvalidValueException{
    ISO8601TimeToolkit.parseStringToTime( value , apiValue );     
    
  }
}
