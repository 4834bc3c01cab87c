package fr.lanrenix.asnsdk.japi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

/**
*A collection of static methods useful for manipulating BER encodings of large data structures.
*/

public class BerLargeToolkit
{
	/**
	*Extracts the BER encoding of a designated value.
	*
	*@param context an execution context containing abstract syntax information
	*@param encoded a buffer containing the encoding, positioned at the first byte of the tag
	*@param tags the series of tags to reach the value
	*@param skipOccurs passed on to the runtime lookup of the value
	*@return the BER encoding of the designated value
	*@throws Asn1ValueException if the value of the data structure is invalid
	*/
	public static ByteBuffer getValue(Context context, ByteBuffer encoded, BerTagOcc[] tags, boolean skipOccurs) throws Asn1ValueException
	{
		// A slice is handed to the runtime, so its parsing does not move the caller's buffer
		// position.
		fr.lanrenix.asnsdk.jrnt.ber.BerLargeToolkit btk = new fr.lanrenix.asnsdk.jrnt.ber.BerLargeToolkit(context, encoded.slice());
		return btk.getValue(tags, skipOccurs);
	}


	/**
	*Extracts the BER encoding of a designated value.
	*
	*@param context an execution context containing abstract syntax information
	*@param encoded a buffer containing the encoding, positioned at the first byte of the tag
	*@param tags the series of tags to reach the value
	*@return the BER encoding of the designated value as byte buffers
	*@throws Asn1ValueException if the encoded value is invalid
	*/
	public static ByteBuffer[] extractValue(Context context, ByteBuffer encoded, BerTagOcc[] tags) throws Asn1ValueException
	{
		fr.lanrenix.asnsdk.jrnt.ber.BerLargeToolkit btk = new fr.lanrenix.asnsdk.jrnt.ber.BerLargeToolkit(context, encoded.slice());
		// The original buffer is also passed, so the returned buffers can refer to it and not only
		// to the slice.
		return btk.extractValue(tags, encoded);
	}


	/**
	*Copies the BER encoding of a designated value up to but excluding the value part of the encoding.
	*
	*@param context an execution context containing abstract syntax information
	*@param encoded a buffer containing the encoding, positioned at the first byte of the tag
	*@param tags the series of tags to reach the value
	*@param output the stream where the encoded part is stored
	*@return the buffer positioned after the copied part, or null if nothing was extracted
	*@throws Asn1ValueException if the encoded value is invalid
	*@throws IOException if the output stream is not available
	*/
	public static ByteBuffer copyBeforeValue(Context context, ByteBuffer encoded, BerTagOcc[] tags, OutputStream output) throws Asn1ValueException, IOException
	{
		fr.lanrenix.asnsdk.jrnt.ber.BerLargeToolkit btk = new fr.lanrenix.asnsdk.jrnt.ber.BerLargeToolkit(context, encoded.slice());
		ByteBuffer[] buffer = btk.extractValue(tags, encoded);
		// Null is returned when the designated value cannot be reached.
		if (buffer == null)
			return null;
		int old = buffer[1].limit();
		// Limits the write to the bytes before the value part; the old limit is put back
		// afterwards, and the write leaves the buffer positioned after the copied part.
		buffer[1].limit(btk.separateLen);
		WritableByteChannel out = Channels.newChannel(output);
		out.write(buffer[1]);
		buffer[1].limit(old);
		return buffer[1];
	}


	/**
	 * Creates an InputStream from a ByteBuffer.
	 * Once the stream has been created, changing the position of the buffer will affect the stream.
	 */
	public static InputStream newInputStream(final ByteBuffer buf)
	{
		// The stream reads the buffer directly, with no copy, so it consumes the buffer's
		// position.
		return new InputStream()
		{
			public int available()
			{
				return buf.remaining();
			}

			public int read()
			{
				if (!buf.hasRemaining())
				{
					return -1;
				}
				// Masking with 0xFF gives 0 to 255, keeping -1 for end of stream.
				return buf.get() & 0xFF;
			}

			public int read(byte[] bytes, int off, int len)
			{
				// A zero-length request returns 0 even at the end of the buffer, as InputStream
				// requires.
				if (len == 0)
				{
					return 0;
				}
				int toRead = buf.remaining();
				if (toRead == 0)
				{
					return -1;
				}
				if (toRead > len)
				{
					toRead = len;
				}
				buf.get(bytes, off, toRead);
				return toRead;
			}

			public long skip(long n)
			{
				// At most the remaining bytes are skipped; the cast is done only once n is smaller
				// than an int value that fits.
				int toSkip = buf.remaining();
				if (toSkip > n)
				{
					toSkip = (int)n;
				}
				buf.position(buf.position() + toSkip);
				return toSkip;
			}
		};
	}
}
