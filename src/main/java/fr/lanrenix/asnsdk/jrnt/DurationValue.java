/*
 * Holds the fields of a duration value, as time type 5; a recurrence counts as present whenever
 * fieldFlags is nonzero.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

public class DurationValue extends IntervalValue {

	protected long years;

	protected long months;

	protected long weeks;

	protected long days;

	protected long hours;

	protected long minutes;

	protected long seconds;

	protected long fraction;

	protected byte fractionDigits;

	protected long recurrence;

	protected byte fieldFlags;

	/**
	 * Accuracy 6 selects the week form, where only weeks is used; other codes pick which of the
	 * year-to-second fields are meaningful.
	 */
	protected byte accuracy;

	public byte getTimeType(final Context context) {
		return 5;
	}

	public boolean hasRecurrence(final Context context) {
		return (fieldFlags != 0);
	}

	public long getRecurrence(final Context context) {
		return recurrence;
	}

	public void accept(final RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
