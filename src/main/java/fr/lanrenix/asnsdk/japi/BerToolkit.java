package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.jrnt.ber.BerDecoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A collection of static methods useful to produce or manipulate encodings with the BER rules.
 */
public class BerToolkit
{
	/**
	 * Used by encodeTag and decodeTagClass, a value for the class UNIVERSAL.
	 */
	public static final short CLASS_UNIVERSAL = 0;

	/**
	 * Used by encodeTag and decodeTagClass, a value for the class APPLICATION.
	 */
	public static final short CLASS_APPLICATION = 1;

	/**
	 * Used by encodeTag and decodeTagClass, a value for the class CONTEXTUAL.
	 */
	public static final short CLASS_CONTEXTUAL = 2;

	/**
	 * Used by encodeTag and decodeTagClass, a value for the class PRIVATE.
	 */
	public static final short CLASS_PRIVATE = 3;

	/**
	 * Used by decodeTagClass, a returned value indicating that the class of the tag could not be recognized.
	 */
	public static final short CLASS_UNKNOWN = 4;

	/**
	 * Transforms tag class, value and selected encoding into a BER tag.
	 * @param tagClass the class of the tag to encode; one of CLASS_UNIVERSAL, CLASS_APPLICATION, CLASS_CONTEXTUAL or CLASS_PRIVATE
	 * @param tagNumber the number of the tag
	 * @param isConstructed true if the encoding of the value is constructed, false if it is primitive
	 * @return a byte array containing an encoded tag
	 */
	public static byte[] encodeTag(short tagClass, int tagNumber, boolean isConstructed)
	{
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.encodeTag(tagClass, tagNumber, isConstructed);
	}


	/**
	 * Returns the class of the provided tag.
	 * @param tag the tag to decode
	 * @return a constant among CLASS_UNIVERSAL, CLASS_APPLICATION, CLASS_CONTEXTUAL, CLASS_PRIVATE or CLASS_UNKNOWN
	 */
	public static short decodeTagClass(byte[] tag)
	{
		// The class is the top two bits of the first byte, giving 0 to 3 in the same order as the
		// CLASS_ constants; for example 0xA1 yields 2 (CLASS_CONTEXTUAL). Only an empty tag yields
		// CLASS_UNKNOWN.
		if (tag.length != 0)
			return (short)((tag[0] >>> 6) & 0x3);
		else
			return CLASS_UNKNOWN;
	}


	/**
	 * Returns the number of the provided tag.
	 * @param tag the tag to decode
	 * @return the number of the provided tag
	 * @throws Asn1ValueException if the encoding of the tag number is invalid
	 */
	public static int decodeTagNumber(byte[] tag) throws Asn1ValueException
	{
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.decodeTagNumber(tag);
	}


	/**
	 * Returns true if the encoding of the value of the provided tag is constructed.
	 * An empty tag is reported as constructed.
	 * @param tag the tag to decode
	 * @return true for constructed encoding, false for primitive encoding
	 */
	public static boolean isConstructed(byte[] tag)
	{
		// Bit 0x20 of the first byte marks a constructed encoding, for example 0x30 is constructed
		// and 0x02 is primitive.
		if (tag.length != 0)
			return (tag[0] & 0x20) != 0;
		else
			return true;
	}


	/**
	 * Transforms the provided length into a BER length.
	 * @param length the length to encode
	 * @return a byte array containing an encoded length
	 */
	public static byte[] encodeLength(int length)
	{
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.encodeLength(length);
	}


	/**
	 * Returns the encoded length.
	 * @param length the length to decode
	 * @return the decoded length
	 * @throws Asn1ValueException if the encoded length is invalid
	 */
	public static int decodeLength(byte[] length) throws Asn1ValueException
	{
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.decodeLength(length);
	}


	/**
	 * Copies a complete BER encoding from an InputStream to an OutputStream.
	 * @param context an execution context containing abstract syntax information
	 * @param input a stream containing a BER encoding at its current offset
	 * @param output a stream where the encoded value is copied
	 * @return positive number or 0
	 * @throws Asn1ValueException if the input BER encoding is invalid
	 * @throws IOException if an error occurs on the input or the output
	 */
	public static int copyEncoding(Context context, InputStream input, OutputStream output) throws Asn1ValueException, IOException
	{
		// A new decoder is built on each call, limited by the global maximum PDU length.
		BerDecoding decoder = new BerDecoding(context, input, ConfigurationManager.getMaxPduLength());
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.copyEncoding(context, decoder, input, output);
	}


	/**
	 * Skips a complete BER encoding from an InputStream.
	 * @param context an execution context containing abstract syntax information
	 * @param input a stream containing a BER encoding at its current offset
	 * @return positive number or 0
	 * @throws Asn1ValueException if the input BER encoding is invalid
	 * @throws IOException if an error occurs on the input
	 */
	public static int skipEncoding(Context context, InputStream input) throws Asn1ValueException, IOException
	{
		// Same decoder setup as copyEncoding, but nothing is written.
		BerDecoding decoder = new BerDecoding(context, input, ConfigurationManager.getMaxPduLength());
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.skipEncoding(context, decoder, input);
	}


	/**
	 * Reads a BER tag from an InputStream.
	 * @param context an execution context containing abstract syntax information
	 * @param input a stream containing a BER encoding of a tag and possibly more at its current offset
	 * @return the read tag
	 * @throws Asn1ValueException if the input BER encoding is invalid
	 * @throws IOException if an error occurs on the input
	 */
	public static byte[] readTag(Context context, InputStream input) throws Asn1ValueException, IOException
	{
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.readTag(context, input);
	}


	/**
	 * Writes a BER tag to an OutputStream.
	 * @param context an execution context containing abstract syntax information
	 * @param output a stream where the tag is to be written
	 * @param tag a BER tag
	 * @throws IOException if the output stream is not available
	 * @throws NullPointerException if the tag is null
	 */
	public static void writeTag(Context context, OutputStream output, byte[] tag) throws IOException
	{
		// The bytes are written as they are, with no check that they form a valid tag.
		output.write(tag, 0, tag.length);
	}


	/**
	 * Reads a BER length from an InputStream.
	 * @param context an execution context containing abstract syntax information
	 * @param input a stream containing a BER encoding of a length and possibly more at its current offset
	 * @return the read length
	 * @throws Asn1ValueException if the input BER encoding is invalid
	 * @throws IOException if an error occurs on the input
	 */
	public static byte[] readLength(Context context, InputStream input) throws Asn1ValueException, IOException
	{
		return fr.lanrenix.asnsdk.jrnt.ber.BerToolkit.readLength(context, input);
	}


	/**
	 * Writes a BER length to an OutputStream.
	 * @param context an execution context containing abstract syntax information
	 * @param output a stream where the length is to be written
	 * @param length a BER length
	 * @throws IOException if the output stream is not available
	 * @throws NullPointerException if the length is null
	 */
	public static void writeLength(Context context, OutputStream output, byte[] length) throws IOException
	{
		// The bytes are written as they are, with no check that they form a valid length.
		output.write(length, 0, length.length);
	}
}
