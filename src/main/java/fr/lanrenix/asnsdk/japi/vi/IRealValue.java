package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 REAL value.
//
//

public interface IRealValue extends IOctetStringValue
{
   /**   The PlusZero (    000 00000). */
   final static short REAL_ZERO = (short)0x0000;
   /**   The PlusInfinity (01000000). */
   final static short REAL_PLUS_INFINITY = (short)0xFFFF;
   /**   The MinusInfinity (01000001). */
   final static short REAL_MINUS_INFINITY = (short)0xFFFE;
   /**   The NotANumber (01000010). */
   final static short REAL_NOT_A_NUMBER = (short)0xFFFD;


   /**   The MinusZero (   100 00000). */
   final static short REAL_MINUS_ZERO = (short)0xFFFC;

   /**   The Binary Base (    0 1).     */
   final static short REAL_BASE_2 = (short)0x0002;
   /**   The Decimal Base (    0 2).    */
   final static short REAL_BASE_10 = (short)0x000A;
}
