package net.sy110.vcloud.entity;

/**
 * 录像时间实体
 */
public class Time {
	/**
	 * year and month are short, the rest int. No field is range-checked.
	 */
	public short year; // 年
	public short month; // 月
	public int day; // 日
	public int hour; // 时
	public int minute; // 分
	public int second; // 秒
	public int minsecond;
}
