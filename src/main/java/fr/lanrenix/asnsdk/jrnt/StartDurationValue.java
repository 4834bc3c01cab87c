/*
 * Interval value made of a start point and a duration. Any recurrence is read from the duration
 * part, and its time type code matches the one in StartDuration.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

public class StartDurationValue extends IntervalValue {

	protected DateTimeValue start;
	protected DurationValue duration;

	public byte getTimeType(Context context) {
		return 6;
	}

	public boolean hasRecurrence(Context context) {
		return duration.hasRecurrence(context);
	}

	public long getRecurrence(Context context) {
		return duration.getRecurrence(context);
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
