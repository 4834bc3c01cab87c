package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the tag, length and value for an int integer.
 * 
 */
public class BerIntIntegerTLV extends BerItem {

	/**
	 * The encoded TLV.
	 */
	protected byte[] encodedTLV;

	/**
	 * Constructs a BerIntIntegerTLV Object, which creates and stores an encoding of an int Integer
	 * with the given tag.
	 * 
	 * @param tag
	 *            The tag byte[].
	 * @param intIntegerValue
	 *            The int value.
	 */
	@SuppressWarnings("null")
	public BerIntIntegerTLV(ByteString tag, int intIntegerValue) {

		// Encode tag.
		int tagSize = tag.getCount();
		// The value of an int takes at most 4 bytes and its short length 1 byte, so 5 bytes after
		// the tag always suffice.
		encodedTLV = new byte[tagSize + 5];
		System.arraycopy(tag.getValue(), tag.getOffset(), encodedTLV, 0, tagSize);

		// Compute value byte[] size.
		int tmpVal;
		if (0 <= intIntegerValue) {
			tmpVal = intIntegerValue;
		} else {
			// A negative value is complemented so the same count applies: -129 becomes 128 and
			// takes 2 bytes, 0xFF 0x7F.
			tmpVal = ~intIntegerValue;
		}
		// Shifting by 7 first keeps room for the sign bit: 127 fits in 1 byte, but 128 needs 2
		// bytes, 0x00 0x80, so it is not read back as negative.
		tmpVal = tmpVal >> 7;
		int valueSize = 1;
		while (0 != tmpVal) {
			tmpVal = tmpVal >>> 8;
			valueSize++;
		}

		// Encode length.
		int iTLVPosition = tagSize;
		// The value size is at most 4, so the short one-byte length form is always enough here.
		encodedTLV[iTLVPosition] = (byte) valueSize;
		iTLVPosition++;

		// Encode value.
		tmpVal = intIntegerValue;
		// Bytes are written from the last position backwards, so the low byte of the value ends up
		// last, most significant byte first.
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
		// This returns the whole TLV buffer, not only the tag bytes; the tag is the prefix of
		// length tag.getCount().
		return encodedTLV;
	}

}
