/*
 * Value holder for one alarm time range: the start and end Time objects are created with the
 * holder, so they are never null, and createAlarmTimeInfo1 returns a new range set to span the
 * whole day.
 */
package net.sy110.vcloud.entity;

/**
 * One alarm time range of a day.
 */
public class AlarmTimeInfo {
	public Time startTime = new Time();
	public Time endTime = new Time();

	public Time getStartTime() {
		return startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	/**
	 * A new range covering the whole day, 00:00:00-23:59:59.
	 */
	public static AlarmTimeInfo createAlarmTimeInfo1() {
		AlarmTimeInfo info = new AlarmTimeInfo();
		info.startTime.hour = 0;
		info.startTime.minute = 0;
		info.startTime.second = 0;
		info.endTime.hour = 23;
		info.endTime.minute = 59;
		info.endTime.second = 59;
		return info;
	}
}
