package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 ISO8601TIME value.
//
//

public interface IISO8601TimeValue extends IValue
{

//   Constants for the parameter "timeType" of the method "asnSetNewTimeValue".

   /** The ISO8601TIME type contains a DATE as defined in ISO 8601.	 */
   final static byte  DATE = 0x01;

   /** The ISO8601TIME type contains a TIME-OF-DAY defined in ISO 8601.	 */
   final static byte  TIME_OF_DAY = 0x02;

   /** The ISO8601TIME type contains a DATE-TIME defined in ISO 8601.	 */
   final static byte  DATE_TIME = 0x03;

   /** The ISO8601TIME type contains a START-END defined in ISO 8601. */
   final static byte  START_END = 0x04;

   /** The ISO8601TIME type contains a DURATION defined in ISO 8601. */
   final static byte  DURATION = 0x05;

   /** The ISO8601TIME type contains a START-DURATION defined in ISO 8601. */
   final static byte  START_DURATION = 0x06;

   /** The ISO8601TIME type contains a DURATION-END defined in ISO 8601. */
   final static byte  DURATION_END = 0x07;

   /** The ISO8601TIME type contains a REC-START-END defined in ISO 8601. */
   final static byte  REC_START_END = 0x08;

   /** The ISO8601TIME type contains a REC-DURATION defined in ISO 8601. */
   final static byte  REC_DURATION = 0x09;

   /** The ISO8601TIME type contains a REC-START-DURATION defined in ISO 8601. */
   final static byte  REC_START_DURATION = 0x0A;


   /** The ISO8601TIME type contains a REC-DURATION-END defined in ISO 8601. */
   final static byte  REC_DURATION_END = 0x0B;

   /** The ISO8601TIME type contains a INTERVAL defined in ISO 8601. */
   final static byte  INTERVAL = 0x0C;

   /** The ISO8601TIME type contains an ISO8601TIME defined in ISO 8601. */
   final static byte  ISO8601TIME = 0x0D;

   /**
    *   Returns the enumerated time type value contained in the ISO8601TIME value.
   *
   *   @param ctx             The context associated with the current thread.
   *
    *   @return  The time type value.
    */
   //asn-signature type-safe
   abstract byte asnGetTimeType(Context ctx);

   /**
   *   Sets the value  to an IV value which will contain
   *    a new ISO8601 date, time of day or date-time defined in ISO 8601.
   *
    *   @param ctx                The context associated with the current thread.
   *
   * 	@param timeType  			The time type value.
    *
    * 	@param resetValue 			if true reset the value.
   *
   * 	@return 					The ISO8601 time value which was set.
   *
   *   @throws IllegalArgumentException - Invalid value for timeType
    */
   //asn-signature type-safe
   abstract IISO8601TimeValue asnSetNewTimeValue(Context ctx, byte timeType, boolean resetValue)
         throws IllegalArgumentException;

   /**
   *   Returns the IV value which contains a time from the ISO8601TIME value.
   *
   *   @param ctx             The context associated with the current thread.
   *
    *   @return                The ISO 8601 time value.
    */
   //asn-signature type-safe
   abstract IISO8601TimeValue asnGetTimeValue(Context ctx);
}
