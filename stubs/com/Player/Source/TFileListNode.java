// Stand-in for the vendor's camera SDK (which cannot be had): the server and the cameras are kept in
// memory by com.Player.Core.StandIn. Written for this project from how the app calls it.
package com.Player.Source;

public class TFileListNode {
	public static final int NODE_DIR = 0, NODE_DVR = 1, NODE_CAMERA = 2; // NODE_CAMERA: a single camera or a DVR channel

	public int dwNodeId;
	public int dwParentNodeId; // 0 = root
	public String sNodeName;
	public String sDevId; // "" for folders; a DVR channel is UMID + "." + (iChNo + 1)
	public int iNodeType;
	public int iChNo; // 0-based channel index of a DVR channel, 0 otherwise
	public int iChildCount;
	public int iLevel; // 0 at root
	public int bOnline;
	public int bDefence; // the account's alarm setting is on
	public int bPtz;
}
