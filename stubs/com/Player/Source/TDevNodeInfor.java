// Stand-in for the vendor's camera SDK (which cannot be had): the server and the cameras are kept in
// memory by com.Player.Core.StandIn. Written for this project from how the app calls it.
package com.Player.Source;

public class TDevNodeInfor {
	public String pDevId, pDevUser, pDevPwd, sNodeName, pAddress;
	public int iChNo, iConnMode, dwVendorId, devport, streamtype, devicetype;
}
