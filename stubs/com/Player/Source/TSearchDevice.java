// Stand-in for the vendor's camera SDK (which cannot be had): the server and the cameras are kept in
// memory by com.Player.Core.StandIn. Written for this project from how the app calls it.
package com.Player.Source;

// A camera found by the LAN search.
public class TSearchDevice {
	public String sDevId; // UMID
	public String sDevName;
	public int iChNum;
}
