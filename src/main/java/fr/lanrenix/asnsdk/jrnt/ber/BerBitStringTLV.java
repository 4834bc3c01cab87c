package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

public class BerBitStringTLV extends BerItem
{

   protected byte[] value;

   protected byte[] encodedTLAndUnused;

   /**
    * internal memory to save the length of the bit string content (not the
    * length).
    */
   protected int valueOctetLength;

   /**
    * @param tag
    *           the tag that (tag of the high level type).
    * @param valueBitLength
    *           the length of the contained bits (bit string specific).
    * @param value
    *           the bit string value.
    */
   public BerBitStringTLV(ByteString tag, int valueBitLength, byte[] value)
   {
      int index;
      int valueOctetLength, tagSize;
      int lengthSize;
      int tmpLength;

      tagSize = tag.getCount();
      encodedTLAndUnused = new byte[tagSize + 6];

      System.arraycopy(tag.getValue(), tag.getOffset(), encodedTLAndUnused, 0, tagSize);
      index = tagSize;
      // Content octet count includes the leading unused-bits octet. Example: 10 bits gives
      // ((10+7)>>3)+1 = 3 octets.
      valueOctetLength = ((valueBitLength + 7) >> 3) + 1;

      /** put L **/
      if (0x80 > valueOctetLength)
      { // one octet L
         lengthSize = 1;
         encodedTLAndUnused[index] = (byte) valueOctetLength;
         index++;
      }
      else
      { // long definite form for L
         // In the long form lengthSize first counts only the length octets after the 0x80|n octet;
         // one is added once they are written.
         lengthSize = 1;
         tmpLength = valueOctetLength >>> 8;
         while (tmpLength != 0)
         {
            lengthSize++;
            tmpLength >>>= 8;
         }
         encodedTLAndUnused[index] = (byte) (0x80 | lengthSize);
         index++;

         tmpLength = valueOctetLength;
         // Length octets are written big-endian, filling from the last position backwards.
         for (int iLength = lengthSize - 1; iLength >= 0; iLength--)
         {
            encodedTLAndUnused[index + iLength] = (byte) tmpLength;
            tmpLength >>>= 8;
         }
         index += lengthSize;
         lengthSize += 1;
      }
      // get the number of unused bits
      encodedTLAndUnused[index] = (byte) (-valueBitLength & 0x7);
      this.value = value;
      // The stored length excludes the unused-bits octet, so it is the number of bytes taken from
      // value.
      this.valueOctetLength = valueOctetLength - 1;
      // Whole TLV size. Example: 1-octet tag, 10 bits gives 1 + 1 + 3 = 5.
      this.encodingLength = tagSize + lengthSize + valueOctetLength;
   }

   @Override
   public void write(OutputStream outStream) throws IOException
   {
      int lengthTLAndUnused;
      int nbUnusedBits;
      byte lastOctet;

      // Everything except the value bytes: tag, length and the unused-bits octet.
      lengthTLAndUnused = this.encodingLength - this.valueOctetLength;
      outStream.write(this.encodedTLAndUnused, 0, lengthTLAndUnused);

      // The last byte written is the unused-bits count stored by the constructor.
      nbUnusedBits = this.encodedTLAndUnused[lengthTLAndUnused - 1];
      if (0 != nbUnusedBits)
      {
         // Requires valueOctetLength >= 1 here; with zero bits the unused count is 0, so this
         // branch is never taken then.
         outStream.write(this.value, 0, this.valueOctetLength - 1);

         // compute the last octet
         lastOctet = (byte) (0xFF << nbUnusedBits & this.value[this.valueOctetLength - 1]);
         outStream.write(lastOctet);
      }
      else
      {
         outStream.write(this.value, 0, this.valueOctetLength);
      }
   }

   public byte[] getTag()
   {
      return encodedTLAndUnused;
   }

}
