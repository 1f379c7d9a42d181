// Stand-in for the vendor's camera SDK (which cannot be had): the server and the cameras are kept in
// memory by com.Player.Core.StandIn. Written for this project from how the app calls it.
package com.Player.Source;

public class TVideoFile {
	public int Channel;
	public String FileName;
	public int nFileSize, nFileType, nParam1, nParam2;
	public int syear, smonth, sday, shour, sminute, ssecond;
	public int eyear, emonth, eday, ehour, eminute, esecond;
}
