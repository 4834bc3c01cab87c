package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeType;
import fr.lanrenix.asnsdk.japi.vi.IPerSettings;

/**
 * Base of the runtime nodes of the ISO 8601 TIME types (DATE, TIME-OF-DAY, DATE-TIME, DURATION,
 * the intervals and TIME itself).
 */
public abstract class AbstractISO8601Time extends Type implements IISO8601TimeType
{
	/** the SETTINGS of the type; null when the type has none */
	protected PerEffectiveSettingsConstraint settingsConstraint;

	/** @see IISO8601TimeType#isMixedEncoding(Context) */
	public boolean isMixedEncoding(Context ctxt)
	{
		// With no SETTINGS the type counts as mixed encoding; otherwise the flag of its settings
		// decides.
		return (settingsConstraint == null) || settingsConstraint.isMixed;
	}

	/** @see IISO8601TimeType#getPerCoding(Context) */
	public byte[] getPerCoding(Context ctxt)
	{
		// Null when there are no SETTINGS; the held array is returned itself, so changes to it
		// reach the type.
		return (settingsConstraint == null) ? null : settingsConstraint.coding;
	}

	/** @see IISO8601TimeType#getSettings(Context) */
	public IPerSettings[] getSettings(Context ctxt)
	{
		return (settingsConstraint == null) ? null : settingsConstraint.settings;
	}
}
