package fr.lanrenix.asnsdk.jrnt.ber;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A nestable component of the BER encoding scheme, which builds the complete encoding.
 * 
 */
public abstract class BerItem {

	/**
	 * The length of this item's encoding.
	 */
	protected int encodingLength;

	/**
	 * The next item.
	 */
	protected BerItem next;

	/**
	 * Returns this item's encoding length value.
	 * 
	 * @return The encoding length.
	 */
	public int getEncodingLength() {
		return encodingLength;
	}

	/**
	 * Writes the encoding to the given OutputStream.
	 * 
	 * @param outStream
	 *            The stream to write to.
	 * @throws IOException
	 *             io problem
	 */
	public abstract void write(OutputStream outStream) throws IOException;

	/**
	 * Encodes the given length, and writes the encoding at the given position in the given byte[].
	 * 
	 * @param length
	 *            The length to encode.
	 * @param encodedTL
	 *            The byte[] to write the encoding to.
	 * @param iEncodedTL
	 *            The position to start at, in the byte[].
	 * @return The number of bytes written to the byte[].
	 */
	protected int encodeLength(int length, byte[] encodedTL, int iEncodedTL) {
		// Lengths below 128 use the short form: a single byte with the high bit clear.
		if (0x80 > length) {
			encodedTL[iEncodedTL] = (byte) length;
			return 1;
		} else {

			// Compute length byte[] size and position.
			int lengthSize = 1;
			// The count starts at 1 and adds one byte per further non-zero byte: 300 (0x012C)
			// takes 2 bytes, written 0x82 0x01 0x2C.
			int tmpLength = length >>> 8;
			while (0 != tmpLength) {
				tmpLength = tmpLength >>> 8;
				lengthSize++;
			}
			// The first byte of the long form has its high bit set and holds the number of length
			// bytes that follow.
			encodedTL[iEncodedTL] = (byte) (0x80 | lengthSize);
			iEncodedTL++;

			// Encode length.
			tmpLength = length;
			for (int iLengthOctet = lengthSize - 1; iLengthOctet >= 0; iLengthOctet--, tmpLength = tmpLength >> 8) {
				encodedTL[iEncodedTL + iLengthOctet] = (byte) tmpLength;
			}
			// The returned count includes the leading count byte as well as the length bytes.
			lengthSize++;

			return lengthSize;
		}
	}

	/**
	 * Returns the encoded tag.
	 * 
	 * @return The encoded tag.
	 */
	public abstract byte[] getTag();
}
