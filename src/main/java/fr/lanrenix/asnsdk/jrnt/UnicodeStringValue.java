package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * This type is used as "container" for different string value. It helps to
 * normalize the different types of strings (with different encoding features)
 * as java String.
 */
public class UnicodeStringValue extends Value {

   /**
    * the normalized java string.
    */
   protected String value;

   /**
    * read the next characters in the given java string value.
    * 
    * @param context
    *           the current parsing context.
    * @param value
    *           the java string.
    * @param count
    *           the total number of characters in the java string.
    * @param i
    *           the index of the char from which the characters need to be read.
    * @param readChar
    *           the char array in which the read chars need to be stored.
    * @return the number of characters read, 0 for an invalid surrogate.
    * @throws DysfunctionException
    *            in case of encoding error.
    * @throws Asn1ValueException
    *            in case if a fatal error is raised when checking the validity
    *            of the encoded character string.
    */
   public static short readNextCharacters(Context context, String value,
         int count, int i, char[] readChar) throws DysfunctionException,
         Asn1ValueException {
      // Only the high half of a surrogate pair may start a two-char read; a low surrogate alone or
      // a high one without its partner is reported and yields 0, so the caller skips that char.
      char theChar = readChar[0] = value.charAt(i);
      if (theChar >= 0xD800 && theChar <= 0xDBFF) {
         // A high surrogate in the last position has no partner, so it is reported at its own
         // index i rather than at i + 1.
         if (i + 1 < count) {
            char theChar2 = readChar[1] = value.charAt(i + 1);
            if (theChar2 >= 0xDC00 && theChar2 <= 0xDFFF) {
               return 2;
            } else {
               ErrorHandler.handleError(context, context
                     .getErrorModeWhileEncoding(),
                     new InvalidValueException(
                           "the Java String contains incorrect surrogate chars",
                           i + 1, context.valuePath));
            }
         } else {
            ErrorHandler.handleError(context, context
                  .getErrorModeWhileEncoding(),
                  new InvalidValueException(
                        "the Java String contains incorrect surrogate chars",
                        i, context.valuePath));
         }
         // After handleError returns (non-fatal error mode), 0 tells the caller to drop the char
         // instead of emitting half a pair.
         return 0;
      } else if (theChar >= 0xDC00 && theChar <= 0xDFFF) {
         ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
               new InvalidValueException(
                     "the Java String contains incorrect surrogate chars",
                     i, context.valuePath));
         return 0;
      } else {
         return 1;
      }
   }

   /**
    * convert the given java string in byte array according to a specific string
    * type.
    * 
    * @param context
    *           the current coding context.
    * @param valueStr
    *           the normalized java string to convert.
    * @param nature
    *           the expected string type.
    * @return the converted java string in a byte array.
    * @throws Asn1ValueException
    *            in case if a fatal error is raised when checking the validity
    *            of the encoded character string.
    */
   public static byte[] convertStringToUnicode(Context context,
         String valueStr, int nature) throws Asn1ValueException {
      int count = valueStr.length();
      // Four bytes per input char is the worst case for both UCS-4 and UTF-8, since a surrogate
      // pair (2 chars) also needs at most 4 bytes.
      byte[] tmpResult = new byte[count * 4];
      int valueSize = 0;
      char[] currentReadChars = new char[2];
      for (int i = 0; i < count; i++) {
         // read the character
         //
         short nbChar = readNextCharacters(context, valueStr, count, i,
               currentReadChars);
         if (nbChar != 0) {
            int tmpVal = currentReadChars[0];
            if (nbChar == 2) {
               // Combines a surrogate pair into a code point: adding 0x2400 equals subtracting
               // 0xDC00 then adding 0x10000. Example: D83D DE00 gives (0x3D << 10) + 0xDE00 +
               // 0x2400 = 0x1F600.
               tmpVal = ((tmpVal - 0xD800) << 10) + currentReadChars[1]
                     + 0x2400;
               // Skips the low surrogate already consumed by readNextCharacters.
               i++;
            }
            // Nature 34 writes each code point as 4 big-endian bytes; any other nature passed here
            // gets UTF-8.
            if (nature == IType.NATURE_UNIVERSAL_STRING) {
               for (int j = 3; j >= 0; j--) {
                  tmpResult[valueSize + j] = (byte) (tmpVal & 0xFF);
                  tmpVal >>= 8;
               }
               valueSize += 4;
            } else {
               int len = convertToUTF8(tmpVal, tmpResult, valueSize);
               valueSize += len;
            }
         }
      }
      // Trims the worst-case buffer to the bytes actually written; an empty or all-invalid input
      // gives an empty array.
      byte[] bytesValue = new byte[valueSize];
      System.arraycopy(tmpResult, 0, bytesValue, 0, valueSize);
      return bytesValue;
   }

   /**
    * convert the given unicode character code in a utf-8 byte representation
    * and store the result in the given byte array at the given offset.
    * 
    * @param code
    *           the unicode character code to convert.
    * @param result
    *           the result byte array in which the converted value must be
    *           stored.
    * @param offset
    *           the index in the result byte array from which the result must be
    *           stored.
    * @return the byte length used in the result array to store the converted
    *         character.
    */
   public static int convertToUTF8(int code, byte[] result, int offset) {
      // The leading byte mark (0xC0, 0xE0, 0xF0) and the sequence length follow the code point
      // range; continuation bytes carry 6 bits each.
      if (code < 128) {
         result[offset] = (byte) (code);
         return 1;
      } else {
         int len;
         byte ui;
         if (code < 0x800) {
            len = 2;
            ui = (byte) (0xC0);
         } else if (code < 0x10000) {
            len = 3;
            ui = (byte) (0xE0);
         } else {
            len = 4;
            ui = (byte) (0xF0);
         }
         // Fills continuation bytes from the last one backward, taking the low 6 bits each time.
         // Example: 0xE9 gives C3 A9.
         for (int i = 1; i < len; i++) {
            result[offset + len - i] = (byte) ((code & 0x3F) | 0x80);
            code >>>= 6;
         }
         // Whatever bits remain after the shifts go into the leading byte, OR-ed with its length
         // mark.
         result[offset] = (byte) (code | ui);
         return len;
      }
   }

   /**
    * convert a java string to a character byte array containing only value with
    * a null leading byte.
    * 
    * @param string
    *           the java string to convert.
    * @return the converted byte array containing only ASCII values.
    */
   public static byte[] convertStringToAsciiBytes(String string) {
      byte[] result = new byte[string.length()];
      for (int i = 0; i < result.length; i++) {
         // The cast keeps only the low 8 bits of each char, so any char above 0xFF is truncated
         // rather than reported.
         result[i] = (byte) string.charAt(i);
      }
      return result;
   }

   /**
    * convert the given java string in a BMPString byte array. It supposes that
    * the given java string do not contain invalid surrogate characters (end of
    * surrogate without start etc.)
    * 
    * @param context
    *           the current coding context. (not used)
    * @param value
    *           the java string to convert.
    * @return the converted BMPString value.
    */
   public static byte[] convertStringToBMP(Context context, String value) {
      byte[] byteValue = new byte[value.length() * 2];
      int j = 0;
      for (int i = 0; i < value.length(); i++) {
         // keep the 2 less significant bytes of the character value
         char c = value.charAt(i);
         // Big-endian UTF-16 code units: the high byte goes first. Surrogates are copied unchanged
         // as two separate units.
         byteValue[j + 1] = (byte) c;
         c >>= 8;
         byteValue[j] = (byte) c;
         j += 2;
      }
      return byteValue;
   }

   /**
    * convert a given java string value in a byte array according to the given
    * string type.
    * 
    * @param context
    *           the current coding context.
    * @param value
    *           the java string to convert.
    * @param nature
    *           the string type of the output byte array.
    * @return the converted byte array.
    * @throws Exception
    *            in case of conversion error.
    */
   public static byte[] convertStringToBytes(Context context, String value,
         short nature) throws Exception {
      // Nature 34 gives UCS-4, 22 gives BMP; every other nature is treated as one byte per char.
      if (nature == IType.NATURE_UNIVERSAL_STRING) {
         return convertStringToUnicode(context, value, 34);
      } else if (nature == IType.NATURE_BMP_STRING) {
         return convertStringToBMP(context, value);
      } else {
         return convertStringToAsciiBytes(value);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.jrnt.RuntimeNode#accept(fr.lanrenix.asnsdk.jrnt.RuntimeVisitor)
    */
   public void accept(RuntimeVisitor visitor) throws Exception {
      visitor.visit(this);
   }

   /**
    * convert the given byte array containing a UTF-8 string in a java string.
    * 
    * @param context
    *           the current coding context.
    * @param utf8Value
    *           the byte array to convert.
    * @param offset
    *           the initial offset in the source encoding to print in potential
    *           error messages.
    * @return the converted java string value.
    * @throws Asn1ValueException
    *            in case if a fatal error is raised when checking the validity
    *            of the encoded character string.
    */
   public static String convertUTF8toString(Context context, byte[] utf8Value,
         int offset) throws Asn1ValueException {
      // create the result java string, may be more then enough
      // if some characters are multi-bytes characters.
      //
      char[] result = new char[utf8Value.length];
      // index counts chars written so far; it is also the position reported in error messages
      // (offset + index), not the byte position k.
      int index = 0;
      short checkingMode = context.getErrorModeWhileDecoding();
      for (int k = 0; k < utf8Value.length;) {
         int b, charValue, charLength;
         b = utf8Value[k] & 0xFF;

         // single byte character
         //
         if (b < 0x80) {
            result[index++] = (char) b;
            k++;
            continue;
         }

         // continuation byte cannot start a UTF-8 sequence
         //
         if (b < 0xC0) {
            InvalidValueException exc = new InvalidValueException(
                  "bad start of UTF-8 sequence (0x" + Integer.toHexString(b)
                        + " is not allowed)", offset + index, context.valuePath);
            ErrorHandler.handleError(context, checkingMode, exc);
            result[index++] = (char) b; // write it as it is
            k++;// go the next byte
            continue;
         }

         if (b < 0xE0) {
            // 0xC0 and 0xC1 could only encode values below 0x80 in two bytes, so they are always
            // overlong.
            if (b < 0xC2) {
               InvalidValueException exc = new InvalidValueException(
                     "overlong UTF-8 sequence", offset + index, context.valuePath);
               ErrorHandler.handleError(context, checkingMode, exc);
               result[index++] = (char) b; // write it as it is
               k++;// go the next byte
               continue;
            }
            charValue = b - 0xC0;
            charLength = 2;
         } else if (b < 0xF0) {
            charValue = b - 0xE0;
            charLength = 3;
         } else if (b < 0xF8) {
            charValue = b - 0xF0;
            charLength = 4;
         } else if (b < 0xFC) {
            // Five- and six-byte forms are still parsed, but their values go above 0x10FFFF and
            // are rejected further down.
            charValue = b - 0xF8;
            charLength = 5;
         } else if (b < 0xFE) {
            charValue = b - 0xFC;
            charLength = 6;
         } else {
            InvalidValueException exc = new InvalidValueException(
                  "bad start of UTF-8 sequence (0x" + Integer.toHexString(b)
                        + " is not allowed)", offset + index, context.valuePath);
            ErrorHandler.handleError(context, checkingMode, exc);
            result[index++] = (char) b; // write it as it is
            k++;// go the next byte
            continue;
         }

         // if the sequence is too short for the number of bytes
         //
         if (k + charLength - 1 >= utf8Value.length) {
            InvalidValueException exc = new InvalidValueException(
                  "bad UTF-8 sequence", offset + index, context.valuePath);
            ErrorHandler.handleError(context, checkingMode, exc);
            result[index++] = (char) b; // write it as it is
            k++;// go the next byte
            continue;
         }
         for (int i = 1; i < charLength; i++) {
            b = utf8Value[i + k] & 0xFF;
            if ((b & 0xC0) != 0x80) {
               InvalidValueException exc = new InvalidValueException(
                     "bad UTF-8 sequence", offset + index, context.valuePath);
               ErrorHandler.handleError(context, checkingMode, exc);
            } else if (charValue == 0 && i == 1 && charLength > 2
                  && (b & (0xFF00 >> charLength)) == 0x80) {
               InvalidValueException exc = new InvalidValueException(
                     "overlong UTF-8 sequence", offset + index, context.valuePath);
               ErrorHandler.handleError(context, checkingMode, exc);
            } else {
               // A bad continuation byte contributes no bits, yet the full charLength is still
               // consumed below, so the decoded value can end up wrong.
               charValue = (charValue << 6) | (b & 0x3F);
            }
         }
         // The whole sequence is consumed even when one of its bytes was reported.
         k += charLength;
         // surrogate code points and 0xFFFE/0xFFFF are rejected
         //
         if (charValue <= 0xD7FF) {
            result[index++] = (char) charValue;
            continue;
         } else if (charValue <= 0xFFFF) {
            if ((charValue > 0xDFFF) && (charValue < 0xFFFE)) {
               result[index++] = (char) charValue;
               continue;
            } else {
               InvalidValueException exc = new InvalidValueException(
                     "bad UTF-8 sequence", offset + index, context.valuePath);
               ErrorHandler.handleError(context, checkingMode, exc);
            }
         }
         // range from 0x10000 to 0x10FFFF
         else if (charValue <= 0x10FFFF) {
            // Splits a code point above 0xFFFF into a UTF-16 pair. Example: 0x1F600 gives D83D
            // DE00.
            charValue = charValue - 0x10000;
            result[index++] = (char) (0xD800 | (charValue >> 10));
            result[index++] = (char) (0xDC00 | (charValue & 0x3ff));
         } else {
            InvalidValueException exc = new InvalidValueException(
                  "bad UTF-8 sequence", offset + index, context.valuePath);
            ErrorHandler.handleError(context, checkingMode, exc);
         }
      }
      // The array was sized to the byte count, which always covers the char count, so it is cut
      // here to the chars actually written.
      return new String(result, 0, index);
   }

   /**
    * convert the given byte array containing a UNIVERSAL string in a java
    * string value.
    * 
    * @param context
    *           the current decoding context.
    * @param bytes
    *           the byte array to use.
    * @param mainOffset
    *           the beginning offset of the given bytes in the source encoding,
    *           used in error messages.
    * @return the converted java string.
    * @throws Asn1ValueException
    *            in case if a fatal error is raised when checking the validity
    *            of the encoded character string.
    */
   public static String universalToString(Context context, byte[] bytes,
         int mainOffset) throws Asn1ValueException {
      // Half the byte length is enough: each 4-byte unit gives at most 2 chars.
      char[] out = new char[bytes.length >> 1];
      int offset = 0;
      int end = bytes.length;
      short checkingMode = context.getErrorModeWhileDecoding();
      if ((end & 3) != 0) {
         InvalidValueException exc = new InvalidValueException(
               "the encoding do not contain a valid UNIVERSAL STRING",
               mainOffset, context.valuePath);
         ErrorHandler.handleError(context, checkingMode, exc);
         // A trailing partial unit of 1 to 3 bytes is dropped once it has been reported.
         end = end & (~0x3);
      }
      int index = 0;
      while (offset < end) {
         int ucs4 = (bytes[offset++] & 0xFF) << 24;
         ucs4 += (bytes[offset++] & 0xFF) << 16;
         ucs4 += (bytes[offset++] & 0xFF) << 8;
         ucs4 += (bytes[offset++] & 0xFF);
         // Values from 0xD800 to 0xDFFF are copied as they are, with no surrogate check.
         if (ucs4 <= 0xFFFF) {
            out[index] = (char) (ucs4 & 0xFFFF);
            index++;
         } else if (ucs4 <= 0x10FFFF) {
            ucs4 = ucs4 - 0x10000;
            out[index++] = (char) (0xD800 + (ucs4 >>> 10));
            out[index++] = (char) (0xDC00 + (ucs4 & 0x3FF));
         } else {
            InvalidValueException exc = new InvalidValueException(
                  "the encoding do not contain a valid UNIVERSAL STRING",
                  mainOffset + offset - 4, context.valuePath);
            ErrorHandler.handleError(context, checkingMode, exc);
         }
      }
      return new String(out, 0, index);
   }

   /**
    * decode the given a byte array, supposing that it contains a string value
    * of the given nature.
    * 
    * @param context
    *           the current decoding context.
    * @param byteValue
    *           the byte array to decode.
    * @param nature
    *           the expected string nature.
    * @param offset
    *           the offset of the byte array in the source encoding, used in
    *           error messages.
    * @return the decoded java string.
    * @throws Asn1ValueException
    *            in case if a fatal error is raised when checking the validity
    *            of the encoded character string.
    */
   public static String convertToStringValue(Context context, byte[] byteValue,
         short nature, int offset) throws Asn1ValueException {
      if (nature == IType.NATURE_BMP_STRING) { // BMPSTRING
         int length = byteValue.length;
         if ((byteValue.length & 1) != 0) {
            InvalidValueException exc = new InvalidValueException(
                  "the encoding do not contain a valid BMP STRING", offset,
                  context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), exc);
            // An odd final byte is ignored once it has been reported.
            length--;
         }
         char[] charArray = new char[length >> 1];
         for (int i = 0; i < length; i += 2) {
            // The sign-extended high byte is fine here, because the shift by 8 pushes the extra
            // bits out of the 16-bit char.
            char c = (char) byteValue[i];
            c <<= 8;
            c |= (char) (byteValue[i + 1] & 0xFF);
            charArray[i >> 1] = c;
         }
         return new String(charArray);
      } else if (nature == IType.NATURE_UNIVERSAL_STRING) { // UNIVERSAL STRING
         return universalToString(context, byteValue, offset);
      } else if (nature == IType.NATURE_UTF8_STRING) { // UTF8STRING
         return convertUTF8toString(context, byteValue, offset);
      } else {
         return convertAsciiBytesToString(byteValue, 0, byteValue.length);
      }
   }

   /**
    * convert a byte array containing only null leading byte character in a java
    * string.
    * 
    * @param bytes
    *           the byte array to convert.
    * @param offset
    *           the reading offset in the given byte array.
    * @param length
    *           the number of bytes to read from the given byte array.
    * @return the converted java string.
    */
   public static String convertAsciiBytesToString(byte[] bytes, int offset,
         int length) {
      StringBuffer buffer = new StringBuffer(length);
      for (int j = 0; j < length; j++) {
         // Each byte is masked to its unsigned value, so bytes 0x80 to 0xFF become Latin-1 chars.
         buffer.append((char) (bytes[offset + j] & 0xFF));
      }
      return buffer.toString();
   }

}
