// Stand-in for the vendor's camera SDK (which cannot be had): the server and the cameras are kept in
// memory by com.Player.Core.StandIn. Written for this project from how the app calls it.
package com.Player.Source;

public class TAlarmSetInfor {
	public int bIfSetAlarm; // 1 armed
	public String sAlarmTypeTable; // "1,2,3"
	public int iNotifyNum; // phones notified
}
