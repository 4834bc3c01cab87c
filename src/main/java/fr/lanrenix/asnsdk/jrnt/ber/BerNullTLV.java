package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the tag, length and value for a Null Element.
 * 
 */
public class BerNullTLV extends BerItem {

	/**
	 * The encoded TLV.
	 */
	protected byte[] encodedTLV;

	/**
	 * Constructs a BerNullTLV Object, which creates and stores an encoding of a Null Element with the given tag.
	 * 
	 * @param tag
	 *            The tag byte[].
	 */
	public BerNullTLV(ByteString tag) {

		// Encode tag.
		int tagSize = tag.getCount();
		// There is no value, so a 1-byte length of zero after the tag is enough; the extra byte
		// stays unused.
		encodedTLV = new byte[tagSize + 2];
		System.arraycopy(tag.getValue(), tag.getOffset(), encodedTLV, 0, tagSize);
		// Encode length.
		encodedTLV[tagSize] = 0;

		// Set value of encoding length.
		encodingLength = tagSize + 1;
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
		// This returns the whole TLV buffer; the tag is its prefix.
		return encodedTLV;
	}

}
