package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stack-based BER reader: each LenInfo counts the octets left in one enclosing value, and every
 * read subtracts from the top entry before pushing the next.
 */
public class BerDecoding
{

   /**
    * contains the last decoded tag and length octets.
    */
   public byte[] tlBuffer;

   public int tlCount;
   /**
    * the number of bytes dedicated to store the tag.
    */
   public int tagCount;

   protected byte[] intBuffer;

   /**
    * the decoder input
    */
   public InputStream inStream;
   
   /**
    * used to save the two bytes read ahead by endReached, kept in memory
    * for the next call of readTL.
    */
   protected byte[] headBuffer;
   
   /**
    * the number of bytes already available in the head buffer for the next
    * read operation.
    */
   protected int headBufferLength;

   /**
    * mask of the constructed bit in the first tag octet.
    */
   protected static final int MASK_TAG_CONSTRUCTED = 0x20;

   /**
    * contains the current length information.
    */
   protected LenInfo[] lengthStack;
   
   /**
    * is the index of the current length information inside the LenInfo
    * stack.
    */
   protected int stackIndex;
   
   protected Context context;

   /**
    * defines the default size of the array LenInfo[].
    */
   protected static final int LEN_INFO_STACK_SIZE = 16;

   /**
    * the number of bytes read so far from the input stream.
    */
   public int bytesRead;

   private int intBufferLen;

   /**
    * the constructor.
    * @param stream
    *           the input stream wherein the data will be read.
    * @param pduLen
    *           the length of the PDU. If the length is unknown put
    *           CLengthForm.INDEFINITE_LENGTH.
    */
   public BerDecoding(Context context, InputStream stream, int pduLen)
   {
      this.tlBuffer = new byte[8];
      this.headBuffer = new byte[2];
      this.headBufferLength = 0;
      this.intBuffer = new byte[8];
      this.inStream = stream;
      this.lengthStack = new LenInfo[LEN_INFO_STACK_SIZE];
      // Entry 0 stands for the whole PDU and is marked constructed so readTL can read its first
      // element.
      this.lengthStack[0] = new LenInfo(pduLen, false, true);
      this.stackIndex = 0;
      this.context = context;
      bytesRead = 0;
   }

   /**
    * read the type information (the tag is saved in the attribute of
    * the class) for the current value.
    *
    * @throws Asn1ValueException
    * @throws IOException
    */
   public void readTL(Context context) throws IOException, Asn1ValueException
   {
      int oneByte;

      LenInfo topStack;

      boolean isConstructed;
      int lengthValue;

      isConstructed = false;
      topStack = this.lengthStack[this.stackIndex];

      // readTL may only run inside a constructed value; primitive contents are read by the read*
      // methods.
      if (topStack.isConstructed == false)  //SHOULD NOT HAPPEN
      {
         throw new InvalidStructureException("the decoder expect a constructed tag",
               bytesRead, context.valuePath);
      }

      // No octets left in the enclosing value, so no tag can follow.
      if (0 == topStack.value)
      {
         throw new InconsistentStructureException(
               "the data in encoding stream do not have a valid BER structure",
               bytesRead, context.valuePath);
      }

      /* check if the head buffer has something in it */
      if (this.headBufferLength != 0)
      {
         // endReached read ahead two octets that were not an end-of-contents marker; they are the
         // tag start and possibly the second tag or length octet.
         oneByte = this.headBuffer[0];
      }
      else
      {
         /* read first octet */
         oneByte = this.inStream.read();
         if (oneByte == -1)
         {
            throw new InconsistentStructureException(
                  "Unexpected end of stream reached when decoding",
                  bytesRead, context.valuePath);
         }
         this.bytesRead++;
      }

      this.tlBuffer[0] = (byte) oneByte;
      this.tlCount = 1;
      // check if constructed form
      if ((this.tlBuffer[0] & MASK_TAG_CONSTRUCTED) != 0)
      {
         isConstructed = true;
         // The constructed bit is cleared so later tag compares such as tlBuffer[0] != 0x03 ignore
         // the form; readOpenType sets it back.
         this.tlBuffer[0] ^= MASK_TAG_CONSTRUCTED;
      }

      // multi-byte tag
      if (0x1F == (this.tlBuffer[0] & 0x1F))
      {
         do
         {
            // Each extra tag octet must still leave room for the length octet.
            if (0 == --topStack.value)
            {
               throw new InconsistentStructureException(
                     "the  decoded tag is incomplete", bytesRead,
                     context.valuePath);
            }
            /* check if the head buffer has something in it */
            if (this.headBufferLength != 0)
            {
               oneByte = this.headBuffer[1];
               // The look-ahead buffer holds only two octets, so it is empty once the second is
               // used.
               this.headBufferLength = 0;
            }
            else
            {
               /* read the next octet */
               oneByte = this.inStream.read();
               if (oneByte == -1)
               {
                  throw new InconsistentStructureException(
                        "Unexpected end of stream reached when decoding",
                        bytesRead, context.valuePath);
               }
               this.bytesRead++;
            }
            if (this.tlCount >= this.tlBuffer.length)
            {
               // reallocate a buffer double times bigger
               byte[] tmpTLBuffer = new byte[this.tlBuffer.length << 1];
               // copy the contents of the old buffer
               System.arraycopy(this.tlBuffer, 0, tmpTLBuffer, 0,
                     this.tlBuffer.length);
               // use the new buffer
               this.tlBuffer = tmpTLBuffer;

            }
            this.tlBuffer[this.tlCount] = (byte) oneByte;
            this.tlCount++;
         }
         while ((oneByte & 0x80) != 0);
      }
      this.tagCount = this.tlCount;

      // Counts the first tag octet and checks room remains for the length.
      if (0 == --topStack.value)
      {
         throw new InconsistentStructureException(
               "the data in encoding stream do not have a valid BER structure",
               bytesRead, context.valuePath);
      }

      // read the length information
      /* check if the head buffer has something in it */
      if (this.headBufferLength != 0)
      {
         oneByte = this.headBuffer[1];
         this.headBufferLength = 0;
      }
      else
      {
         /* read a byte */
         oneByte = this.inStream.read();
         if (oneByte == -1)
         {
            throw new InconsistentStructureException(
                  "Unexpected end of stream reached when decoding",
                  bytesRead, context.valuePath);
         }
         this.bytesRead++;
      }
      if (this.tlCount >= this.tlBuffer.length)
      {
         // reallocate a buffer double times bigger
         byte[] tmpTLBuffer = new byte[this.tlBuffer.length << 1];
         // copy the contents of the old buffer
         System.arraycopy(this.tlBuffer, 0, tmpTLBuffer, 0,
               this.tlBuffer.length);
         // use the new buffer
         this.tlBuffer = tmpTLBuffer;
      }
      this.tlBuffer[this.tlCount++] = (byte) oneByte;
      // see if short or long definite form
      if ((oneByte & 0x80) == 0)
      {
         lengthValue = oneByte;
         // Counts the length octet; the content must fit in what the parent has left.
         if (lengthValue > --topStack.value)
         {
            throw new InconsistentStructureException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }

         // increase the length stack
         if (this.lengthStack.length - 1 <= this.stackIndex)
         {
            // reallocate a buffer double times bigger
            LenInfo[] tmpStack = new LenInfo[this.lengthStack.length << 1];
            // copy the contents of the old buffer
            System.arraycopy(this.lengthStack, 0, tmpStack, 0,
                  this.lengthStack.length);
            // use the new buffer
            this.lengthStack = tmpStack;
         }

         // The parent is charged for the child's content now, so it reaches zero exactly when its
         // last child is pushed.
         topStack.value -= lengthValue;
         this.stackIndex++;

         // LenInfo objects from earlier pops are reused instead of reallocated.
         if (this.lengthStack[this.stackIndex] != null)
         {
            this.lengthStack[this.stackIndex].value = lengthValue;
            this.lengthStack[this.stackIndex].isIndefinite = false;
            this.lengthStack[this.stackIndex].isConstructed = isConstructed;
         }
         else
         {
            this.lengthStack[this.stackIndex] = new LenInfo(lengthValue,
                  false, isConstructed);
         }
      }
      else if (0x80 == (oneByte & 0xFF))
      {
         // Indefinite length is only allowed for the constructed form.
         if (isConstructed == false) //SHOULD NOT HAPPEN
         {
            throw new InconsistentStructureException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }
         if (0 == --topStack.value)
         {
            throw new InconsistentStructureException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }

         // indefinite length form for L
         if (this.lengthStack.length - 1 <= this.stackIndex)
         {
            // reallocate a buffer double times bigger
            LenInfo[] tmpStack = new LenInfo[this.lengthStack.length << 1];
            // copy the contents of the old buffer
            System.arraycopy(this.lengthStack, 0, tmpStack, 0,
                  this.lengthStack.length);
            // use the new buffer
            this.lengthStack = tmpStack;
         }
         this.stackIndex++;
         if (this.lengthStack[this.stackIndex] != null)
         {
            // An indefinite child takes over all the octets its parent has left; the parent is set
            // to 0 and gets back the remainder through endReached when the end-of-contents octets
            // are found.
            this.lengthStack[this.stackIndex].value = this.lengthStack[this.stackIndex - 1].value;
            this.lengthStack[this.stackIndex].isIndefinite = true;
            this.lengthStack[this.stackIndex].isConstructed = isConstructed;
         }
         else
         {
            this.lengthStack[this.stackIndex] = new LenInfo(
                  this.lengthStack[this.stackIndex - 1].value, true,
                  isConstructed);
         }
         this.lengthStack[this.stackIndex - 1].value = 0;
      }
      else
      {
         // long definite form for L
         int lengthSize = (oneByte ^ 0x80) & 0xFF;
         if (lengthSize > --topStack.value)
         {
            throw new InconsistentStructureException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }

         // Grows the buffer to the exact needed size so the length octets can be read straight
         // after the tag.
         if (this.tlCount + lengthSize > this.tlBuffer.length)
         {
            // reallocate a buffer with enough space
            byte[] tmpTLBuffer = new byte[this.tlCount + lengthSize];
            // copy the contents of the old buffer
            System.arraycopy(this.tlBuffer, 0, tmpTLBuffer, 0,
                  this.tlBuffer.length);
            // use the new buffer
            this.tlBuffer = tmpTLBuffer;
         }
         int byteRead = this.inStream.readNBytes(this.tlBuffer, this.tlCount, lengthSize);
         bytesRead += byteRead;
         if (byteRead < lengthSize)
         {
            throw new InconsistentStructureException(
                  "Unexpected end of stream reached when decoding",
                  bytesRead, context.valuePath);
         }
         this.tlCount += byteRead;

         lengthValue = 0;
         for (int iLength = this.tlCount - lengthSize; iLength < this.tlCount; iLength++)
         {
            // Stops before the shift could reach the sign bit, so lengthValue stays non-negative:
            // at most 0x7FFFFF << 8 plus one octet.
            if ((lengthValue & 0xFF800000) != 0)
            {
               throw new LimitationException(
                     "the capacity of the Java int type is exceeded",
                     bytesRead, context.valuePath);
            }
            lengthValue = (lengthValue << 8) | (0xFF & this.tlBuffer[iLength]);
         }

         // The length octets are charged first, then the decoded content size.
         topStack.value -= lengthSize;
         if (lengthValue > topStack.value)
         {
            throw new InconsistentStructureException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }

         // increase the length stack
         if (this.lengthStack.length - 1 <= this.stackIndex)
         {
            // reallocate a buffer double times bigger
            LenInfo[] tmpStack = new LenInfo[this.lengthStack.length * 2];
            // copy the contents of the old buffer
            System.arraycopy(this.lengthStack, 0, tmpStack, 0,
                  this.lengthStack.length);
            // use the new buffer
            this.lengthStack = tmpStack;
         }

         topStack.value -= lengthValue;
         this.stackIndex++;
         if (this.lengthStack[this.stackIndex] != null)
         {
            this.lengthStack[this.stackIndex].value = lengthValue;
            this.lengthStack[this.stackIndex].isIndefinite = false;
            this.lengthStack[this.stackIndex].isConstructed = isConstructed;
         }
         else
         {
            this.lengthStack[this.stackIndex] = new LenInfo(lengthValue,
                  false, isConstructed);
         }
      }
   }

   /**
    * read a value of an ASN.1 type that is represent by a java int type.
    *
    * @return the value of the integer.
    * @throws Asn1ValueException
    * @throws IOException
    */
   public int readIntInteger(Context context) throws IOException, Asn1ValueException
   {
      LenInfo topStack;
      int valTmp;

      topStack = this.lengthStack[this.stackIndex];
      if (0 == topStack.value || topStack.isConstructed)
      {
         throw new InvalidValueException(
               "the data in encoding stream do not have a valid BER structure",
               bytesRead, context.valuePath);
      }

      int lengthValue;
      lengthValue = topStack.value;

      // More than 4 content octets cannot fit an int.
      if (Integer.SIZE / Byte.SIZE < lengthValue)
      {
         throw new LimitationException(
               "the capacity of the Java int type is exceeded", bytesRead,
               context.valuePath);
      }

      // Reads until all content octets arrive; a short total is reported as end of stream.
      int byteRead = this.inStream.readNBytes(this.intBuffer, 0, lengthValue);
      this.intBufferLen = byteRead;
      this.bytesRead += byteRead;
      if (byteRead < lengthValue)
      {
         throw new InconsistentStructureException(
               "Unexpected end of stream reached when decoding",
               bytesRead, context.valuePath);
      }

      valTmp = 0;

      // manage the sign
      if ((this.intBuffer[0] & 0x80) != 0)
      {
         valTmp = -1;
      }
      for (int iLength = 0; iLength < lengthValue; iLength++)
      {
         valTmp <<= 8;
         valTmp |= this.intBuffer[iLength] & 0xFF;
      }

      // Pops the entry readTL pushed for this primitive value.
      this.stackIndex--;
      return valTmp;
   }

   public void readLongInteger(Context context, ILongIntegerValue value) throws IOException, Asn1ValueException
   {
      long valTmp;
      LenInfo topStack;

      topStack = this.lengthStack[this.stackIndex];
      if (0 == topStack.value || topStack.isConstructed)
      {
         throw new InvalidValueException(
               "the data in encoding stream do not have a valid BER structure",
               bytesRead, context.valuePath);
      }

      int lengthValue;
      lengthValue = topStack.value;

      // More than 8 content octets cannot fit a long.
      if (Long.SIZE / Byte.SIZE < lengthValue)
      {
         throw new LimitationException(
               "the capacity of the Java int type is exceeded", bytesRead,
               context.valuePath);
      }

      int byteRead = this.inStream.readNBytes(this.intBuffer, 0, lengthValue);
      this.intBufferLen = byteRead;
      this.bytesRead += byteRead;
      if (byteRead < lengthValue)
      {
         throw new InconsistentStructureException(
               "Unexpected end of stream reached when decoding",
               bytesRead, context.valuePath);
      }

      valTmp = 0;

      // manage the sign
      if ((this.intBuffer[0] & 0x80) != 0)
      {
         valTmp = -1;
      }
      for (int iLength = 0; iLength < lengthValue; iLength++)
      {
         valTmp <<= 8;
         valTmp |= this.intBuffer[iLength] & 0xFF;
      }

      value.asnSetLongValue(context, valTmp);
      this.stackIndex--;
   }

   /**
    * read a value of an ASN.1 type that is represent by an OCTET STRING.
    *
    * @throws Asn1ValueException
    * @throws IOException
    */
   public void readHugeInteger(Context context, IOctetStringValue value) throws IOException, Asn1ValueException
   {
      LenInfo topStack;

      topStack = this.lengthStack[this.stackIndex];

      // Zero-length integer content is rejected, as is constructed form.
      if (0 == topStack.value || topStack.isConstructed)
      {
         throw new InvalidValueException(
               "the data in encoding stream do not have a valid BER structure",
               bytesRead, context.valuePath);
      }
      int lengthValue;
      lengthValue = topStack.value;

      byte[] tmpBuffer = new byte[lengthValue];
      int octetCount = this.inStream.readNBytes(tmpBuffer, 0, lengthValue);
      bytesRead += octetCount;
      if (octetCount < lengthValue)
      {
         throw new InconsistentStructureException(
               "Unexpected end of stream reached when decoding",
               bytesRead, context.valuePath);
      }
      value.asnSetOSValue(context, tmpBuffer);
      stackIndex--;
   }

   /**
    * read a value of an ASN.1 type that is represent by a boolean Java type.
    *
    * @throws Asn1ValueException
    * @throws IOException
    */
   public void readBoolean(Context context, IBooleanValue value) throws IOException, Asn1ValueException
   {
      LenInfo topStack;

      topStack = this.lengthStack[this.stackIndex];

      // check the validity of the tag
      if (1 != topStack.value || topStack.isConstructed)
      {
         throw new InvalidValueException(
               "the data in encoding stream do not have a valid BER structure",
               bytesRead, context.valuePath);
      }
      int oneByte = this.inStream.read();
      if (oneByte == -1)
      {
         throw new InconsistentStructureException(
               "Unexpected end of stream reached when decoding",
               bytesRead, context.valuePath);
      }
      this.bytesRead++;
      value.asnSetBooleanValue(context, oneByte != 0);
      this.stackIndex--;
   }

   /**
    * read a value of an ASN.1 BIT STRING type into the given stream.
    *
    * @return the number of bits read.
    * @throws Asn1ValueException
    * @throws IOException
    */
   public int readBitString(Context context, ByteArrayOutputStream value) throws IOException, Asn1ValueException
   {
      LenInfo topStack;
      int readByte, oneByte;
      int lengthValue;
      int bitPadding;
      byte[] byteBuffer;
      int bitCount = 0;

      topStack = this.lengthStack[this.stackIndex];

      if (false == topStack.isConstructed) // PRIMITIVE form
      {
         // get the length
         this.lengthStack[this.stackIndex].value--;
         lengthValue = this.lengthStack[this.stackIndex].value;
         if (lengthValue < 0)
         {
            throw new InconsistentStructureException("Invalid bitstring length",
                  bytesRead, context.valuePath);
         }

         // load the buffer description
         oneByte = this.inStream.read();
         if (oneByte == -1)
         {
            throw new InconsistentStructureException(
                  "Unexpected end of stream reached when decoding",
                  bytesRead, context.valuePath);
         }
         this.bytesRead++;
         // Only the low three bits are kept, so the unused count is 0 to 7.
         bitPadding = (short) (oneByte & 0x07);

         if (0 != lengthValue)
         {
            byteBuffer = new byte[lengthValue];
            readByte = this.inStream.readNBytes(byteBuffer, 0, lengthValue);
            this.bytesRead += readByte;
            if (readByte < lengthValue)
            {
               throw new InconsistentStructureException(
                     "Unexpected end of stream reached when decoding",
                     bytesRead, context.valuePath);
            }

            // ajust the last octet thanks to the padding position
            byteBuffer[lengthValue - 1] &= 0xFF << bitPadding;

            // Example: 3 content octets with padding 5 gives 19 bits.
            bitCount = lengthValue * 8 - bitPadding;
            value.write(byteBuffer, 0, lengthValue);

         }
         else if (0 != bitPadding)
         {
            throw new InvalidValueException(
                  "the octet for unused bits is not valid", bytesRead,
                  context.valuePath);

         }
         this.stackIndex--;
      }
      else
      {
         // Constructed form: the segments are nested BIT STRINGs (tag 0x03 with the constructed
         // bit cleared) until the length or end-of-contents is reached; endReached pops this
         // entry.
         while (!endReached(context))
         {
            /** in CONSTRUCTED form, the bit string has to be divided in n*octet **/
            if (0 != (bitCount & 7))
            {
               throw new InvalidValueException(
                     "the data in encoding stream do not have a valid BER structure",
                     bytesRead, context.valuePath);
            }
            readTL(context);
            if (tagCount != 1 || tlBuffer[0] != 0x03)
            {
               throw new InconsistentStructureException("Unexpected tag",
                     bytesRead, context.valuePath);
            }
            ByteArrayOutputStream tmpValue = new ByteArrayOutputStream();
            int tmpBitCount = readBitString(context, tmpValue);
            value.write(tmpValue.toByteArray(), 0, (tmpBitCount + 7) >> 3);
            bitCount += tmpBitCount;
         }
      }
      return bitCount;
   }

   public byte[] readOctetString(Context context, boolean isConstructed) throws IOException, Asn1ValueException
   {
      LenInfo topStack;
      int lengthValue;
      byte[] result = null;
      int octetCount = 0;

      topStack = this.lengthStack[this.stackIndex];

      // Constructed encoding is refused unless the caller allows it.
      if (false == isConstructed && topStack.isConstructed)
      {
         throw new InconsistentStructureException(
               "Invalid ber encoding the value should be encoded in primitive form",
               bytesRead, context.valuePath);
      }

      if (false == topStack.isConstructed) // PRIMITIVE form
      {
         // get the length
         lengthValue = this.lengthStack[this.stackIndex].value;

         result = new byte[lengthValue];
         if (0 != lengthValue)
         {
            // read the octet string
            octetCount = this.inStream.readNBytes(result, 0, lengthValue);
            bytesRead += octetCount;
            if (octetCount < lengthValue)
            {
               throw new InconsistentStructureException(
                     "Unexpected end of stream reached when decoding",
                     bytesRead, context.valuePath);
            }
         }
         // Pops the entry before returning, including for empty content.
         this.stackIndex--;
         return result;
      }

      /** in CONSTRUCTED form, the octet string is made of nested octet string segments **/
      result = new byte[0];

      // Segments must be OCTET STRING tags (0x04); their contents are joined in order.
      while (!endReached(context))
      {
         readTL(context);
         if (tagCount != 1 || tlBuffer[0] != 0x04)
         {
            throw new InconsistentStructureException("Unexpected tag",
                  bytesRead, context.valuePath);
         }
         byte[] tmpValue = readOctetString(context, isConstructed);
         if (result.length == 0)
         { // first element of the octet string
            result = tmpValue;
         }
         else
         { // concat to the previous value
            byte[] new_buffer = new byte[result.length + tmpValue.length];
            System.arraycopy(result, 0, new_buffer, 0, result.length);
            System.arraycopy(tmpValue, 0, new_buffer, result.length,
                  tmpValue.length);
            result = new_buffer;
         }
      }
      return result;
   }

   /**
    * read a value of an ASN.1 OpenType type and return its whole encoding
    * (tag, length and contents).
    *
    * @throws Asn1ValueException
    * @throws IOException
    */
   public byte[] readOpenType(Context context) throws IOException, Asn1ValueException
   {
      LenInfo topStack;
      int lengthValue;
      byte[] result = null;
      int octetCount = 0;

      topStack = this.lengthStack[this.stackIndex];

      // The open type is returned with its tag exactly as in the stream, so the constructed bit is
      // restored.
      if (topStack.isConstructed)
      {
         // restore the constructed bit cleared by readTL
         tlBuffer[0] ^= 0x20;
      }
      if (false == topStack.isIndefinite) // definite length form
      {
         // get the length
         lengthValue = this.lengthStack[this.stackIndex].value;

         result = new byte[lengthValue + tlCount];
         // copy the TL contents
         System.arraycopy(tlBuffer, 0, result, 0, tlCount);

         if (0 != lengthValue)
         {
            // read the open type
            octetCount = this.inStream.readNBytes(result, tlCount, lengthValue);
            bytesRead += octetCount;
            if (octetCount < lengthValue)
            {
               throw new InconsistentStructureException(
                     "Unexpected end of stream reached when decoding",
                     bytesRead, context.valuePath);
            }
         }
         this.stackIndex--;
         return result;
      }

      /** in indefinite length form, the nested values are appended and followed by the two end-of-contents octets **/
      result = new byte[tlCount + 2];
      // copy the TL contents
      System.arraycopy(tlBuffer, 0, result, 0, tlCount);

      while (!endReached(context))
      {
         readTL(context);
         byte[] tmpValue = readOpenType(context);
         // concat to the previous value
         byte[] new_buffer = new byte[result.length + tmpValue.length];
         System.arraycopy(result, 0, new_buffer, 0, result.length);
         // Each nested encoding is written just before the two trailing zero octets, so they
         // always end the result.
         System.arraycopy(tmpValue, 0, new_buffer, result.length - 2,
               tmpValue.length);
         result = new_buffer;
      }
      return result;
   }

   /**
    * this method checks if the end of a SEQUENCE or SET has been reached
    * or not.
    *
    * @return true -> the end has been reached; false -> still has data to
    *         decode.
    */
   public boolean endReached(Context context)
   throws Asn1ValueException, IOException
   {
      int nbBytes;

      LenInfo topStack = this.lengthStack[this.stackIndex];

      // A definite-length value is finished when its remaining count reaches zero; an indefinite
      // one reaching zero means its end-of-contents octets never came.
      if (0 == topStack.value)
      {
         if (0 == this.stackIndex)
         {
            throw new DysfunctionException(
                  "the length stack is inconsistent");
         }
         if (topStack.isIndefinite)
         {
            throw new InconsistentStructureException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }
         this.stackIndex--;
         return true;
      }

      if (topStack.isIndefinite)
      {
         // The end-of-contents marker needs two octets of room.
         if (topStack.value < 2)
         {
            throw new InconsistentStructureException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }
         nbBytes = this.inStream.readNBytes(this.headBuffer, 0, 2);

         if (nbBytes < 2)
         {
            bytesRead += nbBytes;
            throw new InconsistentStructureException(
                  "Unexpected end of stream reached when decoding",
                  bytesRead, context.valuePath);
         }
         bytesRead += 2;
         // Two zero octets end an indefinite value; the octets it has left go back to the parent,
         // which was zeroed when it was pushed.
         if ((headBuffer[0] == 0) && (headBuffer[1] == 0))
         {
            if (0 == this.stackIndex)
            {
               throw new DysfunctionException(
                     "the length stack is inconsistent");
            }

            topStack.value -= 2;
            lengthStack[this.stackIndex - 1].value = topStack.value;
            this.stackIndex--;

            return true;
         }
         // Not an end marker: the two octets are kept for the next readTL.
         this.headBufferLength = 2;
      }

      return false;
   }

   /**
    *  pop the optional taged types that need to be handled during the decoding process.
    *  such a case occur when taged types follow an indefinite constructed type.
    */
   public void popTaggedTypes(Context context, int count)
   throws IOException, Exception
   {
      // each of the tagged types must end here
      for (int i = 0; i < count; i++)
      {
         // Each of the count enclosing tagged levels must close now, one pop per call.
         if (false == endReached(context))
         {
            throw new InvalidValueException(
                  "the data in encoding stream do not have a valid BER structure",
                  bytesRead, context.valuePath);
         }
      }
   }

   /**
    * Returns a copy of the content octets from the last int or long read.
    */
   public byte[] getIntBuffer()
   {
      byte[] encoding = new byte[this.intBufferLen];
      System.arraycopy(intBuffer, 0, encoding, 0, intBufferLen);
      return encoding;
   }

}
