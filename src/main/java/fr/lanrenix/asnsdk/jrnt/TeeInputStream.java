/*
 * Input stream that mirrors every byte it reads from the main stream into a copy stream. Skip,
 * mark, reset and available are answered by the main stream alone.
 */
package fr.lanrenix.asnsdk.jrnt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {

	private final InputStream main;
	private final OutputStream copy;

	public TeeInputStream(final InputStream main, final OutputStream copy) {
		this.main = main;
		this.copy = copy;
	}

	public int read() throws IOException {
		final int b = main.read();
		// A negative result means end of stream, so nothing is copied.
		if (b >= 0) {
			copy.write(b);
		}
		return b;
	}

	public int read(final byte[] b) throws IOException {
		final int count = main.read(b, 0, b.length);
		// Only the count actually read is copied; end of stream (-1) or an empty read copies
		// nothing.
		if (count > 0) {
			copy.write(b, 0, count);
		}
		return count;
	}

	public int read(final byte[] b, final int off, final int len) throws IOException {
		final int count = main.read(b, off, len);
		if (count > 0) {
			copy.write(b, off, count);
		}
		return count;
	}

	public long skip(long n) throws IOException {
		return main.skip(n);
	}

	public int available() throws IOException {
		return main.available();
	}

	/**
	 * Closes only main; the copy stream stays open, and flush below is how buffered copy bytes are
	 * pushed out.
	 */
	public void close() throws IOException {
		main.close();
	}

	public void mark(int readlimit) {
		main.mark(readlimit);
	}

	public void reset() throws IOException {
		main.reset();
	}

	public boolean markSupported() {
		return main.markSupported();
	}

	public void flush() throws IOException {
		copy.flush();
	}
}
