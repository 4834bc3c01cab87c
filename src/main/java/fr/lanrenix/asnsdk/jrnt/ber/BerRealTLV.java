package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the tag, length and value for a Real Number.
 * 
 */
public class BerRealTLV extends BerItem {

	/**
	 * The encoded TLV.
	 */
	protected byte[] encodedTLV;

	/**
	 * Constructs a BerRealTLV Object, which creates and stores an encoding of a Real Number with the
	 * given tag.
	 * 
	 * @param tag
	 *            The tag byte[].
	 * @param realValue
	 *            The real value.
	 */
	@SuppressWarnings("null")
	public BerRealTLV(ByteString tag, byte[] realValue) {

		// Encode tag.
		int tagSize = tag.getCount();
		// 4 bytes cover the length encoding for any array length: one count byte and up to 3
		// length bytes.
		encodedTLV = new byte[tagSize + 4 + realValue.length];
		System.arraycopy(tag.getValue(), tag.getOffset(), encodedTLV, 0, tagSize);

		// Compute length encoding size.
		// Pack length and value into the byte[].
		int iEncodedTLV = tagSize;
		int lengthSize;
		if (0x80 > realValue.length) {
			lengthSize = 1;

			// Encode length.
			encodedTLV[iEncodedTLV] = (byte) realValue.length;
			iEncodedTLV++;
		} else {

			// Compute length byte[] size and position.
			lengthSize = 1;
			// 200 bytes gives one length byte, written 0x81 0xC8; 300 gives two, written 0x82 0x01
			// 0x2C.
			int tmpLength = realValue.length >> 8;
			while (0 != tmpLength) {
				tmpLength = tmpLength >>> 8;
				lengthSize++;
			}
			encodedTLV[iEncodedTLV] = (byte) (0x80 | lengthSize);
			iEncodedTLV++;

			// Encode length.
			tmpLength = realValue.length;
			for (int index = lengthSize - 1; index >= 0; index--, tmpLength = tmpLength >> 8) {
				encodedTLV[iEncodedTLV + index] = (byte) tmpLength;
			}
			iEncodedTLV += lengthSize;
			// lengthSize counts the leading 0x8n byte too, for the total length below.
			lengthSize++;
		}
		// Encode value.
		System.arraycopy(realValue, 0, encodedTLV, iEncodedTLV, realValue.length);

		// Set value of encoding length.
		encodingLength = tagSize + lengthSize + realValue.length;
	}

	/**
	 * Writes the encoding to the given OutputStream.
	 * 
	 * @param outStream
	 *            The stream to write to.
	 * @throws IOException
	 *             io problem
	 */
	public void write(OutputStream outStream) throws IOException {

		// Write the encoding.
		outStream.write(encodedTLV, 0, encodingLength);
	}

	/**
	 * Returns the encoded tag.
	 * 
	 * @return The encoded tag.
	 */
	@Override
	public byte[] getTag() {
		// This returns the whole TLV buffer; the tag is its first tag.getCount() bytes.
		return encodedTLV;
	}

}
