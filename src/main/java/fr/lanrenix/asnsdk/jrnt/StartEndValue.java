/*
 * Interval value with start and end date-times and a recurrence count reported by hasRecurrence
 * and getRecurrence; its time type code matches the one in StartEnd.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

public class StartEndValue extends IntervalValue {

	protected DateTimeValue start;
	protected DateTimeValue end;
	/**
	 * Meaningful only while fieldFlags is non-zero.
	 */
	protected long recurrence;
	// non-zero when a recurrence is present
	protected byte fieldFlags;

	@Override
	public byte getTimeType(Context context) {
		return 4;
	}

	public boolean hasRecurrence(Context context) {
		return fieldFlags != 0;
	}

	public long getRecurrence(Context context) {
		return recurrence;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
