package fr.lanrenix.asnsdk.jrnt.per;

/**
 * Encoding item for PER encoding.
 * 
 */
public abstract class PerItem {

	/**
	 * Encoding buffer.
	 */
	protected PerBuffer encodingBuffer;

	/**
	 * encoding bit length.
	 */
	protected int encodingBitLength;

	/**
	 * Next item in the list.
	 */
	protected PerItem nextPerItem;

	/**
	 * Item holding the open type encoding.
	 */
	protected PerItem openTypePerItem;

	/**
	 * Bit count of the open type.
	 */
	protected int openTypeBitCount;

	public PerItem() {
		this.encodingBuffer = new PerBuffer();
		this.encodingBitLength = 0;
		this.openTypeBitCount = 0;

	}

	public PerItem(final PerBuffer buffer) {
		this.encodingBuffer = buffer;
		this.encodingBitLength = 0;
		this.openTypeBitCount = 0;

	}

	/**
	 * Encodes a bit with value 1.
	 */
	public void encodeBitOne() {
		// Only the top bit of the byte is written, so 0xFF encodes a single 1 bit.
		this.encodingBuffer.writeByte((byte) (0xFF), 1);
		this.encodingBitLength++;
	}

	/**
	 * Encodes a bit with value 0.
	 */
	public void encodeBitZero() {
		this.encodingBuffer.writeByte((byte) (0x00), 1);
		this.encodingBitLength++;
	}

	/**
	 * Encodes an octet string.
	 * 
	 * @param octetString the valued to be encoded
	 * @param offset the offset of the first byte
	 * @param byteCount the number of bytes to encode
	 */
	public void encodeUnalignedOctetString(final byte[] octetString, final int offset, final int byteCount) {
		// The buffer takes a length in bits, so the byte count is multiplied by 8.
		final int bitToWrite = byteCount << 3;
		this.encodingBuffer.write(octetString, offset, bitToWrite);
		this.encodingBitLength += bitToWrite;
	}

	/**
	 * Unaligned encoder for a bit field of length <= 8.
	 * 
	 * @param number the integer to be encoded
	 * @param bitCount the bit string length
	 */
	public void encodeUnalignedOneOctetBitField(final int number, final int bitCount) {
		// Moves the value to the high bits; number 5 with bitCount 3 is written as 0xA0.
		final byte toWrite = (byte) (number << (8 - bitCount));
		this.encodingBuffer.writeByte(toWrite, bitCount);
		this.encodingBitLength += bitCount;
	}

	/**
	 * Encodes a bit field.
	 * 
	 * @param bitField the valued to be encoded
	 * @param offset the offset of the first byte
	 * @param bitCount the bit string length
	 */
	public void encodeUnalignedLargeBitField(final byte[] bitField, final int offset, final int bitCount) {
		this.encodingBuffer.write(bitField, offset, bitCount);
		this.encodingBitLength += bitCount;
	}

	/**
	 * Add padding the current buffer.
	 * 
	 */
	public void encodePadding() {
		this.encodingBitLength += this.encodingBuffer.writePadding();
	}

	/**
	 * Length in bits, including the open type content and its length determinants.
	 */
	public int getBitLength() {
		int bitCount = this.encodingBitLength;

		if (this.openTypePerItem != null) {
			bitCount += this.openTypeBitCount;

			// calculate the fragmentation length
			final int openTypeLen = this.openTypeBitCount >> 3; // divide by 8
			// Counts length octets: one per full 64K block, one more for a 16K..48K remainder, and
			// one more if 128..16383 bytes remain, plus a final length octet.
			int nFrag = openTypeLen >> 0x10;

			if ((openTypeLen & 0xC000) != 0) {
				nFrag++;
			}
			if ((openTypeLen & 0x3F80) != 0) {
				nFrag++;
			}
			nFrag++;
			// add length length to the bitCount for encoding
			bitCount += nFrag << 3;
			// nextPerItem must not be null when an open type item is set.
			bitCount += this.nextPerItem.getBitLength();
		}

		return bitCount;
	}

	/**
	 * Encodes a bit string smaller than a Java long
	 */
	public void encodeUnalignedSmallBitField(final long number, final int bitCount) {
		this.encodingBuffer.writeLong(number, bitCount);
		this.encodingBitLength += bitCount;
	}

	/**
	 * Returns the number of padding bits needed to reach the next byte boundary.
	 * 
	 * @return the padding bit count
	 */
	public short getPadding() {
		// bitWritten is the bit position within the last byte; 0 means already aligned.
		if (this.encodingBuffer.bitWritten == 0) {
			return 0;
		}
		return (short) (8 - this.encodingBuffer.bitWritten);
	}

}
