package fr.lanrenix.asnsdk.jrnt.per;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parallels the functionality of PerDecoding.
 * 
 */
public class UnalignedPerDecoding extends PerDecoding {

	public UnalignedPerDecoding(final Context context, final InputStream input, final int pduLen, final int bytesReadPDU) {
		super(context, input, pduLen, bytesReadPDU);
	}

	/**
	 * Reads a series of octet fragments from the stream, each preceded by its
	 * length, until a fragment shorter than 16K is found.
	 * 
	 * @return the array of octets containing the concatenation of all the buffers
	 */
	public byte[] defragmentUnalignedOctetString() throws Asn1ValueException, IOException {

		byte[] encoding = null;
		int fragmentLength = decodeUnalignedSingleFragmentSemiCstWholeLength();

		// A length of 16K or more comes only from the fragment form and always means more
		// fragments follow.
		if (fragmentLength >= 0x4000) {
			int decodedLength = 0;
			do {

				final byte[] tmpEncoding = decodeUnalignedOctetString(fragmentLength);
				final int save = decodedLength;
				decodedLength += fragmentLength;

				// The first fragment is used as is; later ones are concatenated, so n fragments
				// cost n copies.
				if (save == 0) {
					encoding = tmpEncoding;
				} else {
					final byte[] tmp = new byte[decodedLength];
					System.arraycopy(encoding, 0, tmp, 0, save);
					System.arraycopy(tmpEncoding, 0, tmp, save, fragmentLength);
					encoding = tmp;
				}

				// A fragment under 16K, even an empty one, ends the sequence.
				if (fragmentLength >= 0x4000) {
					fragmentLength = decodeUnalignedSingleFragmentSemiCstWholeLength();
				} else {
					break;
				}
			} while (true);
		} else {
			encoding = decodeUnalignedOctetString(fragmentLength);
		}
		return encoding;

	}

	/**
	 * Unaligned decoding of a normally small Integer encoded with this method.
	 */
	public long decodeUnalignedNormallySmallInteger() throws Asn1ValueException, IOException {

		if (!decodeBoolean()) {
			// Small form: 6 bits giving 0..63 with no offset, unlike the length variant.
			return decodeUnalignedOneOctetBitField(6);
		}

		return decodeUnalignedSemiConstraintWholeNumber();
	}

	/**
	 * Decodes a whole number value that lies in a semi-constraint range, and read
	 * it as a long type.
	 */
	public long decodeUnalignedSemiConstraintWholeNumber() throws IOException, Asn1ValueException {

		final int length = decodeUnalignedSingleFragmentSemiCstWholeLength();

		// A whole number needs at least one octet; more than 8 octets do not fit in a long.
		if (length == 0) {
			throw new InvalidValueException("the PER length value is not valid", this.bytesRead, this.context.valuePath);
		}
		if (length > 8) {
			throw new LimitationException("the capacity of the Java long type is exceeded", this.bytesRead, this.context.valuePath);
		}
		if (length > (this.maxPduLength - this.bytesRead)) {
			throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead, this.context.valuePath);
		}
		return decodeUnalignedSmallBitField(length << 3);
	}

	/**
	 * Decodes an unconstrained whole number value, and read it as a signed long
	 * type.
	 */
	public long decodeUnalignedUnconstraintWholeNumber() throws IOException, Asn1ValueException {

		final int length = decodeUnalignedSingleFragmentSemiCstWholeLength();
		if (length > 8) {
			throw new LimitationException("the capacity of the Java long type is exceeded", this.bytesRead, this.context.valuePath);
		}
		if (length == 0) {
			throw new InvalidValueException("the PER length value is not valid", this.bytesRead, this.context.valuePath);
		}
		if (length > (this.maxPduLength - this.bytesRead)) {
			throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead, this.context.valuePath);
		}
		return decodeUnalignedSignedSmallBitField(length << 3);
	}

	/**
	 * Unaligned decoding of a signed (two's complement) bit field.
	 * 
	 * @param bitCount the bit string length.
	 * @return the decoded signed number.
	 */
	public long decodeUnalignedSignedSmallBitField(final int bitCount) throws Asn1ValueException, IOException {
		long number = 0;
		int tmpLength = bitCount;
		if (this.usedBitCount != 8) {
			// Leftover bits of the current byte carry the sign; when their top bit is 1 the value
			// is sign-extended before more bytes are shifted in.
			number = this.lastReadByte & ~(0xFF << (8 - this.usedBitCount));
			if ((number << this.usedBitCount & 0x80) != 0) { // most
				// significant
				// bit is
				// "1"
				number = (0xFFFFFFFF << 8 - this.usedBitCount) | number; // sign
				// extension
			}
			tmpLength -= 8 - this.usedBitCount;
		}
		// Now read bytes while bitCount*8
		final int octCount = (tmpLength >> 3); // 8 bits per byte
		if (octCount > (this.maxPduLength - this.bytesRead)) {
			throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead, this.context.valuePath);
		}

		if (this.usedBitCount != 8) {
			for (int i = 0; i < octCount; i++) {
				readOneByte();
				number = (number << 8) | (0xFF & this.lastReadByte);
			}
		} else {
			// first byte carries the sign
			readOneByte();
			number = (byte) this.lastReadByte;
			for (int i = 1; i < octCount; i++) {
				readOneByte();
				number = ((number << 8) | (0xFF & this.lastReadByte));
			}
		}
		tmpLength &= 7; // tmpLength is now the remaining bits in the last byte
		if (tmpLength != 0) {
			readOneByte();
			if (this.bytesRead > this.maxPduLength) {
				throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead, this.context.valuePath);
			}
			number = (number << tmpLength) | (lastReadByte >> (8 - tmpLength));
			this.usedBitCount = tmpLength;
		} else {
			this.usedBitCount = 8;
		}
		return number;
	}

	/**
	 * Decodes an open type according to the rules of the unaligned PER and
	 * writes its content to the given stream.
	 * 
	 * @return 1 for a single short length, 2 for a single two-byte length, 0 when
	 *         the value was fragmented
	 */
	public short decodeUnalignedOpenType(final PerInputStream stream) throws Asn1ValueException, IOException {

		short result;
		int fragmentLength;
		int oct;
		int oct2;
		byte[] fragmentBuffer = null;
		boolean firstTime = true;
		result = 0;

		// Fragment lengths of 16K multiples loop, and the first short length ends decoding. result
		// stays 0 once any long fragment was seen.
		do {
			oct = decodeUnalignedOneOctetBitField(8);

			// Single-byte length form, 0..127 bytes.
			if (0 == (oct & 0x80)) {
				fragmentLength = oct;

				if (fragmentLength > (this.maxPduLength - this.bytesRead)) {
					throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead, this.context.valuePath);
				}
				if (firstTime) {
					fragmentBuffer = new byte[fragmentLength];
					result = 0x1;
				}

				fragmentBuffer = decodeUnalignedOctetString(fragmentLength);

				stream.write(fragmentBuffer, 0, fragmentLength);
				return result;
			} else if (0 == (oct & 0x40)) {
				oct2 = decodeUnalignedOneOctetBitField(8);
				fragmentLength = ((oct & 0x3F) << 8) | (oct2 & 0xff);

				if (fragmentLength > (this.maxPduLength - this.bytesRead)) {
					throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead, this.context.valuePath);
				}
				if (firstTime) {
					fragmentBuffer = new byte[fragmentLength];
					result = 0x2;
				}

				fragmentBuffer = decodeUnalignedOctetString(fragmentLength);

				stream.write(fragmentBuffer, 0, fragmentLength);
				return result;
			} else {
				// long fragment
				fragmentLength = (oct & 0x3f) << 14;

				if (fragmentLength > (this.maxPduLength - this.bytesRead)) {
					throw new InvalidStructureException("the read length exceed the pdu length", this.bytesRead, this.context.valuePath);
				}
				if (firstTime) {
					fragmentBuffer = new byte[fragmentLength];
					firstTime = false;
				}

				fragmentBuffer = decodeUnalignedOctetString(fragmentLength);

				stream.write(fragmentBuffer, 0, fragmentLength);
			}
		} while (true);
	}

	/**
	 * Decode an Integer with no value constraint, given by an unaligned octet
	 * string.
	 * 
	 * @return a array of byte corresponding to no constrained integer
	 */
	public byte[] decodeUnalignedUnconstraintWholeHugeNumber() throws IOException, Asn1ValueException {

		final byte[] numberBytes = defragmentUnalignedOctetString();
		// An unconstrained integer needs at least one content octet.
		if (numberBytes.length == 0) {
			throw new InvalidValueException("the UPER length value is not valid", this.bytesRead, this.context.valuePath);
		}

		return numberBytes;
	}

	/**
	 * Decode an Integer with some value constraint, given by an unaligned octet
	 * string.
	 * 
	 * @return a array of byte corresponding to semi constrained integer
	 */
	public byte[] decodeUnalignedSemiConstraintWholeHugeNumber() throws Exception {

		final byte[] numberBytes = defragmentUnalignedOctetString();
		if (numberBytes.length == 0) {
			throw new InvalidValueException("the UPER length value is not valid", this.bytesRead, this.context.valuePath);
		}
		// The content is an unsigned value; the leading zero stops a set top bit from being read
		// as negative in two's complement.
		if (numberBytes[0] < 0) {
			// prepend a zero byte so the value stays positive
			final byte[] tmpBytes = new byte[numberBytes.length + 1];
			tmpBytes[0] = 0;
			System.arraycopy(numberBytes, 0, tmpBytes, 1, numberBytes.length);
			return tmpBytes;
		}
		return numberBytes;
	}

}
