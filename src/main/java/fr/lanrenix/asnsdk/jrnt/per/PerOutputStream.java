/*
 * Stores written bytes in an array whose size is fixed at construction, counting them in
 * bytesCount; a write that would go past that size throws IOException instead of growing the
 * array.
 */
package fr.lanrenix.asnsdk.jrnt.per;

import java.io.IOException;
import java.io.OutputStream;

public class PerOutputStream extends OutputStream {

	protected byte[] buffer;
	protected int bytesCount;

	public PerOutputStream(final int size) {
		this.buffer = new byte[size];
		this.bytesCount = 0;
	}

	@Override
	public void write(final int b) throws IOException {

		// check overflow
		if (this.bytesCount == this.buffer.length) {
			throw new IOException("Output stream size exceeded");
		}

		this.buffer[this.bytesCount++] = (byte) b;
	}

	@Override
	public void write(final byte[] value, final int offset, final int count) throws IOException {

		// check overflow
		if ((this.bytesCount + count) > this.buffer.length) {
			// The whole block is rejected before any copy, so a failed write leaves the stored
			// bytes and bytesCount unchanged.
			throw new IOException("Output stream size exceeded");
		}

		System.arraycopy(value, offset, this.buffer, this.bytesCount, count);
		this.bytesCount += count;
	}
}
