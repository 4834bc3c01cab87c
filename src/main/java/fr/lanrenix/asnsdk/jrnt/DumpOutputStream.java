package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Output stream which writes a hexadecimal or binary dump of the written bytes
 * 
 */
public class DumpOutputStream extends OutputStream {
	/**
	 * the writer given to put readed information
	 */
	private final Writer writer;

	/**
	 * if true then print in hex else in bin
	 */
	private final boolean isHexa;

	/**
	 * if true then print the charactere too
	 */
	private final boolean withAscii;

	/**
	 * used to read the binary information in packet before display it
	 */
	private final byte[] inputBuffer;

	/**
	 * used to store the index of the buffer
	 */
	private int inputCount;

	/**
	 * used to display the inputBuffer on the charactere output
	 */
	private final char[] outputLine;

	/**
	 * width of the dump area, where the ascii comment opener starts
	 */
	private static final int ASCII_START_OFFSET = 72;

	/**
	 * offset of the first ascii character, after the comment opener
	 */
	private static final int ASCII_DUMP_OFFSET = 72 + 4;

	/**
	 * used to convert the binary data into printable data
	 */
	private static final char[] hexa = new char[] {
		'0',
		'1',
		'2',
		'3',
		'4',
		'5',
		'6',
		'7',
		'8',
		'9',
		'A',
		'B',
		'C',
		'D',
		'E',
		'F' };

	/**
	 * create an input binary dump which print the data on the Writer
	 * 
	 * @param writer
	 *            the writer to use to print the data
	 * @param isHexa
	 *            true to print in hex, false to print in bin
	 * @param withAscii
	 *            true to print the charactere too
	 */
	public DumpOutputStream(final Writer writer, final boolean isHexa, final boolean withAscii) {
		this.writer = writer;
		this.isHexa = isHexa;
		this.withAscii = withAscii;

		// Each dumped line holds 32 bytes in hex mode (8 groups of 8 digits plus a space each, 72
		// chars) or 8 bytes in binary mode (8 groups of 8 bits plus a space, 72 chars), so the
		// dump area always fits ASCII_START_OFFSET.
		final int inputBufferCapacity = isHexa ? 32 : 8;

		inputBuffer = new byte[inputBufferCapacity];
		inputCount = 0;

		if (withAscii) {
			// 72 dump columns, 4 for the comment opener, one char per byte, 3 for the closer:
			// 72+4+32+3 = 111 for hex, which is 79 + capacity.
			outputLine = new char[79 + inputBufferCapacity];
			// The opener never changes, so it is written once here and dumpLine only fills the
			// other columns.
			outputLine[ASCII_START_OFFSET] = '<';
			outputLine[ASCII_START_OFFSET + 1] = '!';
			outputLine[ASCII_START_OFFSET + 2] = '-';
			outputLine[ASCII_START_OFFSET + 3] = '-';
		} else {
			outputLine = new char[ASCII_START_OFFSET];
		}
	}

	/**
	 * Write the buffered bytes as one line in bin/hex mode, followed by the ascii comment if requested
	 */
	private void dumpLine() throws IOException {
		int leftIndex = 0;
		int rightIndex = ASCII_DUMP_OFFSET;
		int i, j;
		byte b;
		boolean wasDash = false;// true if a dash was printed, so the next may
								// not be a dash.

		if (isHexa) {
			for (i = 0; i < inputCount; i++) {
				b = inputBuffer[i];
				// The mask keeps the high nibble positive even when the signed byte is negative,
				// e.g. 0xF3 gives 'F' then '3'.
				outputLine[leftIndex++] = hexa[(b >> 4) & 15];
				outputLine[leftIndex++] = hexa[b & 15];
				// A space after every fourth byte groups the hex digits in blocks of eight.
				if ((i & 3) == 3) {
					outputLine[leftIndex++] = ' ';
				}
				if (withAscii) {
					// A second dash in a row is shown as a dot so the ascii part never holds "--"
					// inside the comment.
					if (wasDash && b == 0x2D) {
						b = 0x2E;
					}
					wasDash = false;
					// Bytes are signed, so values 0x80 to 0xFF are negative and also fall under
					// the below 0x20 test and become dots.
					if (b < 0x20 || b > 0x7e) {
						b = 0x2E;
					} else if (b == 0x2D) {
						wasDash = true;
					}
					outputLine[rightIndex++] = (char) b;
				}
			}
		} else {
			for (i = 0; i < inputCount; i++) {
				b = inputBuffer[i];
				for (j = 7; j >= 0; j--) {
					// Bits are filled from the right, so the most significant bit ends up first;
					// only the low bit is read, so the sign shift does not matter.
					outputLine[leftIndex + j] = hexa[b & 1];
					b >>>= 1;
				}
				leftIndex += 8;
				outputLine[leftIndex++] = ' ';
				if (withAscii) {
					b = inputBuffer[i];
					if (wasDash && b == 0x2D) {
						b = 0x2E;
					}
					wasDash = false;
					if (b < 0x20 || b > 0x7e) {
						b = 0x2E;
					} else if (b == 0x2D) {
						wasDash = true;
					}
					outputLine[rightIndex++] = (char) b;
				}
			}
		}

		if (withAscii) {
			// A short last line is padded so the ascii comment stays aligned at column 72.
			while (leftIndex < ASCII_START_OFFSET) {
				outputLine[leftIndex++] = ' ';
			}
			// A last dash is shown as a dot too, so the closer never makes "--->".
			if (wasDash) {
				outputLine[rightIndex - 1] = '.';
			}
			outputLine[rightIndex++] = '-';
			outputLine[rightIndex++] = '-';
			outputLine[rightIndex++] = '>';
		} else {
			// Without ascii the trailing group space is dropped on a full line; a partial line
			// keeps it.
			if (leftIndex < ASCII_START_OFFSET) {
				rightIndex = leftIndex;
			} else {
				rightIndex = leftIndex - 1;
			}
		}
		// The buffer is marked empty before writing so bytes are counted from zero on the next
		// line.
		inputCount = 0;

		writer.write(outputLine, 0, rightIndex);
		writer.write(ConfigurationManager.getEndOfLine());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(final int b) throws IOException {
		// Full buffers are dumped right after filling, so this only guards a buffer left full by
		// an earlier failed write.
		if (inputCount >= inputBuffer.length) {
			dumpLine();
		}
		inputBuffer[inputCount++] = (byte) b;

		if (inputCount >= inputBuffer.length) {
			dumpLine();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(final byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.io.OutputStream#write(byte[],int,int)
	 */
	@Override
	public void write(final byte[] b, int off, int len) throws IOException {
		int l;
		// Copies as much as fits in the current line each turn and dumps each full line; a zero
		// length writes nothing.
		while (len > 0) {
			l = inputBuffer.length - inputCount;
			if (len > l) {
				l = inputBuffer.length - inputCount;
			} else {
				l = len;
			}
			System.arraycopy(b, off, inputBuffer, inputCount, l);
			len -= l;
			off += l;
			inputCount += l;
			if (inputCount >= inputBuffer.length) {
				dumpLine();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		// Only a partial line is dumped here, so flushing an empty buffer prints no blank line.
		if (inputCount > 0) {
			dumpLine();
		}
		writer.flush();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// The remaining partial line is written before the writer is closed.
		flush();
		writer.close();
	}
}
