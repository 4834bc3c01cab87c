/*
 * Keeps bytes in a growable in-memory array that is filled through write and drained through read,
 * like a queue. bytesCount marks the end of written data and lastReadIndex the next byte to
 * return. Reads never pass bytesCount, so data must be written before it can be read, and bytes
 * already read stay in the array.
 */
package fr.lanrenix.asnsdk.jrnt.per;

import java.io.InputStream;

public class PerInputStream extends InputStream {

	protected static final int INITIAL_SIZE = 256;

	protected byte[] buffer = new byte[INITIAL_SIZE];
	public int bytesCount;
	protected int lastReadIndex = 0;

	public PerInputStream() {
		this.bytesCount = 0;
	}

	@Override
	public int read() {
		if (this.bytesCount == this.lastReadIndex) {
			return -1;
		}
		return this.buffer[this.lastReadIndex++] & 0xFF;
	}

	@Override
	public int read(final byte[] result, final int offset, final int count) {
		if (count == 0) {
			return 0;
		}
		if (this.bytesCount >= count + this.lastReadIndex) {
			System.arraycopy(this.buffer, this.lastReadIndex, result, offset, count);
			this.lastReadIndex += count;
			return count;
		}
		// fewer bytes available than requested: copy the remaining ones
		final int res = this.bytesCount - this.lastReadIndex;
		// No bytes remain, so -1 signals end of stream; when only some bytes remain, the lines
		// above return fewer bytes than requested.
		if (res == 0) {
			return -1;
		}
		System.arraycopy(this.buffer, this.lastReadIndex, result, offset, res);
		this.lastReadIndex += res;
		return res;

	}

	public void write(final int b) {
		if (this.bytesCount >= this.buffer.length) {
			resizeBuffer(1);
		}
		this.buffer[this.bytesCount++] = (byte) b;
	}

	public void write(final byte[] value, final int offset, final int count) {

		if ((this.bytesCount + count) > this.buffer.length) {
			resizeBuffer(count);
		}

		System.arraycopy(value, offset, this.buffer, this.bytesCount, count);
		this.bytesCount += count;
	}

	/**
	 * Grows the buffer to double its size, or more if needed to hold count
	 * more bytes.
	 * 
	 * @param count the count to write
	 */
	private void resizeBuffer(final int count) {
		final byte[] tmpBuffer;
		// With 250 of 256 bytes used, writing 10 gives 260 < 512, so the array doubles to 512;
		// writing 400 gives 650, so it grows to exactly 650.
		if ((this.bytesCount + count) < (this.buffer.length << 1)) {
			tmpBuffer = new byte[this.buffer.length << 1];
		} else {
			tmpBuffer = new byte[count + this.bytesCount];
		}

		System.arraycopy(this.buffer, 0, tmpBuffer, 0, this.bytesCount);

		this.buffer = tmpBuffer;
	}
}
