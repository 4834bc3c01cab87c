package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the tag, length and value for a long integer.
 * 
 */
public class BerLongIntegerTLV extends BerItem {

	/**
	 * The encoded TLV.
	 */
	protected byte[] encodedTLV;

	/**
	 * Constructs a BerLongIntegerTLV Object, which creates and stores an encoding of a long Integer with the given tag.
	 * 
	 * @param tag
	 *            The tag byte[].
	 * @param longIntegerValue
	 *            The long value.
	 */
	@SuppressWarnings("null")
	public BerLongIntegerTLV(ByteString tag, long longIntegerValue) {

		// Encode tag.
		int tagSize = tag.getCount();
		// The value of a long takes at most 8 bytes and its short length 1 byte, so 9 bytes after
		// the tag always suffice.
		encodedTLV = new byte[tagSize + 9];
		System.arraycopy(tag.getValue(), tag.getOffset(), encodedTLV, 0, tagSize);

		// Compute value byte[] size.
		long tmpVal;
		if (0 <= longIntegerValue) {
			tmpVal = longIntegerValue;
		} else {
			// Negative values are complemented so that -128 takes 1 byte (0x80) but -129 takes 2.
			tmpVal = ~longIntegerValue;
		}
		// Shifting by 7 keeps room for the sign bit: 127 takes 1 byte, but 128 needs 2 bytes.
		tmpVal = tmpVal >> 7;
		int valueSize = 1;
		while (0 != tmpVal) {
			tmpVal = tmpVal >>> 8;
			valueSize++;
		}

		// Encode length.
		int iTLVPosition = tagSize;
		// The value size is at most 8, so the short one-byte length form is always enough.
		encodedTLV[iTLVPosition] = (byte) valueSize;
		iTLVPosition++;

		// Encode value.
		tmpVal = longIntegerValue;
		for (int iByteInValue = valueSize - 1; iByteInValue >= 0; iByteInValue--, tmpVal = tmpVal >>> 8) {
			encodedTLV[iTLVPosition + iByteInValue] = (byte) tmpVal;
		}
		iTLVPosition += valueSize;

		// Set value of encoding length.
		encodingLength = iTLVPosition;
	}

	/**
	 * Writes the encoding to the given OutputStream.
	 * 
	 * @param outStream
	 *            The stream to write to.
	 * @throws IOException
	 *             io problem
	 */
	@Override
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
