package fr.lanrenix.asnsdk.japi.vi;

//
//   This interface is used to compare two values (IV values) and get the differences.
//
//

public interface IValueDiffHandler
{
   /** A difference between two fields is found. */
   final static short DIFF_FIELD_VALUE = 1;

   /** The field is in value1. */
   final static short DIFF_MISSING_VALUE2 = 2;

   /** The field is missing in value1. */
   final static short DIFF_MISSING_VALUE1 = 3;

   /** A difference between the nature of value1 fields is found. */
   final static short DIFF_NATURE_VALUE1 = 4;

   /** A difference between the nature of value2 fields is found. */
   final static short DIFF_NATURE_VALUE2 = 5;

   /** A difference between the nature of all the fields of values 1 and 2 has been found. */
   final static short DIFF_NATURE_ALL = 6;

   /**
    *   Informs the application on which difference type has been found.
    *
    *   @param  diffType         the difference type.
    *           (see IValueDiffHandler#DIFF_xxx constants)
    *   @param  field            the field (see IValueOverviewHandler for details).
    *
    */
   //asn-signature type-safe
   abstract void processApiValueDiff(short diffType, int[] field);
}
