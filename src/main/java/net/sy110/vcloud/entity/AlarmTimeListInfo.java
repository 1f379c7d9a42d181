/*
 * Plain holder for an alarm schedule; both fields start empty, with no time ranges and every
 * weekday at 0.
 */
package net.sy110.vcloud.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An alarm schedule: its time ranges and the week days it applies to (weeks[0..6] are the days
 * week_1..week_7, 0 = off).
 */
public class AlarmTimeListInfo {
	public List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();
	public int[] weeks = new int[7];
}
