// Stand-in for the vendor's camera SDK (which cannot be had): the server and the cameras are kept in
// memory by com.Player.Core.StandIn. Written for this project from how the app calls it.
package com.Player.Source;

// An alarm record, an alarm push or a system message (then sDevName is the title and sDevId "").
public class TAlarmRecord {
	public String sAlarmId, sDevId, sDevName;
	public int iAlarmType;
	public String sAlarmText, sAlarmTime; // "yyyy-MM-dd HH:mm:ss"
}
