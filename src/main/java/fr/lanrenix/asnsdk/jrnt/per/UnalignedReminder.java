/*
 * Accumulates bits left-justified in a 32-bit int, so values of any bit width can be appended and
 * whole octets taken off the top.
 */
package fr.lanrenix.asnsdk.jrnt.per;

public class UnalignedReminder {

	protected int content;
	protected short bitCount;
	
	public UnalignedReminder() {
		content = 0;
		bitCount = 0;
	}
	
	public UnalignedReminder(UnalignedReminder reminder) {
		content = reminder.content;
		bitCount = reminder.bitCount;
	}
	
	/**
	 * Keeps the top numBits bits of contentByte and places them directly after the bitCount bits
	 * already held.
	 */
	public void addByte(byte contentByte, int numBits) {
		content |= ((contentByte&0xff)&(0xffffffff<<(8-numBits)))<<(24-bitCount);
		bitCount += numBits;
	}
	
	public byte getByte() {
		byte result = (byte)(content>>24);
		content = content<<8;
		bitCount -= 8;
		return result;
	}
}
