/*
 * Encodes values in unaligned PER into a chain of items that all share one PerBuffer, and later
 * streams that chain out. An open type is built in a child item from addOpenType; closeOpenType
 * then pads the child to whole octets and returns a continuation item. At write time,
 * unalignedWrite emits an item's own bits, then the open type's length determinant and content,
 * then recurses into the continuation. UnalignedReminder carries the bits left over between
 * writes, because unaligned output rarely ends on an octet boundary.
 */
package fr.lanrenix.asnsdk.jrnt.per;

import java.io.IOException;
import java.io.OutputStream;

public class UnalignedPerItem extends PerItem {
    
    public UnalignedPerItem() {
    }
    
    public UnalignedPerItem(PerBuffer buffer) {
        super(buffer);
    }
    
    /**
     * The result adds what writeToStream returns for this item to the recursive results for the
     * open type and the next item, plus any fragment header octets counted below.
     */
    public int unalignedWrite(OutputStream outStream, UnalignedReminder reminder) throws IOException  {
        int result = encodingBuffer.writeToStream(outStream, encodingBitLength, reminder);
        if (openTypePerItem != null) {
            // After closeOpenType the bit count is a multiple of 8, so shifting by 3 gives whole
            // octets.
            int openTypeLength = openTypeBitCount>>3;
            // Lengths up to 127 use one octet. Lengths up to 16383 use two octets with the top bit
            // set, so 300 becomes 0x81 0x2C.
            if (openTypeLength<=127) {
                reminder.addByte((byte)openTypeLength, 8);
                result += ((UnalignedPerItem) openTypePerItem).unalignedWrite(outStream, reminder);
            } else if (openTypeLength<=16383) {
                reminder.addByte((byte)((openTypeLength>>8)|0x80), 8);
                reminder.addByte((byte)openTypeLength, 8);
                result += ((UnalignedPerItem) openTypePerItem).unalignedWrite(outStream, reminder);
            } else {
                // For longer content, the child is first written into a temporary stream and then
                // re-emitted in fragments, each preceded by a header. The headers use
                // savedReminder, a copy of the bit state taken before the content was written.
                UnalignedReminder savedReminder = new UnalignedReminder(reminder);
                PerOutputStream tmpStream = new PerOutputStream(openTypeLength+1);
                result += ((UnalignedPerItem) openTypePerItem).unalignedWrite(tmpStream, reminder);
                PerBuffer openTypeBuffer = new PerBuffer( tmpStream.buffer );
                int writtenLength = 0;
                int leftWrite;
                do {
                    leftWrite = openTypeLength-writtenLength;
                    int fragmentLength;
                    if (leftWrite<=127) {
                            savedReminder.addByte((byte)leftWrite, 8);
                            result++;
                            fragmentLength = leftWrite;
                    } else if (leftWrite<=16383) {
                            savedReminder.addByte((byte)((leftWrite>>8)|0x80), 8);
                            savedReminder.addByte((byte)leftWrite, 8);
                            result += 2;
                            fragmentLength = leftWrite;
                    } else {
                        // Fragment header 0xC0|m announces m blocks of 16384 octets, with m capped
                        // at 4 (65536). For 40000 octets this writes 0xC2 and 32768 octets, then
                        // 0x9C 0x40 and the remaining 7232 octets.
                        int fragmentsCount = leftWrite>>14;
                        if (fragmentsCount<4) {
                            savedReminder.addByte((byte)(fragmentsCount|0xC0), 8);
                            fragmentLength = (fragmentsCount)<<14;
                        } else {
                            savedReminder.addByte((byte)0xC4, 8);
                            fragmentLength = 64*1024;
                        }
                        result++;
                    }
                    openTypeBuffer.writeToStream( outStream, fragmentLength<<3, savedReminder );
                    writtenLength += fragmentLength;
                } while (leftWrite>16383);
            }
            // nextPerItem is the continuation item created by closeOpenType, so it must exist
            // whenever an open type is present.
            result += ((UnalignedPerItem) nextPerItem).unalignedWrite(outStream, reminder);
        }
        return result;
    }
    
    public PerItem addOpenType()  {
        // The child shares this item's encodingBuffer, so its bits land directly after the
        // parent's.
        openTypePerItem = new UnalignedPerItem(encodingBuffer);
        return openTypePerItem;
    }
    
    /**
     * Called on the child with its parent. A 13-bit open type gets 3 zero bits to reach 16. An
     * empty one becomes a single zero octet, because a length of 0 would have no content.
     */
    public UnalignedPerItem closeOpenType(UnalignedPerItem parent)  {
        parent.openTypeBitCount = parent.openTypePerItem.getBitLength();
        int reminder = parent.openTypeBitCount&7;
        if (reminder!=0) {
            encodingBuffer.writeByte((byte)0, 8-reminder);
            parent.openTypeBitCount += 8 - reminder;
            encodingBitLength += 8 - reminder;
        }
        if (parent.openTypeBitCount==0) {
            encodingBuffer.writeByte((byte)0);
            encodingBitLength = 8;
            parent.openTypeBitCount = 8;
        }
        parent.nextPerItem = new UnalignedPerItem(encodingBuffer);
        return (UnalignedPerItem) parent.nextPerItem;
    }
    
    public void encodeUnalignedNormallySmallLength(int length)  {
        if (length <= 64) {
            // When length is at most 64, length-1 is at most 63, so the 7-bit field starts with a
            // 0 bit. Longer lengths start with a 1 bit instead.
            encodeUnalignedOneOctetBitField(length - 1, 7);
        } else {
            encodeBitOne();
            encodeUnalignedSingleFragmentSemiCstWholeLength(length);
        }
    }
    
    /**
     * A length of 200 is written as the 16-bit value 0x80C8, with the top bit marking the
     * two-octet form.
     */
    public void encodeUnalignedSingleFragmentSemiCstWholeLength(int length)  {
        if (length <= 127) {
            encodeUnalignedOneOctetBitField(length, 8);
        } else {
            encodeUnalignedSmallBitField(length|0x8000, 16);
        }
    }
    
    public void encodeUnalignedNormallySmallInteger(int integer) {
        if (integer<=63) {
            encodeUnalignedOneOctetBitField(integer, 7);
        } else {
            encodeBitOne();
            encodeUnalignedSemiConstraintWholeNumber(integer);
        }
    }
    
    /**
     * Counts the minimal number of octets, at least one: 0 and 255 need one, 256 needs two. The
     * count octet precedes the value.
     */
    public void encodeUnalignedSemiConstraintWholeNumber(long number) {
        long tmpNumber = number>>>8;
        int length = 1;
        while(0L!=tmpNumber) {
            tmpNumber = tmpNumber>>>8;
            length++;
        }
        encodingBuffer.writeByte((byte)length);
        encodingBitLength += 8;
        encodingBuffer.writeLong(number, length<<3);
        encodingBitLength += length<<3;
    }
    
    /**
     * The first shift by 7 keeps room for a sign bit in two's complement. So 127 takes one octet,
     * 128 takes two, and -128 (~ gives 127) takes one.
     */
    public void encodeUnalignedUnconstraintWholeNumber(long number) {
        long tmpNumber;
        if (number>=0) {
            tmpNumber = number>>7;
        } else {
            tmpNumber = (~number)>>7;
        }
        int length = 1;
        while(0L!=tmpNumber) {
            tmpNumber = tmpNumber>>8;
            length++;
        }
        encodingBuffer.writeByte((byte)length);
        encodingBitLength += 8;
        encodingBuffer.writeLong(number, length<<3);
        encodingBitLength += length<<3;
    }
    
    /**
     * Returns how many octets the caller may write after this header. At 16384 or more, that is a
     * multiple of 16384 capped at 65536, and the caller must loop for the rest.
     */
    public int encodeUnalignedSemiConstraintWholeLength(int length) {
        if (length <= 127) {
            encodingBuffer.writeByte((byte)length);
            encodingBitLength += 8;
            return length;
        } else if (length <= 16383) {
            encodingBuffer.writeByte((byte)((length>>8) | 0x80));
            encodingBuffer.writeByte((byte)(length));
            encodingBitLength += 16;
            return length;
        } else {
            int fragmentsCount = length>>14;
            encodingBitLength += 8;
            if (fragmentsCount<4) {
                encodingBuffer.writeByte((byte)(fragmentsCount|0xC0));
                return (fragmentsCount)<<14;
            } else {
                encodingBuffer.writeByte((byte)0xC4);
                return 64*1024;
            }
        }
    }
    
    public void encodeUnalignedSemiConstraintHugeNumber(byte[] huge) {
        int length = huge.length;
        int hugeOffset = 0;
        // A leading zero octet is dropped only when other octets follow.
        if ((huge[0]==0)&&(length>1))  {
            hugeOffset = 1;
            length -= 1;
        }
        encodeUnalignedUnconstraintOctetString(huge, hugeOffset);
    }
    
    /**
     * offset is where encoding starts in value. Each pass writes one length header and that many
     * octets, and the loop ends after a header of 16383 or less, as in unalignedWrite.
     */
    public void encodeUnalignedUnconstraintOctetString(byte[] value, int offset) {
        int encodedLength = 0;
        int toEncode;
        do {
            toEncode = value.length-encodedLength-offset;
            int fragmentLength = encodeUnalignedSemiConstraintWholeLength(toEncode);
            encodeUnalignedOctetString(value, encodedLength+offset, fragmentLength);
            encodedLength += fragmentLength;
        } while (toEncode>16383);
    }
}
