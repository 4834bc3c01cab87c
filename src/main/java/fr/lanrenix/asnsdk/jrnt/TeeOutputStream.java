/*
 * Output stream that writes every byte to the main stream and then to a copy stream; flush reaches
 * both streams, while close reaches only main.
 */
package fr.lanrenix.asnsdk.jrnt;

import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream extends OutputStream {

	private final OutputStream main;
	private final OutputStream copy;

	public TeeOutputStream(final OutputStream main, final OutputStream copy) {
		this.main = main;
		this.copy = copy;
	}

	public void write(int b) throws IOException {
		// If main throws, the copy never receives these bytes.
		main.write(b);
		copy.write(b);
	}

	public void write(final byte[] b) throws IOException {
		main.write(b);
		copy.write(b);
	}

	public void write(final byte[] b, final int off, final int len) throws IOException {
		main.write(b, off, len);
		copy.write(b, off, len);
	}

	public void flush() throws IOException {
		main.flush();
		copy.flush();
	}

	public void close() throws IOException {
		main.close();
	}
}
