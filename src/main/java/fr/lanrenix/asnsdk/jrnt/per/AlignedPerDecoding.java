package fr.lanrenix.asnsdk.jrnt.per;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extension of the class PerDecoding providing methods to<br>
 * decode the basic constructions used in aligned PER.
 * <br>
 * 
 * Documentation style:
 * <ul>
 *    <li>the documentation is in the style javadoc for readability of the java source code.</li>
 *    <li>the documentation of the methods are generally made of three paragraphs:
 *        <ul>
 *          <li>a description of the PER GRV references used by the method</li>
 *          <li>a description of the algorithm in term of PER.</li>
 *          <li>a description of the algorithm using the specifics of the underlying SDK.</li>
 *        </ul>
 *    </li>
 * </ul>
 */
public class AlignedPerDecoding extends PerDecoding {
	/**
	 * Constructor for decoding.
	 * @param context refer to the same object as in the generated tree.
	 * @see fr.lanrenix.asnsdk.japi.Context
	 * @param inStream input stream
	 * @param maxPduLength maximum pdu length
	 */
	public AlignedPerDecoding(Context context, InputStream inStream, int maxPduLength, int bytesReadPDU) {
		super(context, inStream, maxPduLength, bytesReadPDU);
	}
	

	/**
	 * Performs the decoding of a normally small length.
	 * @return the decoded length of the subsequent sequence data.
	 * @throws java.io.IOException if a I/O error occurs.
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 10.9
	 */
	public int decodeAlignedNormallySmallLength() throws Asn1ValueException, IOException{
		// A 0 bit selects the short form: 6 bits holding the length minus one, so 1..64. Example:
		// 0 000101 gives 6. A 1 bit falls back to a general length.
		if (!decodeBoolean()){
			return decodeUnalignedOneOctetBitField(6) + 1;
		} else return decodeAlignedSingleFragmentSemiCstWholeLength();
	}
	
	/**
	 * Performs the decoding of a length ranging form 0 to 65535.
	 * @return the decoded length of the subsequent data.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV:  10.9.3.4
	 */
	public int decodeAlignedSingleFragmentSemiCstWholeLength()  throws IOException, Asn1ValueException {
		int oct1;
		// force byte alignment		
		this.usedBitCount = 8;
		this.readOneByte();
		oct1= this.lastReadByte;
		// Length octets: 0xxxxxxx gives 0..127. 10xxxxxx xxxxxxxx gives 0..16383, so 0x81 0x00 is
		// 256. 11xxxxxx gives a multiple of 16384, so 0xc2 is 32768; callers treat this as a
		// fragment with more length octets to follow.
		if (0==(oct1 & 0x80)) return(oct1 & 0x7f);
		if (0==(oct1 & 0x40)){
			int oct2;
			this.readOneByte();
			oct2= this.lastReadByte;
			return ((oct1 & 0x3F) << 8) | (oct2 & 0xFF);
		}
		else return((oct1 & 0x3F) << 14);
	}
	
	
	/**
	 * Performs the decoding of a normally small integer.
	 * @return the decoded value of the subsequent sequence data, without sign.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 10.8
	 */
	public long decodeAlignedNormallySmallInteger() throws Asn1ValueException, IOException {
		// A 0 bit means the value fits in 6 bits, 0..63; otherwise it is length-prefixed.
		if (!decodeBoolean()){
			return decodeUnalignedOneOctetBitField(6);
		} else return decodeAlignedSemiConstraintWholeNumber();
	}
	
	/**
	 * Performs the decoding of a semi-constraint whole number if the 
	 * resulting contents octets represents a number ranging from 0 to the capacity of java long type (8 bytes). 
	 * @return the decoded value of the subsequent sequence data.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 10.6
	 */
	public long decodeAlignedSemiConstraintWholeNumber() throws IOException, Asn1ValueException {
		int lg = decodeAlignedSingleFragmentSemiCstWholeLength();
		// The contents must hold 1 to 8 octets and must fit in what is left of the PDU before any
		// of them is read.
		if (lg == 0) throw new InvalidValueException("the PER length value is not valid", bytesRead, context.valuePath);
		if (lg > 8) throw new LimitationException("the capacity of the Java long type is exceeded", bytesRead, context.valuePath);
		if (lg > this.maxPduLength - this.bytesRead)
			throw new InvalidStructureException("the read length exceed the pdu length", bytesRead, context.valuePath);
		long result = 0;
		// Big-endian and unsigned; eight octets fill the whole long, sign bit included.
		for (int i=0; i<lg; i++){
			this.readOneByte();
			result = (result << 8) | (this.lastReadByte & 0xFF);
		}
		return result;
	}

	
	/**
	 * Performs the decoding of a semi-constraint whole number. 
	 * @return the decoded value of the subsequent sequence data.
	 * @throws Exception if the specified stream does not contain valid PER data. 
	 * referenced GRV: 10.6
	 */
	public byte[] decodeAlignedSemiConstraintWholeHugeNumber() throws Exception {
		byte[] buffer = defragmentAlignedOctetString();
		if (buffer.length == 0) throw new InvalidValueException("the PER length value is not valid", bytesRead, context.valuePath);
		byte[] result;
		// If the leading octet has its high bit set, a zero octet is put in front so the array
		// reads as a non-negative two's-complement number. Example: {0x80} becomes {0x00, 0x80},
		// which is 128 rather than -128.
		if (buffer[0] < 0){
			result = new byte[buffer.length + 1];
			result[0] = 0;
			System.arraycopy(buffer, 0, result, 1, buffer.length);
		}
		else result = buffer;
		return result;
	}


	/**
	 * Performs the decoding of a unconstraint whole number.
	 * @return the decoded value of the subsequent sequence data.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 */
	public long decodeAlignedUnconstraintWholeNumber() throws IOException, Asn1ValueException {
		int lg = decodeAlignedSingleFragmentSemiCstWholeLength();
		if (lg > 8) throw new LimitationException("the capacity of the Java long type is exceeded", bytesRead, context.valuePath);
		if (lg == 0) throw new InvalidValueException("the PER length value is not valid", bytesRead, context.valuePath);
		if (lg> (this.maxPduLength - this.bytesRead))
			throw new InvalidStructureException("the read length exceed the pdu length", bytesRead, context.valuePath);
		long result = 0;
		this.readOneByte();
		// keep sign
		result = this.lastReadByte;
		// The high bit of the first octet is spread over the upper bits to give two's complement.
		// Example: 0xff 0x7f decodes to -129.
		if ((result & 0x80) != 0){
			result |= 0xFFFFFFFFFFFFFF00L;
		}
		for (int i=1; i<lg; i++){
			this.readOneByte();
			result = (result << 8) | (this.lastReadByte & 0xFF);
		}
		return result;
	}
	

	/**
	 * Performs the decoding of a unconstraint whole number.
	 * @return the decoded bytes of the subsequent sequence data.
	 * referenced GRV: 11.3
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 */
	public byte[] decodeAlignedUnconstraintWholeHugeNumber() throws IOException, Asn1ValueException {
		byte[] result = defragmentAlignedOctetString();
		// The octets are returned as sent, already signed two's complement, with no zero prefix.
		if (result.length == 0) throw new InvalidValueException("the PER length value is not valid", bytesRead, context.valuePath);
		return result;
	}
	
	
	/**
	 * Performs the decoding of a INTEGER or ENUMERATED type if
	 * the domain of concretization is [min, min + 65535].
	 * Note: This number, in an unaligned variant of PER, could be put
	 * on k bits without octet alignment.
	 * @param lengthSize the amount of bits in a bit field representing the number of octets
	 *                   minus 1 for the contents octets. 
	 * @return the decoded value of the subsequent sequence data, without sign. 
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 12.2.4.
	 */
	public long decodeAlignedNOctetsNumber(int lengthSize) throws Asn1ValueException, IOException {
		// The octet count is an unaligned bit field of lengthSize bits, plus one; the contents
		// then start on the next octet boundary. Example: lengthSize 2 with bits 01 means 2
		// octets.
		int lg = decodeUnalignedOneOctetBitField(lengthSize) + 1;
		this.usedBitCount = 8;
		if (lg > 8) throw new LimitationException("the capacity of the Java long type is exceeded", bytesRead, context.valuePath);
		if (lg == 0) throw new InvalidValueException("the PER length value is not valid", bytesRead, context.valuePath);
		if (lg > maxPduLength - bytesRead)
			throw new InvalidStructureException("the read length exceed the pdu length", bytesRead, context.valuePath);
		long result = 0;
		for (int i=0; i<lg; i++){
			this.readOneByte();
			result = (result << 8) | (this.lastReadByte & 0xFF);
		}
		return result;
	}
	
	
	/**
	 * Performs the decoding of a INTEGER or ENUMERATED type if
	 * the domain of concretization is [min, min + max * 256].
	 * Note: This number, in an unaligned variant of PER, could be put
	 * on k bits without octet alignment.
	 * @param lengthSize the amount of bits in a bit field representing the number of octets
	 *                   minus 1 for the contents octets.
	 * @return the decoded value of the subsequent sequence data, without sign. 
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 12.2.4.
	 */
	public byte[] decodeAlignedOneOctetBitsHugeNumber(int lengthSize) throws Asn1ValueException, IOException {
		int lg = decodeUnalignedOneOctetBitField(lengthSize) + 1;
		this.usedBitCount = 8;
		// Uses the same bit-field length as decodeAlignedNOctetsNumber, but keeps the value as
		// bytes, so it may run longer than eight octets.
		return decodeAlignedUnsignedHugeNumber(lg);
	}
	
	/**
	 * Performs the decoding of a INTEGER or ENUMERATED type if
	 * the domain of concretization is [min, min + max * 256].
	 * @return the decoded value of the subsequent sequence data, without sign.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 12.2.4.
	 */
	public byte[] decodeAlignedOneOctetHugeNumber() throws Asn1ValueException, IOException {
		// The octet count is one aligned octet; decodeAlignedUnsignedHugeNumber rejects a count of
		// zero.
		return decodeAlignedUnsignedHugeNumber(decodeAlignedOneOctetNumber());
	}
	
	/**
	 * Performs the decoding of a INTEGER or ENUMERATED type if
	 * the domain of concretization is [min, min + max * 65536].
	 * @return the decoded value of the subsequent sequence data, without sign.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 12.2.4.
	 */
	public byte[] decodeAlignedTwoOctetsHugeNumber() throws Asn1ValueException, IOException {
		return decodeAlignedUnsignedHugeNumber(decodeAlignedTwoOctetsNumber());
	}
	

	/**
	 * Performs the decoding of a INTEGER or ENUMERATED type if
	 * the domain of concretization is [min, min + 255].
	 * @return the decoded value of the subsequent sequence data, without sign.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 12.2.4.
	 */
	public int decodeAlignedOneOctetNumber() throws Asn1ValueException, IOException {
		this.usedBitCount = 8;
		this.readOneByte();
		return this.lastReadByte;
	}


	/**
	 * Performs the decoding of a INTEGER or ENUMERATED type if
	 * the domain of concretization is [min, min + 65535].
	 * @return the decoded value of the subsequent sequence data, without sign.
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 12.2.4.
	 */
	public int decodeAlignedTwoOctetsNumber() throws Asn1ValueException, IOException {
		this.usedBitCount = 8;
		// Both octets must fit in the PDU before reading. Example: 0x01 0x00 gives 256.
		if (2> this.maxPduLength - this.bytesRead)
			throw new InvalidStructureException("the read length exceed the pdu length", bytesRead, context.valuePath);
		this.readOneByte();
		int oct1 = this.lastReadByte;
		this.readOneByte();
		return ((0xff & oct1) << 8) | (0xff & this.lastReadByte);
	}


	/**
	 * decodage of the contents of an open type, fragment by fragment.
	 * @param stream the stream where data for the open type will be written
	 * @return 1 if the value was a single fragment with a one octet length,
	 *         2 if it was a single fragment with a two octets length,
	 *         0 if it was made of several fragments
	 * @throws java.io.IOException if a I/O error occurs. 
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * referenced GRV: 10.2
	 */
	public short decodeAlignedOpenType(PerInputStream stream) throws Asn1ValueException, IOException {
		byte[] fragment = null;
		int fragLen;
		int oct;
		short lengthForm;
		this.usedBitCount = 8;
		short result = 0;
		boolean firstTime = true;
		// Each 11xxxxxx length octet announces a fragment that is a multiple of 16K, copied
		// straight to the stream. A short-form length ends the loop, and its fragment, possibly
		// empty, is always written last.
		while(true){
			this.readOneByte();
			oct = lastReadByte;
			if (0==(oct & 0x80)){
				fragLen= oct;
				lengthForm = 1;
				break;
			}
			if (0==(oct & 0x40)){
				int oct2;
				this.readOneByte();
				oct2= this.lastReadByte;
				fragLen= ((oct & 0x3F) << 8) | (oct2 & 0xFF);
				lengthForm = 2;
				break;
			}
			// fragment of 16K length:
			fragLen = (oct & 0x3F) << 14;
			if (fragLen > this.maxPduLength - this.bytesRead)
				throw new InvalidStructureException("the read length exceed the pdu length", bytesRead, context.valuePath);
			// The buffer is reused across fragments and grown only when it is too small.
			if (fragment == null || fragment.length < fragLen){
				fragment = new byte[fragLen];
			}
			firstTime = false;
			// Bulk reads go straight to inStream, so bytesRead is advanced here by hand.
			int reads = this.inStream.readNBytes(fragment, 0, fragLen);
			if (reads < fragLen) throw new InconsistentStructureException("Unexpected end of stream reached when decoding", bytesRead, context.valuePath);
			this.bytesRead = this.bytesRead + fragLen;
			stream.write(fragment, 0, fragLen);
		}
		if (fragLen > this.maxPduLength - this.bytesRead)
			throw new InvalidStructureException("the read length exceed the pdu length", bytesRead, context.valuePath);
		// The length form is reported only for a single-fragment value; any earlier 16K fragment
		// leaves the result at 0.
		if (firstTime){
			result = lengthForm;
		}
		if (fragment == null || fragment.length < fragLen){
			fragment = new byte[fragLen];
		}
		int reads = this.inStream.readNBytes(fragment, 0, fragLen);
		if (reads < fragLen) throw new InconsistentStructureException("Unexpected end of stream reached when decoding", bytesRead, context.valuePath);
		this.bytesRead = this.bytesRead + fragLen;
		stream.write(fragment, 0, fragLen);
		return result;
	}
	
	/**
	 * defragment an octet string made of one or several fragments.
	 * @return the buffer resulting of the defragmentation.
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 * @throws java.io.IOException if a I/O error occurs. 
	 */
	public byte[] defragmentAlignedOctetString() throws Asn1ValueException, IOException {
		byte[] result = null;
		int lengthToRead = this.decodeAlignedSingleFragmentSemiCstWholeLength();
		// A length of 16384 or more means a fragment with more length octets to follow. The last
		// fragment, shorter than 16384 and possibly empty, ends the loop. Example: 0xc1 then 0x05
		// yields 16384 + 5 = 16389 octets.
		if (lengthToRead >= 16384){
			byte[] fragment;
			int decodedLength = 0;
			while(true){
				fragment = this.decodeAlignedOctetString(lengthToRead);
				int save = decodedLength;
				decodedLength = decodedLength + lengthToRead;
				if (save == 0) result = fragment;
				else {
					// Each later fragment is appended by copying both parts into a new array of
					// the combined size.
					byte[] tmp = new byte[decodedLength];
					System.arraycopy(result, 0, tmp, 0, save);
					System.arraycopy(fragment, 0, tmp, save, lengthToRead);
					result = tmp;
				}
				if (lengthToRead < 16384) break;
				lengthToRead = this.decodeAlignedSingleFragmentSemiCstWholeLength();
			}
		}
		else result = this.decodeAlignedOctetString(lengthToRead);
		return result;
	}


	/**
	 * Reads an unsigned number of the given octet count, prefixed with a zero octet
	 * when its high bit is set.
	 * @param length number of octets to read.
	 * @return the buffer containing the decoded value.
	 * @throws java.io.IOException if a I/O error occurs.
	 * @throws Asn1ValueException If the specified stream does not contain valid PER data, or
	 *         if the resulting string type (String, UnrestrictedString...)
	 *         does not correspond to the alphabet defined in the ASN1 project.
	 */
	protected byte[] decodeAlignedUnsignedHugeNumber(int length) throws IOException, Asn1ValueException {
		if (length == 0) throw new InvalidValueException("the PER length value is not valid", bytesRead, context.valuePath);
		if (length > this.maxPduLength - this.bytesRead)
			throw new InvalidStructureException("the read length exceed the pdu length", bytesRead, context.valuePath);
		this.readOneByte();
		byte[] result;
		int hugeIndex = 0;
		// The first octet is read alone to decide whether a zero octet must go in front to keep
		// the value non-negative. Example: length 3 starting with 0x90 gives 00 90 xx xx.
		if ((this.lastReadByte & 0x80) != 0){
			result = new byte[length + 1];
			result[hugeIndex++] = 0;
		} else result = new byte[length];
		result[hugeIndex++] = (byte)this.lastReadByte;
		if (--length == 0) return result;
		// The remaining octets are read in bulk and added to bytesRead by hand.
		int reads = this.inStream.readNBytes(result, hugeIndex, length);
		if (reads < length) throw new InconsistentStructureException("Unexpected end of stream reached when decoding", bytesRead, context.valuePath);
		this.bytesRead = this.bytesRead + length;
		return result;
	}
	
	
}
