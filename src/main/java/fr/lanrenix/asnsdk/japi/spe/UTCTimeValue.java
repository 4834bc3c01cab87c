/*
 * Holds a UTCTime value as its text form, tested with UtcTimeToolkit.isValid when set through the
 * String constructor or setValue, and exchanged as a Unicode string through asnSetUSValue and
 * asnGetUSValue.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.jrnt.UtcTimeToolkit;
import fr.lanrenix.asnsdk.japi.vi.IType;

      public class UTCTimeValue
      extends Value
      implements IUnicodeStringValue
      {
         /**
          * Given to new objects by the no-argument constructor, so a fresh value starts with a
          * non-null string.
          */
         private static final String DEFAULT_VALUE = "0001010000Z";
         protected String value;

         public UTCTimeValue() {
            this.value = DEFAULT_VALUE;
         }

         public UTCTimeValue(final String value)
            throws InvalidValueException
         {
            // An invalid string throws before the field is touched, so the object never holds text
            // that failed this test through this path.
            if (!UtcTimeToolkit.isValid(value)) {
               throw new InvalidValueException(
                     "the UTCTime or GeneralizedTime encoding is invalid");
            }
            this.value = value;
         }
         
         public void setValue(final String value)
            throws InvalidValueException
         {
            if (!UtcTimeToolkit.isValid(value)) {
               throw new InvalidValueException(
                     "the UTCTime or GeneralizedTime encoding is invalid");
            }
            this.value = value;
         }

         public String getValue() {
            return this.value;
         }

         /**
          * Unlike setValue and the String constructor, assigns the string with no isValid call.
          */
         public void asnSetUSValue(final Context context, final String usValue)
         {
            this.value = usValue;
         }

         public String asnGetUSValue(final Context context) {
            return this.value;
         }

         public boolean asnIsNature(final short nature) {
            return nature == IType.NATURE_UTC_TIME;
         }
      }
