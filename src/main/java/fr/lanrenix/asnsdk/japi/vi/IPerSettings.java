/*
 * Defines numeric codes for PER and OER date and time settings, plus getters through which an
 * implementation reports the codes and digit counts for a value. Date and time element codes are
 * single bits, and each combined name is the OR of those bits.
 */
package fr.lanrenix.asnsdk.japi.vi;

//
//   This interface defines the PER and OER constants.
//
//

public interface IPerSettings
{
   // The basic date and time value names

   final static byte UNKNOWN_VALUE = 0x00;
   final static byte DATE_VALUE = 0x01;
   final static byte TIME_VALUE = 0x02;
   final static byte DATE_TIME_VALUE = 0x03;
   final static byte INTERVAL_VALUE = 0x04;
   final static byte REC_INTERVAL_VALUE = 0x05;

   // Date format ( 0x01) elements

   final static byte  C_VALUE = 0x01;
   final static byte  Y_VALUE = 0x02;
   final static byte  M_VALUE = 0x04;
   final static byte  W_VALUE = 0x08;

   final static byte  DA_VALUE = 0x10;
   final static byte  YM_VALUE = 0x06;
   /**
    * 0x16 is Y_VALUE 0x02 | M_VALUE 0x04 | DA_VALUE 0x10; YD_VALUE and YWD_VALUE are built the
    * same way.
    */
   final static byte  YMD_VALUE = 0x16;

   final static byte  YD_VALUE = 0x12;
   final static byte  YW_VALUE = 0x0A;
   final static byte  YWD_VALUE = 0x1A;

   // date_format_attribute

   final static short BASIC_VALUE = (short)0x20;
   /**
    * These are shorts because L_YEAR_VALUE's 0x80 exceeds the signed byte range.
    */
   final static short PROLEPTIC_VALUE = (short)0x40;
   final static short NEGATIVE_VALUE = (short)0x60;
   final static short L_YEAR_VALUE = (short)0x80;

   // Time format ( 0x02) elements

   final static byte  H_VALUE = 0x01;
   final static byte  MI_VALUE = 0x02;
   final static byte  S_VALUE = 0x04;

   final static byte  HM_VALUE = 0x03;
   final static byte  HMS_VALUE = 0x07;
   final static byte  F_VALUE = 0x08;
   final static byte  HF_VALUE = 0x09;
   final static byte  HMF_VALUE = 0x0B;
   /**
    * 0x0F is H_VALUE 0x01 | MI_VALUE 0x02 | S_VALUE 0x04 | F_VALUE 0x08.
    */
   final static byte  HMSF_VALUE = 0x0F;

   // local_or_UTC_time element

   final static byte  L_VALUE = 0x10;
   /**
    * These bits lie above 0x0F, so they never overlap the time element bits.
    */
   final static byte  Z_VALUE = 0x20;
   final static byte  LD_VALUE = 0x40;


   // Interval format (0x04) elements

   final static byte  SE_VALUE = 0x01;
   final static byte  D_VALUE = 0x02;
   final static byte  SD_VALUE = 0x03;
   /**
    * Unlike SD_VALUE, which equals SE_VALUE | D_VALUE, DE_VALUE 0x04 is not an OR of other
    * interval codes.
    */
   final static byte  DE_VALUE = 0x04;



   //  Interval reccurrence element

   final static byte  UNLIMITED_VALUE = 0x01;

   // Reccurrence format (0x05) elements

   final static byte  R_VALUE = 0x02;

   //  Special values

   final static byte START_VALUE = 0x3D;
   final static byte END_VALUE = 0x3E;

   byte getBasic();

   byte getDate();
   short getYear();
   int getLnDigits();

   byte getTime();
   int getFnDigits();

   byte getLocalOrUTC();

   byte getIntervalType();
   byte getSEPoint();

   byte getRecurrence();
   int getRnDigits();

   byte getMidnight();
}
