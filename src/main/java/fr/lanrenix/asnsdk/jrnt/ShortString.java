/*
 * View over a run of shorts in a backing array, starting at offset and spanning count elements;
 * substring makes narrower views that share the same array.
 */
package fr.lanrenix.asnsdk.jrnt;

public class ShortString {
	protected short[] value;
	protected int offset;
	protected int count;

	public ShortString() {
		value = new short[0];
	}

	ShortString(int offset, int count, short[] value) {
		this.value = value;
		this.offset = offset;
		this.count = count;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/**
	 * Indexes are relative to this view. With offset 2 and count 5, substring(1, 3) gives offset 3
	 * and count 2 on the same array. The full range 0..count returns this.
	 */
	public ShortString substring(int beginIndex, int endIndex) {
		if (beginIndex < 0) {
			throw new StringIndexOutOfBoundsException(beginIndex);
		}
		if (endIndex > count) {
			throw new StringIndexOutOfBoundsException(endIndex);
		}
		if (beginIndex > endIndex) {
			throw new StringIndexOutOfBoundsException(endIndex - beginIndex);
		}
		return ((beginIndex == 0) && (endIndex == count)) ? this
				: new ShortString(offset + beginIndex, endIndex - beginIndex, value);
	}
}
