package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * This class describes an INTEGER type of arbitrary effective size
 *
 */
public class HugeInteger extends JrntInteger
{
  /**
   * PER constraint returned by getPerConstraint; it may be null.
   */
  protected PerLargeEffectiveNumberConstraint perNumber;

  /**
   * This methode compare a couple of integer raw values.
   * @param left the first byte array to compare
   * @param right the second value to compare
   * @return 0 if both values are equals, a positive value if the first is greater than the second else a negative value
   */
  public static int compareValues(byte[] left, ByteString right)
  {
    int compare, diffLen, rightLen = right.getCount();
    boolean isLeftPositive = true, isRightPositive = true;
    byte[] rightValue = right.getValue();
    int rightOffset = right.getOffset();
    if (left.length == 0 && rightLen == 0)
      return 0;
    if (left.length > 0)
      isLeftPositive = (left[0] & 0x80) == 0;
    if (rightLen > 0)
      isRightPositive = (rightValue[rightOffset] & 0x80) == 0;
    // Opposite signs decide the result at once; the byte comparisons after this point are only
    // valid between values of the same sign.
    if (isLeftPositive && !isRightPositive)
      return 1;
    else if (!isLeftPositive && isRightPositive)
      return -1;

    diffLen = left.length - rightLen;
    if (diffLen == 0) {
      for(int count = 0; count < left.length; count++)
        if ((compare = (left[count] & 0xFF) - (rightValue[rightOffset + count] & 0xFF)) != 0)
          return compare;
      return 0;
    } else if (diffLen > 0) {
      // The extra leading bytes of the longer value must be pure sign extension (0x00 for
      // positive, 0xFF for negative) for the magnitude comparison on the shared length to be
      // meaningful; otherwise the longer value is further from zero.
      if (isLeftPositive)
        for(int count = 0; count < diffLen; count++)
          {if (left[count] != 0) return 1;}
      else
        for(int count = 0; count < diffLen; count++)
          {if ((left[count] & 0xFF) != 0xFF) return -1;}
      for(int count = 0; count < rightLen; count++)
        if ((compare = (left[diffLen + count] & 0xFF) - (rightValue[rightOffset + count] & 0xFF)) != 0)
          return compare;
      return 0;
    } else {
      // For a longer right value, end is the first right index aligned with the start of left.
      int end = rightOffset - diffLen;
      if (isLeftPositive)
        for(int count = rightOffset; count < end; count++)
          {if (rightValue[count] != 0) return -1;}
      else
        for(int count = rightOffset; count < end; count++)
          {if ((rightValue[count] & 0xFF) != 0xFF) return 1;}
      for(int count = 0; count < left.length; count++)
        if ((compare = (left[count] & 0xFF) - (rightValue[end + count] & 0xFF)) != 0)
          return compare;
      return 0;
    }
  }

  /**
   * This methode is not implemented.
   * @param left the first byte array
   * @param right the second byte array
   * @return always null
   */
  public byte[] addValues(byte[] left, byte[] right) {
    return null;
  }

  /**
   * This methode substract a couple of integer raw values stored in an array.
   * @param left the first byte array
   * @param right the second byte array
   * @param rightOffset the offset in the second byte array
   * @param rightCount the count of byte to consider for the substracted value
   * @return the result of the suptraction
   */
  public static byte[] substractValues(byte[] left, byte[] right, int rightOffset, int rightCount) {
    byte[] result;
    int max, padding, leftBase, rightBase, i;
    if (left.length > rightCount) {
      max = left.length;
      padding = right[rightOffset] >= 0 ? 0 : -1;
      leftBase = 0;
      rightBase = rightCount - max;
    } else {
      max = rightCount;
      padding = left[0] >= 0 ? 0 : -1;
      leftBase = left.length - max;
      rightBase = 0;
    }
    result = new byte[max];
    int carry = 0, tmp, leftByte, rightByte;
    for(i = max - 1; i >= 0; i--) {
      leftByte = leftBase + i >= 0 ? left[leftBase + i] : padding;
      rightByte = rightBase + i >= 0 ? right[rightBase + i + rightOffset] : padding;
      if(i > 0) {
        result[i] = (byte)(tmp = (leftByte&0xFF) - (rightByte&0xFF) - carry);
        carry = tmp >= 0 ? 0 : 1;
      } else {
        result[i] = (byte)(tmp = leftByte - rightByte - carry);
        if (tmp < -128) {          
          byte[] tmpResult = new byte[result.length + 1];
          tmpResult[0] = -1;
          System.arraycopy(result, 0, tmpResult, 1, result.length);
          result = tmpResult;
        } else if (tmp > 127) {
          byte[] tmpResult = new byte[result.length + 1];
          tmpResult[0] = 0;
          System.arraycopy(result, 0, tmpResult, 1, result.length);
          result = tmpResult;
        }
      }
    }
    return removeNonSignficativeBytes(result);
  }

  /**
   * This methode add a couple of integer raw values stored in an array.
   * @param left the first byte array
   * @param right the second byte array
   * @param rightOffset the offset in the second byte array
   * @param rightCount the count of byte to consider for the added value
   * @return the result of the addition
   */
  public static byte[] addValues(byte[] left, byte[] right, int rightOffset, int rightCount) {
    byte[] result;
    int max, padding, leftBase, rightBase, i;
    if (left.length > rightCount) {
      max = left.length;
      padding = right[rightOffset] >= 0 ? 0 : -1;
      leftBase = 0;
      rightBase = rightCount - max;
    } else {
      max = rightCount;
      padding = left[0] >= 0 ? 0 : -1;
      leftBase = left.length - max;
      rightBase = 0;
    }
    result = new byte[max];
    int carry = 0, tmp, leftByte, rightByte;
    for(i = max - 1; i >= 0; i--) {
      leftByte = leftBase + i >= 0 ? left[leftBase + i] : padding;
      rightByte = rightBase + i >= 0 ? right[rightBase + i + rightOffset] : padding;
      if(i > 0) {
        result[i] = (byte)(tmp = (leftByte&0xFF) + (rightByte&0xFF) + carry);
        carry = tmp >= 256 ? 1 : 0;
      } else {
        result[i] = (byte)(tmp = leftByte + rightByte + carry);
        if (tmp < -128) {
          byte[] tmpResult = new byte[result.length + 1];
          tmpResult[0] = -1;
          System.arraycopy(result, 0, tmpResult, 1, result.length);
          result = tmpResult;
        } else if (tmp > 127) {
          byte[] tmpResult = new byte[result.length + 1];
          tmpResult[0] = 0;
          System.arraycopy(result, 0, tmpResult, 1, result.length);
          result = tmpResult;
        }
      }
    }
    return removeNonSignficativeBytes(result);
  }

  /**
   * This methode remove the not significative bytes of an integer raw value.
   * @param value the array representing the value
   * @return the new value without not significative bytes at its front
   */
  public static byte[] removeNonSignficativeBytes(byte[] value) {
    int index = value.length - 1;
    if (value[0] == 0 || value[0] == -1) {
      if (value[0] == 0) {        
        for(int i = 1; i < value.length; i++)
          if (value[i] != 0) {
            if ((value[i] & 0x80) == 0) index = i;
            else index = i - 1;
            break;
          }
      } else {        
        for(int i = 1; i < value.length; i++) {
          if (value[i] != -1) {
            if ((value[i] & 0x80) == 0) {
              index = i - 1;
            } else
              index = i;
            break;
          }
        }
      }
      byte[] tmpResult = new byte[value.length - index];
      System.arraycopy(value, index, tmpResult, 0, value.length - index);
      return tmpResult;
    } else return value;
  }

  /**
   * This methode allows to check if two values of this type are equal.
   * @param context the context of the evaluation of the boolean expression
   * @param left the first value to compare
   * @param right the second value to compare
   * @return true is the two componant values are equals else false
   * @exception Asn1ValueException if a value is not valid
   */
  public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException
  {
    // Nature 4 is the one returned by getNature for this type; other natures cannot be read as
    // octet string values.
    if (!right.asnIsNature(IType.NATURE_HUGE_INTEGER))
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    byte[] value =  ((IOctetStringValue)right).asnGetOSValue(context);
    ByteString bString = ((HugeIntegerValue)left).value;
    if (compareValues(value, bString) != 0) return false;
    else return true;
  }

  /**
   * This methode allows to build the api value of this type according to the input api value which could be imcomplete (when the value is read on the bit stream).
   * @param context a context
   * @param atNotationContext the at notation context
   * @param defaultValue the default value to use
   * @param inputValue the current value to complete
   * @return the new complete value
   * @exception Asn1ValueException if a value is not valid
   */
  public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException
  {
    if (!inputValue.asnIsNature(IType.NATURE_HUGE_INTEGER))
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    IOctetStringValue localValue = (IOctetStringValue)inputValue;
    ByteString bString = ((HugeIntegerValue)defaultValue).value;
    // The default bytes are copied into a new array so the value given to the API does not share
    // the default value's buffer.
    byte[] bVal = new byte[bString.getCount()];
    System.arraycopy(bString.getValue(), bString.getOffset(), bVal, 0, bVal.length);
    localValue.asnSetOSValue(context, bVal);
    return localValue;
  }

  /**
   * This methode returns the PER constraint of the value.
   * @return the PER constraint if exists else null.
   */
  public IPerConstraint getPerConstraint()
  {
    return perNumber;
  }

/**
 * This methode returns the nature of the value.
 * @return the nature
 */
public short getNature()
{
  return 4;
}
/**
 * This method implements the visitor design pattern. 
 */
     public void accept(RuntimeVisitor visitor) throws Exception
  {
    visitor.visit(this);
  }
}
