package fr.lanrenix.asnsdk.jrnt.per;

import fr.lanrenix.asnsdk.japi.DysfunctionException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class will preserve the list of byte arrays wich will contain the encoding
 * of the ASN.1 value we receive. It also provides some userful function to write
 * bytes and bits.
 * The current block grows up to MAX_SIZE bytes; beyond that a new block is
 * started instead of copying the whole encoding.
 */
public class PerBuffer
{

  protected static final String NO_MORE_BYTES_TO_WRITE = "The number bytes to write is bigger than the number of bytes in the buffer";
  protected static final int INITIAL_SIZE = 256;
  protected static final int MAX_SIZE = 2048;
  protected static final int INITIAL_TABLE_SIZE = 8;
  /**
   * The blocks holding the encoding.
   */
  protected byte[][] buffers;
  /**
   * The index representing the index of the last buffer in the array buffers
   */
  protected int bufferIndex;
  /**
   * Index of the next free bit in the last byte.
   */
  protected int bitWritten;
  /**
   * Index of the next free byte in the current block
   */
  protected int byteWritten;

  /**
   * Number of bytes of the block at writeBufferIndex already written to a stream.
   */
  protected int lastWrittenBytes;
  /**
   * When writing to a stream, the index of the block to read from.
   */
  protected int writeBufferIndex;

  public PerBuffer() {
    // Block 0 starts at 256 octets; up to 8 blocks before the table doubles.
    buffers = new byte[INITIAL_TABLE_SIZE][];
    this.buffers[0] = new byte[INITIAL_SIZE];
    bufferIndex = 0;
    bitWritten = 0;
    byteWritten = 0;
    writeBufferIndex = 0;
    lastWrittenBytes = 0;
  }

  public PerBuffer(byte[] buffer) {
    buffers = new byte[1][];
    buffers[0] = buffer;
    bufferIndex = 0;
    bitWritten = 0;
    // The given array counts as fully written, ready for writeToStream; writing more grows past
    // it.
    byteWritten = buffer.length;
    writeBufferIndex = 0;
    lastWrittenBytes = 0;
  }

  /**
   * Write bitCount bits of an OCTET array, starting at beginOffset, after the bits already written
   *
   * @param bitCount The number of bits to write
   */
  public void write(byte[] encoding, int beginOffset, int bitCount)
  {
    if (bitCount == 0)
    {
      return;
    }
    // Source octets touched, rounding partial octets up, e.g. 10 bits read 2 octets.
    int toWrite = (7 + bitCount) >> 3;
    byte[] current = buffers[bufferIndex];
    int currentBufferLength = current.length;
    // Octets in use in the current block after this write, counting a partial last octet.
    int newEncodingLength = byteWritten + ((bitCount + bitWritten + 7) >> 3);
    if (newEncodingLength <= currentBufferLength) //just place the bits in current
    {
      if (bitWritten == 0) //aligned on a byte boundary
      {
        //much simpler than the unaligned case because
        //we don't need to do bit operations.
        System.arraycopy(encoding, beginOffset, current, byteWritten, toWrite);
        // In the aligned case only whole octets move the index; a partial last octet is tracked by
        // bitWritten.
        byteWritten += bitCount >> 3;
      } else //I have to do bits operations to write each byte of the array (some bits in a byte, some in the following).
      {
        int iByteWritten = byteWritten;
        for (int i = beginOffset; i < beginOffset + toWrite - 1; i++)
        {
          // Each source octet splits in two: high bits finish the current partial octet, low bits
          // start the next.
          current[iByteWritten] |= (byte) ((0x00FF & encoding[i]) >> bitWritten);
          iByteWritten++;
          current[iByteWritten] = (byte) (encoding[i] << (8 - bitWritten));
        }
        int i = iByteWritten;
        iByteWritten++;
        current[i] |= (byte) ((0x00FF & encoding[beginOffset + toWrite - 1]) >> bitWritten);
        //If the value to write is very small (like one bit) bitWritten could reach the boundary of the current buffer (cannot overflow)
        if (iByteWritten < currentBufferLength)
        {
          current[iByteWritten] = (byte) (encoding[beginOffset + toWrite - 1] << (8 - bitWritten));
        }
        byteWritten += (bitWritten + bitCount) >> 3;
      }
      bitWritten += bitCount;
      bitWritten = bitWritten & 7;
      //keep 0 the unused bits of the last byte, which can be filled by junk.
      if (bitWritten != 0)
      {
        // Unused low bits of the partial octet are cleared, so a later OR or writePadding leaves
        // zeros there.
        current[byteWritten] &= (0x00FF << (8 - bitWritten));
      }
    }

    //We have to do a copy in a bigger place.
    else if ((currentBufferLength < MAX_SIZE) && (newEncodingLength <= MAX_SIZE))
    {
      int newSize = getBlockLength(newEncodingLength);
      byte[] tmpBuffer = new byte[newSize];
      System.arraycopy(current, 0, tmpBuffer, 0, current.length);
      buffers[bufferIndex] = tmpBuffer;
      current = buffers[bufferIndex];
      write(encoding, beginOffset, bitCount);
    } else //we set down a new block
    {
      // Fills the current block to its last bit, then puts the rest into a new block.
      int leftSpace = currentBufferLength - byteWritten;
      int bitsToWrite = (leftSpace << 3) - bitWritten;
      write(encoding, beginOffset, bitsToWrite); //fill this buffer
      bitCount -= bitsToWrite;
      toWrite = (bitCount + 7) >> 3;
      bufferIndex++;
      //grow the list of blocks when it is full
      if (bufferIndex >= buffers.length)
      {
        byte[][] tmpBuffers = new byte[buffers.length << 1][];
        System.arraycopy(buffers, 0, tmpBuffers, 0, buffers.length);
        buffers = tmpBuffers;
      }
      //a block large enough for the remaining bytes
      if (toWrite < MAX_SIZE)
      {
        int newSize = getBlockLength(toWrite);
        buffers[bufferIndex] = new byte[newSize];
      } else
      {
        // A remainder of MAX_SIZE octets or more gets a block of its exact size, so it fits with
        // no further split.
        buffers[bufferIndex] = new byte[toWrite];
      }
      byteWritten = 0;
      bitWritten = 0;
      // The next source octet is the one holding the first bit not yet written.
      beginOffset += bitsToWrite >> 3;
      bitsToWrite = bitsToWrite & 7;
      // If the fill ended mid-octet, the rest of that source octet is shifted to the top and
      // written first, so the new block starts aligned.
      if (bitsToWrite != 0)
      {
        byte lastBits = (byte) (encoding[beginOffset] << bitsToWrite);
        bitsToWrite = 8 - bitsToWrite;
        if (bitsToWrite > bitCount)
        {
          bitsToWrite = bitCount;
        }
        writeByte(lastBits, bitsToWrite);
        bitCount -= bitsToWrite;
        beginOffset++;
      }
      write(encoding, beginOffset, bitCount);
    }
  }

  /**
   * Move to the next byte boundary. The unused bits of the current byte are already zero.
   *
   * @return The number of bits with which it has padded
   */
  public int writePadding()
  {
    if (bitWritten != 0)
    {
      // Unused bits are already zero, so padding just moves the index, e.g. 3 bits in gives 5
      // padding bits.
      int toWrite = 8 - bitWritten;
      bitWritten = 0;
      byteWritten++;
      return toWrite;
    } else
    {
      return 0;
    }
  }

  /**
   * Write the bitCount most significant bits of a byte. Does not force a base-aligned representation.
   *
   * @param oneByte  The byte to write.
   * @param bitCount The number of bits
   */
  public void writeByte(byte oneByte, int bitCount)
  {
    byte[] current = buffers[bufferIndex];
    int newEncodingLength = byteWritten + ((bitCount + bitWritten + 7) >> 3);
    if (newEncodingLength <= current.length)
    { //just place the bits in current
      if (bitWritten == 0)
      {
        current[byteWritten] = oneByte;
      } else
      {
        // The high bits of the byte go into the free low bits of the partial octet.
        current[byteWritten] |= (byte) ((0x00FF & oneByte) >> bitWritten);
        //we have to write a piece of data in another byte
        if (bitWritten + bitCount > 8)
        {
          current[byteWritten + 1] = (byte) (oneByte << (8 - bitWritten));
        }
      }
      // bitWritten is still the old value here, so whole octets finished are counted before
      // bitWritten moves on.
      byteWritten += (bitWritten + bitCount) >> 3;
      bitWritten += bitCount;
      bitWritten = bitWritten & 7;
      if (bitWritten != 0)
      {
        current[byteWritten] &= (0x00FF << (8 - bitWritten));
      }
    } else if (current.length < MAX_SIZE)
    {
      //We have to do a copy in a bigger place.
      int newSize = getBlockLength(newEncodingLength);
      byte[] tmpBuffer = new byte[newSize];
      System.arraycopy(current, 0, tmpBuffer, 0, current.length);
      buffers[bufferIndex] = tmpBuffer;
      current = buffers[bufferIndex];
      writeByte(oneByte, bitCount);
    } else //we then need a new block
    {
      // The current block is full: the high bits that still fit finish its last octet, and the
      // rest goes to a new block.
      if (bitWritten != 0) //cannot write the entire byte
      {
        current[byteWritten] |= (byte) ((0x00FF & oneByte) >> bitWritten);
      }
      bufferIndex++;
      if (bufferIndex >= buffers.length)
      {
        byte[][] tmpBuffers = new byte[buffers.length << 1][];
        System.arraycopy(buffers, 0, tmpBuffers, 0, buffers.length);
        buffers = tmpBuffers;
      }
      byteWritten = 0;
      buffers[bufferIndex] = new byte[INITIAL_SIZE];
      // Bits already placed are shifted out, e.g. with 3 bits used, 5 fit and the byte shifts left
      // 5.
      int shift = (bitWritten == 0) ? 0 : (8 - bitWritten);
      oneByte <<= shift;
      bitCount -= shift;
      bitWritten = 0;
      writeByte(oneByte, bitCount);
    }
  }

  /**
   * Write the given byte with all its 8 bits
   */
  public void writeByte(byte oneByte)
  {
    writeByte(oneByte, 8);
  }


  /**
   * Return the size of the needed array to write length bytes in it
   */
  private int getBlockLength(int length)
  {
    // Block sizes are 256, 512, 1024 or 2048, so a growing block is copied at most three times.
    if (length <= 256)
    {
      return 256;
    }
    if (length <= 512)
    {
      return 512;
    }
    if (length <= 1024)
    {
      return 1024;
    }
    return 2048;
  }

  /**
   * Return the block to read from when writing to a stream, moving to the next block when the current one is done.
   */
  private byte[] currentWriteBlock()
  {
    byte[] current = buffers[writeBufferIndex];
    if ((lastWrittenBytes >= current.length) && (writeBufferIndex < bufferIndex))
    {
      current = buffers[++writeBufferIndex];
      lastWrittenBytes = 0;
    }
    return current;
  }

  /**
   * Returns all calculated byte array to be written in something else, like the output stream
   */
  public byte[][] getBuffers()
  {
    return buffers;
  }


  /**
   * Get the index of the last buffer in use
   */
  public int getCurrentIndex()
  {
    return bufferIndex;
  }

  /**
   * Get the number bytes needed to contain the writen part of the current buffer,
   * counting a partially written last byte as a whole one.
   */
  public int getByteCount()
  {
    return (bitWritten == 0) ? byteWritten : byteWritten + 1;
  }

  /**
   * Get the number of bits writen in the current byte.
   */
  public int getBitCount()
  {
    return bitWritten;
  }

  /**
   * Write the next byteToWrite bytes of the encoding, from where the previous write to a stream stopped.
   *
   * @param output      The output in which we will write the bytes
   * @param byteToWrite The number of bytes to write into output
   * @throws DysfunctionException if fewer bytes than byteToWrite are left in the buffer
   */
  public void writeToStream(OutputStream output, int byteToWrite) throws IOException
  {
    while (byteToWrite > 0)
    {
      byte[] current = buffers[writeBufferIndex];
      int writtenLength;
      // Only the last block is partly filled; earlier ones are full up to their length.
      if (writeBufferIndex == bufferIndex)
      {
        writtenLength = byteWritten;
      } else
      {
        writtenLength = current.length;
      }
      //the current index of my writing in the current byte array is beyond the number of values written
      if (writtenLength <= lastWrittenBytes)
      {
        if (writeBufferIndex < bufferIndex)
        {
          current = buffers[++writeBufferIndex];
          lastWrittenBytes = 0;
          if (writeBufferIndex == bufferIndex)
          {
            writtenLength = byteWritten;
          } else
          {
            writtenLength = current.length;
          }
        } else
        {
          throw new DysfunctionException(NO_MORE_BYTES_TO_WRITE);
        }
      }
      //the number of bytes we can write in our output with the current byte array
      int leftBytes = writtenLength - lastWrittenBytes;
      // A request may span blocks; the loop takes the rest from the next one.
      int writeCount = (byteToWrite <= leftBytes) ? byteToWrite : leftBytes;

      output.write(current, lastWrittenBytes, writeCount);
      byteToWrite -= writeCount;
      lastWrittenBytes += writeCount;
    }
  }

  /**
   * Write bitCountToWrite bits of the encoding to the output stream, in the unaligned variant.
   * Bits that do not complete a byte are kept in the reminder parameter, to be completed by a later call.
   *
   * @param output       The output in which we will write
   * @param reminder     The bits not yet written, left by previous calls
   * @param bitCountToWrite The number of bits that we will write, except the first bits in the parameter reminder.
   *                     Can be 0 if we want to write those bits only.
   * @return The number of bytes written to the output
   */
  public int writeToStream(OutputStream output, int bitCountToWrite, UnalignedReminder reminder) throws IOException
  {
    int result = 0;
    //This is not very optimal to do that in a while loop, but it is so rare to read many more than 8 bits
    //that we cannot loose time in a if to put bits in reminder first
    while (reminder.bitCount >= 8)
    {
      byte fullByteReminder = reminder.getByte();
      output.write(fullByteReminder);
      result++;
    }
    byte[] current = currentWriteBlock();
    byte currentByte = 0;
    if ((reminder.bitCount != 0) && (reminder.bitCount + bitCountToWrite >= 8))
    {
      // Carried bits plus new bits fill an octet: the new bits left after that octet is done.
      bitCountToWrite = reminder.bitCount + bitCountToWrite - 8;
      //this is the first byte we may put in the reminder, the one in the parameter is full
      currentByte = (byte) (current[lastWrittenBytes] << (reminder.bitCount));
      reminder.addByte(currentByte, 8 - reminder.bitCount);
      byte fullByteReminder = reminder.getByte();
      output.write(fullByteReminder);
      // Assumes the octet just used is done, which holds when the encoding lines up after the
      // carried bits.
      lastWrittenBytes++;
      result++;
    }
    if (bitCountToWrite == 0) //unaligned value fulling at 8 the reminder, no byte to write then
    {
      return result;
    }

    if (bitCountToWrite >= 8)
    {
      //we are aligned with the current part of the buffer, we write now....
      int byteToWrite = bitCountToWrite >> 3;
      writeToStream(output, byteToWrite);
      result += byteToWrite;
      bitCountToWrite = bitCountToWrite & 0x07;
      //the write may have moved to the next block
      current = buffers[writeBufferIndex];
    }
    //we add some bits which will be prepended to the next encoding(probably)
    if (bitCountToWrite > 0)
    {
      // Left-over bits start at the octet after the aligned run; they are kept and not counted as
      // sent.
      current = currentWriteBlock();
      reminder.addByte((byte) (current[lastWrittenBytes] << (reminder.bitCount)), bitCountToWrite);
    }
    return result;
  }

  /**
   * Write the bitCount least significant bits of a long, most significant first
   */
  public void writeLong(long number, int bitCount)
  {
    int length = bitCount >> 3;
    bitCount = bitCount & 7;
    if (bitCount != 0)
    {
      // A bit count that is not a multiple of 8 moves the value up so the top part octet is first,
      // e.g. 12 bits take 2 octets, 4 bits in the last.
      number = number << (8 - bitCount);
      length++;
    }
    for (int i = length - 1; i >= 1; i--)
    {
      // Whole octets from most significant down, e.g. i = 1 sends bits 8 to 15.
      writeByte((byte) (number >>> (i << 3)));
    }
    if (bitCount != 0)
    {
      writeByte((byte) number, bitCount);
    } else // no bit count => 8
    {
      writeByte((byte) number);
    }
  }
}
