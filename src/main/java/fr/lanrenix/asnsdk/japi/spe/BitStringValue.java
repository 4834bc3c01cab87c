package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;

/**
 * Implementation of the IBitStringValue interface, with an underlying array of bytes.
 * Where the BitString can be of any length (multiple of 8 or not !).
 */

public class BitStringValue extends Value implements IBitStringValue {

  /**
   * The default value for this Primitive Type !
   */
  private final static byte[] DEFAULT_VALUE = new byte[0];

  /** The BitString value. */
  protected byte[] value;

  /** The BitString bit count (the value can store more bits !). */
  protected int bitCount;


  /** Create a new BitStringValue. Its internal value component will be empty, 
    * In addition its bitCount will be equal to 0 . */
	public BitStringValue() {
    // DEFAULT_VALUE is empty, so bitCount starts at 0 here.
    bitCount = DEFAULT_VALUE.length;
    // The shared empty array is used; with zero bits no index is valid for setBit or clearBit.
    value = DEFAULT_VALUE;
	}

  /** Create a new BitStringValue, with bitCount bits set to 0 in this container. */
	public BitStringValue(int bitCount) {
    if (bitCount < 0) throw new IllegalArgumentException("the bitCount parameter is invalid");
    this.bitCount = bitCount;
    // Rounds up to whole bytes: 13 bits gives (13 + 7) >> 3 = 2 bytes, all zero.
    value = new byte[(bitCount + 7) >> 3];
	}


  /**
   * Create a new BitStringValue from the byte array aVal, containing aBitCount bits of this byte array.
   * The induced content of this value will be the byte array (aVal) itself.
   *
   * @param aVal the byte array containing the significant bits of the BitStringValue
   * @param aBitCount the number of significant bits in the BitStringValue. This number should be compatible with the size of the byte array !
   * @exception IllegalArgumentException if aBitCount is invalid
   */
  public BitStringValue(byte[] aVal, int aBitCount) {
    if ((aVal.length << 3) < aBitCount) throw new IllegalArgumentException("the bitCount parameter is invalid");
    if (aBitCount < 0) throw new IllegalArgumentException("the bitCount parameter is invalid");
    bitCount = aBitCount;
    // The array is kept by reference, not copied, so later changes by the caller show through this
    // value.
    value = aVal;
	}

  /**
   * Create a new BitStringValue from the byte array aVal, containing aBitCount bits from the aBitOffset'th  index of this byte array.
   * aBitOffset belongs to the interval [0, ...[
   * The induced content of this value will be a copy of a subrange of the byte array (aVal).
   *
   * @param aVal the byte array containing the significant bits of the BitStringValue
   * @param aBitOffset the bit offset from this array
   * @param aBitCount the number of significant bits in the BitStringValue. This number should be compatible with the size of the byte array !
   * @exception IllegalArgumentException if aBitOffset or aBitCount is invalid
   */
	public BitStringValue(byte[] aVal, int aBitOffset, int aBitCount) {
    // We don't make a link to the byte array, but we create a new array
	  if ((aVal.length << 3) < (aBitOffset + aBitCount)) throw new IllegalArgumentException("the parameters are invalid");
    if (aBitCount < 0) throw new IllegalArgumentException("the parameters are invalid");
    if (aBitOffset < 0) throw new IllegalArgumentException("the parameters are invalid");
    bitCount = aBitCount;
    // Empty or not multiple of 8 ??
    int newval_len = (aBitCount + 7) >>> 3;
    // A fresh array of ceil(aBitCount/8) bytes; for example 10 bits gives 2 bytes.
    value = new byte[newval_len];
    // Are we at the beginning of an byte of array aVal ?
    int bitOffset = aBitOffset & 0x07;
    // Byte-aligned offset: whole bytes can be copied directly.
    if (bitOffset == 0) {
      System.arraycopy(aVal, (aBitOffset + 7) >>> 3, value, 0, newval_len);
    } else {
      // Unaligned case: each output byte takes the low (8 - bitOffset) bits of aVal[pos] shifted
      // up, plus the high bitOffset bits of the next byte.
      int pos = aBitOffset >>> 3;
      int inv_pos = 8 - bitOffset;
      for (int i = 0; i < newval_len; i++) {
        // The shift may carry sign bits, but the cast to byte keeps only the low 8 bits, so they
        // are discarded.
        value[i] = (byte) (aVal[pos] << bitOffset);
        pos++;
        // On the last source byte there is no next byte, and the tail bits stay 0.
        if (pos < aVal.length) {
          // & 0xFF makes the shift unsigned, so the sign bits of a negative byte do not fill the
          // high bits.
          value[i] |= (byte) ((aVal[pos] & 0xFF) >>> inv_pos);
        }
      }
    }
	}

  /**
    * Set the content of this value, as a byte array aVal, and by giving the number of significant bits (aVal.length * 8 maximum).
    * The value is Modified !!
    *
    * @param aVal the byte array containing the significant bits of the BitStringValue
    * @param aBitCount the number of significant bits in the BitStringValue. This number should be compatible with the size of the byte array !
    * @exception IllegalArgumentException if aBitCount is invalid
    */
   public void setValue(byte[] aVal, int aBitCount) {
     if ((aVal.length << 3) < aBitCount) throw new IllegalArgumentException("the bitCount parameter is invalid");
     if (aBitCount < 0) throw new IllegalArgumentException("the bitCount parameter is invalid");
     bitCount = aBitCount;
     // As in the matching constructor, aVal is shared, not copied.
     value = aVal;
 	}

 /**
  * Set the BitStringValue to be an array of bytes with aBitCount bits of the aBitOffset'th position.
  * aBitOffset belongs to the interval [0, ...[
  * The induced content of this value will be a copy of a subrange of the byte array (aVal).
  *
  * @param aVal the byte array containing the significant bits of the BitStringValue
  * @param aBitOffset the bit offset from this array
  * @param aBitCount the number of significant bits in the BitStringValue. This number should be compatible with the size of the byte array !
  * @exception IllegalArgumentException if aBitOffset or aBitCount is invalid
  */
 public void setValue(byte[] aVal, int aBitOffset, int aBitCount) {
   // We don't make a link to the byte array, but we create a new array
   if ((aVal.length << 3) < (aBitOffset + aBitCount)) throw new IllegalArgumentException("the parameters are invalid");
   if (aBitCount < 0) throw new IllegalArgumentException("the parameters are invalid");
   if (aBitOffset < 0) throw new IllegalArgumentException("the parameters are invalid");
   bitCount = aBitCount;
   // Empty or not multiple of 8 ??
   int newval_len = (aBitCount + 7) >>> 3;
   // Unlike the two-argument setValue, this always allocates a new array.
   value = new byte[newval_len];
   // Are we at the beginning of an byte of array aVal ?
   int bitOffset = aBitOffset & 0x07;
   if (bitOffset == 0) {
     System.arraycopy(aVal, (aBitOffset + 7) >>> 3, value, 0, newval_len);
   } else {
     // Worked example: offset 3 gives pos = 0 and inv_pos = 5; value[0] = aVal[0]<<3 |
     // aVal[1]>>>5.
     int pos = aBitOffset >>> 3;
     int inv_pos = 8 - bitOffset;
     for (int i = 0; i < newval_len; i++) {
       value[i] = (byte) (aVal[pos] << bitOffset);
       pos++;
       if (pos < aVal.length) {
        value[i] |= (byte) ((aVal[pos] & 0xFF) >>> inv_pos);
       }
     }
   }
 }

  /**
   * Set the theBitIndex'th bit of this value (convention bit index = 0 for the most significant). The value is Modified !!
   * @param theBitIndex must be >= 0 and < bitCount !
   * @exception java.lang.IllegalArgumentException if theBitIndex is invalid (< 0 or >= bitCount!).
   */
  public void setBit(int theBitIndex) {
    if ((theBitIndex >= bitCount) || (theBitIndex < 0)) {
      throw new IllegalArgumentException("the parameter is invalid");
    }
    // Bit 0 is the most significant bit of byte 0. Index 9 sets mask 0x40 in byte 1.
    value[theBitIndex >> 3] |= 0x80 >> (theBitIndex & 0x07);
  }

  /**
   * Clear the theBitIndex'th bit of this value (convention bit index = 0 for the most significant). The value is Modified !!
   * This is equivalent to set this bit to 0.
   * @param theBitIndex must be >= 0 and < bitCount !
   * @exception java.lang.IllegalArgumentException if theBitIndex is invalid (< 0 or >= bitCount!).
   */
  public void clearBit(int theBitIndex) {
    if ((theBitIndex >= bitCount) || (theBitIndex < 0)) {
      throw new IllegalArgumentException("the parameter is invalid");
    }

    // Set to 0 bit theBitOffset modulo 8
    value[theBitIndex >> 3] &= (byte) ~(0x80 >> (theBitIndex & 0x07));
  }

  /**
   * Get the bit theBitIndex (convention bit index = 0 for the most significant).
   * @param theBitIndex must be >= 0; bits at or beyond bitCount read as 0
   * @return an integer >= 0 and <= 1
   * @exception java.lang.IllegalArgumentException if theBitIndex is negative.
   */
  public int getBit(int theBitIndex) {
    if (theBitIndex < 0) {
      throw new IllegalArgumentException("the parameter is invalid");
    }
    // Indices past bitCount read as 0 without touching the array, even if it holds more bits.
    if (theBitIndex >= bitCount) {
      return 0;
    }
    // Shifts the wanted bit down to position 0. Index 9 shifts byte 1 right by 6.
    return (value[theBitIndex >> 3] >> (7 - (theBitIndex & 0x007))) & 0x01;
  }

  /**
    * Gets the number of bits of the BitString.
    * @return 0 if the BitString is empty.
    */
  public int getBitCount() {
    return bitCount;
  }

  /**
    * Gets the value.
    * @return the byte array where are stored the bits !
    */
  public byte[] getValue() {
    return value;
  }
  
  /**
   * No range check here: aBitCount is stored as given, and the array is kept by reference.
   */
  public void asnSetBSValue(Context aCtxt, byte[] aByteArray, int aBitCount)
  {
    value = aByteArray;
    bitCount = aBitCount;
  }

  public int asnGetBSBitCount(Context aCtxt)
  {
    return bitCount;
  }

  public byte[] asnGetBSValue(Context aCtxt)
  {
    return value;
  }


  public boolean asnIsNature(short aNature) {
    return (aNature == 10);
  }

}
