package fr.lanrenix.asnsdk.jrnt.per;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>PerDecoding</code> class implements many of the services
 * needed to decode PER streams, in both aligned and unaligned versions.
 * 
 */
public abstract class PerDecoding {

	/**
	 * Last byte read from stream.
	 */
	protected int lastReadByte = 0;

	/**
	 * Number of bits of the last byte read from stream that where used.
	 */
	public int usedBitCount = 8;

	/**
	 * Byte input stream.
	 */
	public InputStream inStream;

	/**
	 * Permanent context.
	 */
	protected Context context;

	/**
	 * Bytes read so far.
	 */
	public int bytesRead;

	/**
	 * Upper bound on bytesRead; every bulk read checks its length against maxPduLength - bytesRead
	 * before allocating or reading.
	 */
	protected int maxPduLength;

	/**
	 * Offset the PDU started at; unlike bytesRead it is never advanced here.
	 */
	public int bytesAlreadyRead;

	/**
	 * Constructor.
	 * 
	 * @param pc the context
	 * @param is input byte stream
	 * @param pduLen the maximum PDU length
	 * @param bytesReadPDU the number of bytes of the PDU already read
	 */
	public PerDecoding(final Context pc, final InputStream is, final int pduLen, final int bytesReadPDU) {
		// bytesRead starts at the caller's offset, so limit checks compare absolute positions
		// within the PDU.
		this.inStream = is;
		this.context = pc;
		this.bytesRead = bytesReadPDU;
		this.bytesAlreadyRead = bytesReadPDU;
		this.maxPduLength = pduLen;
	}

	/**
	 * Read next byte from stream and increment the number of bytes read.
	 */
	public void readOneByte() throws Asn1ValueException, IOException {
		// Masking follows the end-of-stream check because -1 masked with 0xFF would read as 255.
		this.lastReadByte = this.inStream.read();
		if (this.lastReadByte == -1) {
			throw new InconsistentStructureException("Unexpected end of stream reached when decoding", this.bytesRead,
					this.context.valuePath);
		}
		this.bytesRead++;
		this.lastReadByte &= 0xFF;
	}

	/**
	 * Decodes a Bit of the current Encoding Data.
	 * 
	 * @return The decoded bit (0 or 1)
	 * @throws IOException an error occurs while reading a bit
	 */
	public int decodeBit() throws Asn1ValueException, IOException {

		// usedBitCount == 8 means the current byte is exhausted, so the next bit comes from a
		// fresh byte.
		if (this.usedBitCount == 8) {
			readOneByte();
			this.usedBitCount = 0;
		}
		// Bits are taken most significant first: with usedBitCount 2, the shift is 5 and bit 5 of
		// the byte is returned.
		final int oct = (this.lastReadByte >> (7 - this.usedBitCount));
		this.usedBitCount++;
		return (oct & 0x01);
	}

	/**
	 * Adjusts the buffer pointer to be aligned on the next byte.
	 * 
	 */
	public void decodePadding() {
		// Alignment only marks the rest of the current byte as used; no byte is read until the
		// next decode.
		if (this.usedBitCount != 8) {
			this.usedBitCount = 8;
		}
	}

	/**
	 * Decodes a boolean.
	 * 
	 * @return The decoded boolean value.
	 * @throws Asn1ValueException if something is wrong in readOneByte()
	 */
	public boolean decodeBoolean() throws Asn1ValueException, IOException {
		if (this.usedBitCount == 8) {
			readOneByte();
			this.usedBitCount = 0;
		}
		final int oct = (this.lastReadByte >> (7 - this.usedBitCount));
		final boolean value = (oct & 0x01) != 0;
		this.usedBitCount++;
		return value;
	}

	/**
	 * Unaligned decoder for a bit field of length <= 8.
	 * 
	 * @param bitCount the bit string length
	 * @return the corresponding integer
	 */
	public int decodeUnalignedOneOctetBitField(final int bitCount) throws IOException, Asn1ValueException {
		int oct;
		// Fits in the bits left in the current byte. Example: used 3, bitCount 4 gives used 7 and
		// a shift of 1.
		if (this.usedBitCount + bitCount <= 8) {

			this.usedBitCount += bitCount;
			oct = this.lastReadByte >> (8 - this.usedBitCount);
		} else if (this.usedBitCount == 8) {

			// A fresh byte is needed and the field starts at its top bit.
			readOneByte();
			this.usedBitCount = bitCount;
			oct = this.lastReadByte >> (8 - this.usedBitCount);
		} else {

			// Field straddles two bytes. Example: used 5, bitCount 6 joins both bytes into 16
			// bits, shifts right by 5, and leaves used at 3.
			oct = this.lastReadByte;
			readOneByte();
			final int shift = 16 - this.usedBitCount - bitCount;
			oct = (oct << 8) | this.lastReadByte;
			oct >>= shift;
			this.usedBitCount += bitCount - 8;
		}
		// Keeps only the low bitCount bits, dropping the higher bits already consumed from
		// lastReadByte.
		return oct & ~(0xFFFFFFFF << bitCount);
	}

	/**
	 * Decodes an unaligned octet string of known length.
	 * 
	 * @param byteCount
	 * @return the decoded octet string
	 */
	public byte[] decodeUnalignedOctetString(final int byteCount) throws Asn1ValueException, IOException {
		// When aligned, bytes can be copied as is, with no shifting.
		if (8 == this.usedBitCount) {
			return decodeAlignedOctetString(byteCount);
		} else {
			// The length is checked before allocating, so a corrupt length cannot trigger a huge
			// allocation.
			if (byteCount > this.maxPduLength - this.bytesRead) {
				throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead,
						this.context.valuePath);
			}
			final byte[] tmpResult = new byte[byteCount]; // Temporary result; to be
			// rearranged afterwards
			if (byteCount == 0) {
				return tmpResult;
			}
			final int reads = this.inStream.readNBytes(tmpResult, 0, byteCount);
			if (reads < byteCount) {
				throw new InconsistentStructureException("Unexpected end of stream reached when decoding", this.bytesRead,
						this.context.valuePath);
			}
			this.bytesRead += byteCount;
			final byte[] result = new byte[byteCount];

			// Output bytes begin with the unused low bits of the current byte, followed by the top
			// bits of each next input byte.
			result[0] = (byte) (this.lastReadByte << this.usedBitCount);
			int index = 0;
			while (index < byteCount - 1) {
				result[index] |= (byte) ((0xFF & tmpResult[index]) >> (8 - this.usedBitCount));
				index++;
				result[index] = (byte) ((0xFF & tmpResult[index - 1]) << this.usedBitCount);
			}
			result[index] |= (byte) ((0xFF & tmpResult[index]) >> (8 - this.usedBitCount));

			// The last raw byte becomes the current byte; usedBitCount is unchanged because whole
			// bytes keep the bit offset.
			this.lastReadByte = tmpResult[byteCount - 1] & 0xFF;
			return result;
		}
	}

	/**
	 * Decode the length of the three following cases:
	 * normally small length, semi-constraint whole number, fragmentation.
	 */
	public int decodeUnalignedNormallySmallLength() throws Asn1ValueException, IOException {

		// A 0 flag gives a 6-bit value meaning 1..64; a 1 flag gives a general length.
		if (!decodeBoolean()) {
			// small number
			return decodeUnalignedOneOctetBitField(6) + 1;
		}

		return decodeUnalignedSingleFragmentSemiCstWholeLength();
	}

	/**
	 * Decode a length determined by the "semi-constraint whole number"
	 * rule.
	 */
	public int decodeUnalignedSingleFragmentSemiCstWholeLength() throws Asn1ValueException, IOException {
		int codedLength;
		// Reads 8 bits wherever they start, in line with the current bit offset.
		if (this.usedBitCount == 8) { // no encoding in curent octet
			readOneByte();
			codedLength = this.lastReadByte;
		} else {
			// at least one needed bit in current byte => must shift result
			codedLength = this.lastReadByte << this.usedBitCount;
			readOneByte();
			codedLength |= (this.lastReadByte >> (8 - this.usedBitCount));
		}
		// 0xxxxxxx means a length of 0..127 in one byte.
		if (0 == (codedLength & 0x80)) {
			// 1 byte encoding
			codedLength &= 0x7F; // discard first (determinant) bit
			return codedLength;
		}
		// 10xxxxxx plus one more byte means a 14-bit length, 0..16383.
		if (0 == (codedLength & 0x40)) {
			// 2 byte encoding
			if (this.usedBitCount == 8) { // no encoding in curent octet
				readOneByte();
				codedLength <<= 8;
				codedLength |= this.lastReadByte;
			} else {
				// at least one needed bit in current byte => must shift result
				int codedLength2 = this.lastReadByte << this.usedBitCount;
				readOneByte();
				codedLength2 |= (this.lastReadByte >> (8 - this.usedBitCount));
				codedLength = (codedLength << 8) | codedLength2;
			}
			codedLength &= 0x3FFF;
			return codedLength;
		}
		// 11xxxxxx means a fragment of 1..4 units of 16K; example: 0xC2 gives 2 << 14 = 32768. The
		// caller's checks of >= 0x4000 rely on this scaling.
		codedLength &= 0x3F;

		codedLength <<= (7 + 7); // will be used to create a
		// "fragmented length" result.

		return codedLength;
	}

	/**
	 * Unaligned decoding of a bit field of arbitrary length.
	 * 
	 * @param bitCount the bit string length.
	 * @return the decoded bit string as an array of bytes.
	 */
	public byte[] decodeUnalignedLargeBitField(final int bitCount) throws Asn1ValueException, IOException {

		if (bitCount == 0) {
			return new byte[0];
		}
		if (this.usedBitCount == 8) {
			// current byte is aligned; can use the generic aligned algo
			return decodeAlignedLargeBitField(bitCount);
		}

		// Whole bytes are read through the shifting octet-string path, then the leftover bits come
		// as a small field.
		final int octCount = (bitCount >> 3); // # of whole bytes
		final int bitCount2 = (bitCount & 7); // # of remaining bits if any
		byte[] result = null;
		if (octCount > 0) {
			result = decodeUnalignedOctetString(octCount);
		}
		if (0 != bitCount2) {
			final int lastBits = decodeUnalignedOneOctetBitField(bitCount2);
			final byte[] tmpResult = new byte[octCount + 1];
			if (octCount > 0) {
				System.arraycopy(result, 0, tmpResult, 0, octCount);
			}
			// Trailing bits are left-justified in the last byte, so a 3-bit value 5 becomes 0xA0.
			tmpResult[octCount] = (byte) (lastBits << 8 - bitCount2);
			result = tmpResult;
		}
		return result;
	}

	/**
	 * Aligned decoding of a bit field of arbitrary length.
	 * 
	 * @param bitCount number of bits to decode
	 * @return An array of bytes with the decoded content.
	 * @throws Asn1ValueException.
	 */

	public byte[] decodeAlignedLargeBitField(final int bitCount) throws IOException, Asn1ValueException {
		// next bytes to decode will be aligned, so usedBitCount must be reset
		this.usedBitCount = 8;
		if (bitCount == 0) {
			return new byte[0];
		}
		final int octCount = (bitCount >> 3); // 8 bits in a byte
		// Rounded up; 13 bits give octCount 1, resultLength 2, bitCount2 5.
		final int resultLength = (bitCount + 7) >> 3; // 7 is here to add a
		// byte if the number of
		// bits is not a multiple
		// of 8
		final int bitCount2 = (bitCount & 7);

		if (resultLength > this.maxPduLength - this.bytesRead) {
			throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead,
					this.context.valuePath);
		}
		final byte[] result = new byte[resultLength];

		final int reads = this.inStream.readNBytes(result, 0, octCount);
		if (reads < octCount) {
			throw new InconsistentStructureException("Unexpected end of stream reached when decoding", this.bytesRead,
					this.context.valuePath);
		}
		this.bytesRead += octCount;
		if (0 != bitCount2) {
			// last byte must be read, and processed according to the number of
			// bits actually requested.
			this.usedBitCount = bitCount2;
			readOneByte();
			// Only the top bitCount2 bits are kept, and usedBitCount stays at bitCount2 so the
			// next decode continues inside this byte.
			result[octCount] = (byte) (this.lastReadByte & (255 << (8 - this.usedBitCount)));
		}

		return result;
	}

	/**
	 * Unaligned decoder for a type derived from INTEGER INTEGER [lb..ub],
	 * where ub-lb+1<65536, or for other types not INTEGER derived and limited
	 * to a 2-byte length.
	 * 
	 * @param bitCount the bit string length.
	 * @return the decoded integer.
	 */
	public long decodeUnalignedSmallBitField(int bitCount) throws Asn1ValueException, IOException {
		// Up to 8 bits always fit in the current byte plus at most one more.
		if (bitCount <= 8) {
			return decodeUnalignedOneOctetBitField(bitCount);
		}
		long number = 0;
		if (this.usedBitCount != 8) {
			// take the unused bits of the current byte
			number = this.lastReadByte & ~(0xFF << (8 - this.usedBitCount));
			bitCount -= 8 - this.usedBitCount;
		}
		// Now read bytes while bitCount*8
		final int octCount = (bitCount >> 3); // 8 bits per byte
		// The trailing partial byte is not counted in this limit check.
		if (octCount > this.maxPduLength - this.bytesRead) {
			throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead,
					this.context.valuePath);
		}
		for (int i = 0; i < octCount; i++) {
			readOneByte();
			number = (number << 8) | (0xFF & this.lastReadByte);
		}
		bitCount &= 7; // bitCount is now the remaining bits in the last byte
		if (bitCount != 0) {
			readOneByte();
			// The top bitCount bits of the last byte become the lowest bits of the result.
			number = number << bitCount | (lastReadByte >> (8 - bitCount));
			this.usedBitCount = bitCount;
		} else {
			this.usedBitCount = 8;
		}
		return number;
	}

	/**
	 * Aligned decoder for an octet string of known length.
	 * 
	 * @param octCount the (byte) length of the octet string
	 * @return the decoded octet string
	 */
	public byte[] decodeAlignedOctetString(final int octCount) throws IOException, Asn1ValueException {
		// next bytes to decode will be aligned, so set usedBitCount to 8
		// it will force the "next bit fetching" to read the next byte
		this.usedBitCount = 8;
		if (octCount == 0) {
			return new byte[0];
		}
		if (octCount > this.maxPduLength - this.bytesRead) {
			throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead,
					this.context.valuePath);
		}
		final byte[] result = new byte[octCount];

		final int reads = this.inStream.readNBytes(result, 0, octCount);
		if (reads < octCount) {
			throw new InconsistentStructureException("Unexpected end of stream reached when decoding", this.bytesRead,
					this.context.valuePath);
		}
		this.bytesRead += octCount;
		return result;
	}

}
