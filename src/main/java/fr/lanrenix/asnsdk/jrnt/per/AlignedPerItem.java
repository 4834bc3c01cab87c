package fr.lanrenix.asnsdk.jrnt.per;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represent a coded element with an alignment (on octet boundary).
 * Provides the encoding primitives of the aligned PER variant.
 */
public class AlignedPerItem extends PerItem
{

  public AlignedPerItem() {
  }

  private AlignedPerItem(PerBuffer buffer) {
    super(buffer);
  }

  /**
   * Writes an aligned format encoding. This is a recursive algorithm: the encoding of this item is written,
   * then the length and content of its open type, if any, then the item that follows the open type.
   *
   * @param outStream The output stream in which we will write
   * @return The size written
   * @throws IOException
   */
  public int alignedWrite(OutputStream outStream) throws IOException
  {
    // Only whole octets are written from the shared buffer; the item is left octet-aligned
    // (addOpenType and closeOpenType pad it), so dropping the remainder bits loses nothing.
    int result = encodingBitLength >> 3;
    encodingBuffer.writeToStream(outStream, result);
    if (openTypePerItem != null)
    {
      int openTypeLength = openTypeBitCount >> 3;
      // An open-type length up to 127 fits one octet with a 0 top bit, e.g. 100 octets gives 0x64.
      if (openTypeLength <= 127)
      {
        outStream.write((byte)openTypeLength);
        result++;
        result += ((AlignedPerItem)openTypePerItem).alignedWrite(outStream);
      } else if (openTypeLength <= 16383)
      {
        // Up to 16383 the length takes two octets with the top bits 10, e.g. 300 octets gives 0x81
        // 0x2C.
        outStream.write((byte)(openTypeLength >> 8 | 0x80));
        outStream.write((byte)openTypeLength);
        result += 2;
        result += ((AlignedPerItem)openTypePerItem).alignedWrite(outStream);
      } else //large open type: encoded in fragments
      {
        // Past 16383 octets the open type must be sent in 16K fragments, so it is first encoded
        // into a temporary stream to get its bytes for slicing.
        PerOutputStream tmpStream = new PerOutputStream(openTypeLength);
        result += ((AlignedPerItem)openTypePerItem).alignedWrite(tmpStream);
        byte[] tmpValue = tmpStream.buffer;
        int leftWrite;
        int writtenLength = 0;
        //the encoding of each fragment
        do
        {
          int fragmentLength;
          // The octets not yet sent; the loop keeps going while the previous header was a fragment
          // tag.
          leftWrite = openTypeLength - writtenLength;
          if (leftWrite <= 127) //one last fragment
          {
            fragmentLength = leftWrite;
            outStream.write((byte)fragmentLength);
            result++;
          } else if (leftWrite <= (128 * 128 - 1)) //one last fragment
          {
            fragmentLength = leftWrite;
            outStream.write((byte)(fragmentLength >> 8 | 0x80));
            outStream.write((byte)fragmentLength);
            result += 2;
          } else
          { //multiples fragments (the biggest possible if needed)
            // The count of whole 16K units left, e.g. 40000 octets gives 2, so tag 0xC2 and 32768
            // octets in this fragment.
            int fragmentsCount = leftWrite >> 14;
            if (fragmentsCount < 4)
            {
              outStream.write((byte)(fragmentsCount | 0xC0));
              fragmentLength = fragmentsCount << 14;
            } else
            {//at most four 16K fragments at once (0xC4)
              outStream.write((byte)0xc4);
              fragmentLength = 4 << 14;
            }
            result++;
          }
          // Each fragment's header is followed by exactly fragmentLength octets of the buffered
          // encoding.
          outStream.write(tmpValue, writtenLength, fragmentLength);
          writtenLength += fragmentLength;
        } while (leftWrite > (128 * 128 - 1));
      }
      // Only an item that opened an open type has a successor, set by closeOpenType; it shares the
      // same buffer and follows the open type's content.
      result += ((AlignedPerItem)nextPerItem).alignedWrite(outStream);
    }
    return result;
  }

  /**
   * Allow to encode an open type value. Does nearly nothing on itself but
   * create a new PerItem which values should be encoded in an open type.
   */
  public AlignedPerItem addOpenType()
  {
    // The open type must start on an octet boundary so its content can be counted and copied in
    // whole octets.
    encodingBitLength += encodingBuffer.writePadding();
    // The open type writes into this item's buffer; alignedWrite later reads the buffer in order,
    // so items must be written in creation order.
    openTypePerItem = new AlignedPerItem(encodingBuffer);
    return (AlignedPerItem)openTypePerItem;
  }

  /**
   * Terminate the encoding of the current open type.
   *
   * @param parent The item in which the open type was begun.
   * @return A new AlignedPerItem, set as the nextPerItem of parent, in which the following values
   *         should be encoded.
   */
  public AlignedPerItem closeOpenType(AlignedPerItem parent)
  {
    // Padding makes the open type's bit length a multiple of 8, which alignedWrite turns into an
    // octet count.
    encodingBitLength += encodingBuffer.writePadding();
    parent.openTypeBitCount = parent.openTypePerItem.getBitLength();
    // An open type with no content still needs one octet, as a zero length field is not allowed
    // for it.
    if (parent.openTypeBitCount == 0)
    { //an empty open type is encoded as a single zero octet
      encodingBuffer.writeByte((byte)0);
      encodingBitLength = 8;
      parent.openTypeBitCount = 8; 
    }
    parent.nextPerItem = new AlignedPerItem(encodingBuffer);
    return (AlignedPerItem)parent.nextPerItem;
  }

  /**
   * Encode a value on one aligned octet.
   *
   * @param number This is where you place the value you want to encode-
   */
  public void encodeAlignedOneOctetNumber(int number)
  {
    encodingBitLength += encodingBuffer.writePadding();
    encodingBuffer.writeByte((byte)number);
    encodingBitLength += 8;
  }

  /**
   * Encode a value on two aligned octets.
   *
   * @param number This is where you place the value you want to encode-
   */
  public void encodeAlignedTwoOctetsNumber(int number)
  {
    encodingBitLength += encodingBuffer.writePadding();
    encodingBuffer.writeByte((byte)(number >> 8));
    encodingBuffer.writeByte((byte)number);
    encodingBitLength += 16;
  }

  /**
   * Encode the length minus one on lengthSize bits, then encode the value itself, aligned.
   *
   * @param huge       An array of bytes containing the form of the unlimited value.
   * @param lengthSize The size of the length that will code the byte[], in unaligned format.
   */
  public void encodeAlignedOneOctetBitsHugeNumber(byte[] huge, int lengthSize)
  {
    int length = huge.length;
    int hugeOffset = 0;
    // A leading zero octet, such as the sign octet of a positive value, is dropped; a one-octet
    // value keeps it, so at least one octet is sent.
    if ((huge[0] == 0) && length > 1)
    {
      hugeOffset = 1;
      length--;
    }
    // The octet count is sent minus one, so 1 octet is 0 and a lengthSize-bit field reaches
    // 2^lengthSize octets.
    encodeUnalignedOneOctetBitField(length - 1, lengthSize);
    encodingBitLength += encodingBuffer.writePadding();
    // Octets become a bit count, e.g. 3 octets are 24 bits.
    int bitToWrite = length << 3;
    encodingBuffer.write(huge, hugeOffset, bitToWrite);
    encodingBitLength += bitToWrite;
  }

  /**
   * Encode a huge value, writing first its length on one octet, then itself.
   *
   * @param huge Byte array representing the unlimited value.
   */
  public void encodeAlignedOneOctetHugeNumber(byte[] huge)
  {
    int length = huge.length;
    int hugeOffset = 0;
    if ((huge[0] == 0) && length > 1)
    {
      hugeOffset = 1;
      length--;
    }
    // The length is the octet count itself, not minus one, so it must stay at most 255.
    encodeAlignedOneOctetNumber(length);
    encodingBitLength += encodingBuffer.writePadding();
    int bitToWrite = length << 3;
    encodingBuffer.write(huge, hugeOffset, bitToWrite);
    encodingBitLength += bitToWrite;
  }

  /**
   * Encode a byte[] containing unlimited number, writing first its length in a two octet value.
   *
   * @param huge The byte array representing the unlimited value.
   */
  public void encodeAlignedTwoOctetsHugeNumber(byte[] huge)
  {
    int length = huge.length;
    int hugeOffset = 0;
    if ((huge[0] == 0) && length > 1)
    {
      hugeOffset = 1;
      length--;
    }
    // The length takes two octets, so the octet count must stay at most 65535.
    encodeAlignedTwoOctetsNumber(length);
    encodingBitLength += encodingBuffer.writePadding();
    int bitToWrite = length << 3;
    encodingBuffer.write(huge, hugeOffset, bitToWrite);
    encodingBitLength += bitToWrite;
  }

  /**
   * Encode the octet count minus one on lengthSize bits, then encode the long value, aligned.
   *
   * @param number     The value
   * @param lengthSize The size of the length that will code the value, in unaligned format.
   */
  public void encodeAlignedNOctetsNumber(long number, int lengthSize)
  {
    int length = 0;
    // Counts the octets above the lowest one, so this is already the count minus one, e.g. 0x1234
    // gives 1, and zero gives 0.
    for (long tmp = number >>> 8; 0L != tmp; tmp >>>= 8)
    {
      length++;
    }
    encodeUnalignedOneOctetBitField(length, lengthSize);
    encodingBitLength += encodingBuffer.writePadding();
    // Now the full octet count, so 0x1234 writes 16 bits.
    length++;
    encodingBuffer.writeLong(number, length << 3);
    encodingBitLength += length << 3;
  }

  /**
   * Encode a large bit field, aligned.
   *
   * @param bitField  The bit field
   * @param offset    Index of the first byte to put in the encoding
   * @param bitCount  Number of needed bits
   */
  public void encodeAlignedLargeBitField(byte[] bitField, int offset, int bitCount)
  {
    encodingBitLength += encodingBuffer.writePadding();
    encodingBuffer.write(bitField, offset, bitCount);
    encodingBitLength += bitCount;
  }

  /**
   * Encode a length up to 0x3FFF on one or two octets; never generates an 0xC0 .. 0xC4 fragment tag.
   *
   * @param length The length to encode
   */
  public void encodeAlignedSingleFragmentSemiCstWholeLength(int length)
  {
    encodingBitLength += encodingBuffer.writePadding();
    // Lengths up to 127 take one octet; up to 16383 two octets starting 10; larger values do not
    // fit this form.
    if (length <= 0x7F)
    {
      encodingBuffer.writeByte((byte)length);
      encodingBitLength += 8;
    } else
    {
      encodingBuffer.writeByte((byte)((length >> 8) | 0X80));
      encodingBuffer.writeByte((byte)length);
      encodingBitLength += 16;
    }
  }

  /**
   * Encode a whole length. Generates an 0xC1 .. 0xC4 fragment tag if the length is greater than 0x3FFF.
   *
   * @param length The length to encode
   * @return The length really encoded, less or equal to the one in parameter.
   */
  public int encodeAlignedSemiConstraintWholeLength(int length)
  {
    encodingBitLength += encodingBuffer.writePadding();
    if (length <= 0x7F)
    {
      encodingBuffer.writeByte((byte)length);
      encodingBitLength += 8;
      return length;
    } else if (length <= 0x3FFF)
    {
      encodingBuffer.writeByte((byte)((length >> 8) | 0X80));
      encodingBuffer.writeByte((byte)length);
      encodingBitLength += 16;
      return length;
    }
    // A length past 16383 is not sent whole: the caller gets back how much this fragment carries
    // and must encode another length for the rest.
    int fragmentsCount = length >> 14; //number of 16K fragments
    // A fragment tag is one octet; it is counted before it is written, and both paths write it.
    encodingBitLength += 8;
    if (fragmentsCount < 4)
    {
      encodingBuffer.writeByte((byte)(fragmentsCount | 0XC0));
      //the length of this non-last fragment
      return fragmentsCount << 14;
    } else //at most four 16K fragments at once (0xC4)
    {
      encodingBuffer.writeByte((byte)0xc4);
      //the length of this non-last fragment
      return 4 << 14;
    }
  }

  /**
   * A normally small length is at most 64: it is encoded as a 0 bit followed by length - 1 on 6 bits.
   * Greater lengths are encoded as a 1 bit followed by an aligned length.
   *
   * @param length The length to encode.
   */
  public void encodeAlignedNormallySmallLength(int length)
  {
    // Lengths 1 to 64 take 7 bits: a 0 bit then length - 1 on 6 bits, e.g. 10 gives 0 001001.
    if (length <= 64)
    {
      encodeUnalignedOneOctetBitField(length - 1, 7);
    } else
    {
      encodeBitOne();
      encodeAlignedSingleFragmentSemiCstWholeLength(length);
    }
  }

  /**
   * A normally small integer is less than 64: it is encoded as a 0 bit followed by the value on 6 bits.
   * Greater values are encoded as a 1 bit followed by a semi-constrained whole number.
   *
   * @param integer This is the number to encode.
   */
  public void encodeAlignedNormallySmallInteger(int integer)
  {
    // Values 0 to 63 take 7 bits: a 0 bit then the value on 6 bits.
    if (integer <= 63)
    {
      encodeUnalignedOneOctetBitField(integer, 7);
    } else
    {
      encodeBitOne();
      encodeAlignedSemiConstraintWholeNumber(integer);
    }
  }

  /**
   * Encode a long, prepending its length on one byte
   *
   * @param number The long to code
   */
  public void encodeAlignedSemiConstraintWholeNumber(long number)
  {
    int length = 1;
    // Counts unsigned octets, at least one, so negative numbers take all 8 octets.
    for (long tmpNumber = number >>> 8; 0L != tmpNumber; tmpNumber >>>= 8)
    {
      length++;
    }
    encodingBitLength += encodingBuffer.writePadding();
    encodingBuffer.writeByte((byte)length);
    encodingBitLength += 8;
    encodingBuffer.writeLong(number, length << 3);
    encodingBitLength += length << 3;
  }

  /**
   * Encode a huge number as an unconstrained octet string (length, then value).
   *
   * @param huge The huge number (byte[]) to code
   */
  public void encodeAlignedSemiConstraintHugeNumber(byte[] huge)
  {
    // The leading octet is skipped by offset alone; length is not passed, as the octet string
    // method works it out from the array and offset.
    encodingBitLength += encodingBuffer.writePadding();
    int length = huge.length;
    int hugeOffset = 0;
    //skip a leading zero byte
    if ((huge[0] == 0) && length > 1)
    {
      hugeOffset = 1;
      length--;
    }
    encodeAlignedUnconstraintOctetString(huge, hugeOffset);
  }

  /**
   * Encode a signed long in two's complement, with an initial prepended byte length
   *
   * @param number     The value to encode.
   */
  public void encodeAlignedUnconstraintWholeNumber(long number)
  {
    int length = 1; //the number of octets of the value
    long tmpNumber;
    if (number >= 0) //for negative values, measure the complement so that the sign bit fits
    {
      // Shifting by 7 before counting keeps room for the sign bit, e.g. 128 needs 2 octets (0x00
      // 0x80) while 127 needs 1.
      tmpNumber = number >> 7;
    } else
    {
      // For negative values the complement is measured, e.g. -129 gives 128, so 2 octets (0xFF
      // 0x7F).
      tmpNumber = (~number) >> 7;
    }
    while (0L != tmpNumber)
    {
      tmpNumber >>= 8;
      length++;
    }
    encodingBitLength += encodingBuffer.writePadding();
    encodingBuffer.writeByte((byte)length);
    encodingBitLength += 8;
    encodingBuffer.writeLong(number, length << 3);
    encodingBitLength += length << 3;
  }

  /**
   * Encode an octetstring, with a byte length specified as a parameter.
   *
   * @param octetString byte[] to code
   * @param offset      The first byte to copy
   * @param byteCount   The number of bytes to copy.
   */
  public void encodeAlignedOctetString(byte[] octetString, int offset, int byteCount)
  {
    encodingBitLength += encodingBuffer.writePadding();
    int bitToWrite = byteCount << 3;
    encodingBuffer.write(octetString, offset, bitToWrite);
    encodingBitLength += bitToWrite;
  }

  /**
   * When  you have an ASN.1 octet string without size constraint, you can use this method which will code
   * the length of the value, with the fragment tag if necessary, then the value, fragment by fragment.
   *
   * @param value  The byte[] containing the value to encode
   * @param offset The first byte to copy in the value
   */
  public void encodeAlignedUnconstraintOctetString(byte[] value, int offset)
  {
    int encodedLength = 0;
    int toEncode;
    do
    {
      //the number of bytes  left to encode
      toEncode = value.length - encodedLength - offset;
      // Returns the whole length, or a fragment size if toEncode is past 16383.
      int frgtLength = encodeAlignedSemiConstraintWholeLength(toEncode);
      encodeAlignedOctetString(value, encodedLength + offset, frgtLength);
      encodedLength += frgtLength;
    } while (toEncode > (128 * 128 - 1)); //the last written length was a fragment tag
  }
}
