/*
 * Holds a time value made of a duration and an end point, as time type 7; recurrence questions are
 * answered by the duration part alone.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

public class DurationEndValue extends IntervalValue {

	protected DurationValue duration;

	protected DateTimeValue end;

	public byte getTimeType(final Context context) {
		return 7;
	}

	public boolean hasRecurrence(final Context context) {
		return duration.hasRecurrence(context);
	}

	public long getRecurrence(final Context context) {
		return duration.getRecurrence(context);
	}

	public void accept(final RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

}
