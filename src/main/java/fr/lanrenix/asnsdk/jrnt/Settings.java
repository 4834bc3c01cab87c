/*
 * Holds fixed PER settings for a time type and exposes each one through an IPerSettings getter.
 * Every byte and short setting starts at 0.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IPerSettings;

public class Settings extends RuntimeNode implements IPerSettings {
	public static final byte TIME_MIXED_ENCODING = 54;

	protected byte[] presence;

	protected byte basic = 0;
	protected byte date = 0;
	protected short year = 0;
	/**
	 * The lvalue, fractionValue and rvalue fields back getLnDigits, getFnDigits and getRnDigits
	 * respectively, so the field names differ from the getter names.
	 */
	protected int lvalue;
	protected byte time = 0;
	protected int fractionValue;
	protected byte localOrUtc = 0;
	protected byte intervalType = 0;
	protected byte sePoint = 0;
	protected byte recurrence = 0;
	protected int rvalue;
	protected byte midnight = 0;

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public byte getBasic() {
		return basic;
	}

	@Override
	public byte getDate() {
		return date;
	}

	@Override
	public short getYear() {
		return year;
	}

	@Override
	public int getLnDigits() {
		return lvalue;
	}

	@Override
	public byte getTime() {
		return time;
	}

	@Override
	public int getFnDigits() {
		return fractionValue;
	}

	@Override
	public byte getLocalOrUTC() {
		return localOrUtc;
	}

	@Override
	public byte getIntervalType() {
		return intervalType;
	}

	@Override
	public byte getSEPoint() {
		return sePoint;
	}

	@Override
	public byte getRecurrence() {
		return recurrence;
	}

	@Override
	public int getRnDigits() {
		return rvalue;
	}

	@Override
	public byte getMidnight() {
		return midnight;
	}
}
