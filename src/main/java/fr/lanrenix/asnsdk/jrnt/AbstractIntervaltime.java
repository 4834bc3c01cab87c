package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalType;
import fr.lanrenix.asnsdk.japi.vi.IPerSettings;

/**
 * Base of the runtime nodes of the interval TIME types (start-end, duration, start-duration,
 * duration-end, and their recurring forms).
 */
public abstract class AbstractIntervaltime extends AbstractISO8601Time implements IISO8601IntervalType
{
	/**
	 * @return true when the SETTINGS of the type make it a recurring interval (Basic=Rec-Interval)
	 */
	public boolean isRecInterval()
	{
		// Only the first setting is tested; absent, null or empty settings mean the interval is
		// not recurring.
		return (settingsConstraint != null) && (settingsConstraint.settings != null)
			&& (settingsConstraint.settings.length > 0)
			&& (settingsConstraint.settings[0].basic == IPerSettings.REC_INTERVAL_VALUE);
	}
}
