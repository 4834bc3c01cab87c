/*
 * Wraps a UniversalString value as a Java String that starts empty; the String constructor and
 * setValue reject null with IllegalArgumentException, while asnSetUSValue and asnGetUSValue read
 * and write the same field as a Unicode string.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

      public class UniversalStringValue
      extends Value
      implements IUnicodeStringValue
      {
         private static final String DEFAULT_VALUE = "";
         protected String value;

         public UniversalStringValue() {
            this.value = DEFAULT_VALUE;
         }

         public UniversalStringValue(final String value) {
            if (value == null) {
               throw new IllegalArgumentException("the parameter is null");
            }
            this.value = value;
         }

         public void setValue(final String value) {
            if (value == null) {
               throw new IllegalArgumentException("the parameter is null");
            }
            this.value = value;
         }

         public String getValue() {
            return this.value;
         }

         /**
          * Assigns without the null check that setValue applies, so a null passed here is stored
          * and later returned by getValue and asnGetUSValue.
          */
         public void asnSetUSValue(final Context context, final String usValue) {
            this.value = usValue;
         }

         public String asnGetUSValue(final Context context) {
            return this.value;
         }

         public boolean asnIsNature(final short nature) {
            return nature == IType.NATURE_UNIVERSAL_STRING;
         }
      }
