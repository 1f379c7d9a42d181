/*
 * Wrapper around a TFileListNode. Most getters read the public node field, so they throw
 * NullPointerException when node is null, as in entries built with the no-argument constructor.
 * devID and lasttime are stored in the wrapper itself, and isFavorite and isSelectToPlay are flags
 * that screens set on it.
 */
package net.sy110.vcloud.entity;

import com.Player.Source.TFileListNode;

/**
 * One node of the device tree: a folder, a DVR/NVR, or a camera (a single camera or a DVR
 * channel). Most getters read the wrapped TFileListNode; devID and lasttime are plain stored values
 * used by the play-history file (ReadXML / WriteXML), where node may be null.
 */
public class PlayNode {
	public TFileListNode node;
	public boolean isFavorite;
	public boolean isSelectToPlay;
	/**
	 * Node id recorded in the play history (0 = none).
	 */
	private int devID;
	/**
	 * Time of the last play in epoch milliseconds (0 = never).
	 */
	private long lasttime;

	public PlayNode() {
	}

	public PlayNode(TFileListNode node) {
		this.node = node;
	}

	public String getName() {
		return node.sNodeName;
	}

	/**
	 * Device id (UMID, or UMID + "." + channel for a DVR channel; "" for folders).
	 */
	public String getDeviceId() {
		return node.sDevId;
	}

	/**
	 * Node id in the tree.
	 */
	public int getDeviceID() {
		// This reads node.dwNodeId live; getdevID instead returns the value stored for the play
		// history.
		return node.dwNodeId;
	}

	public int getdevID() {
		return devID;
	}

	public void setdevID(int devID) {
		this.devID = devID;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public boolean IsDvr() {
		return node.iNodeType == TFileListNode.NODE_DVR;
	}

	public boolean IsDirectory() {
		return node.iNodeType == TFileListNode.NODE_DIR;
	}

	public boolean isOnline() {
		// The int flags bOnline, bDefence and bPtz count any non-zero value as true.
		return node.bOnline != 0;
	}

	/**
	 * The account's alarm setting for this device is on.
	 */
	public boolean isDefence() {
		return node.bDefence != 0;
	}

	public boolean isPtz() {
		return node.bPtz != 0;
	}

	/**
	 * Channel index (0-based for a DVR channel, 0 otherwise).
	 */
	public int getRoute() {
		return node.iChNo;
	}

	public int getChildrenCount() {
		return node.iChildCount;
	}

	/**
	 * Depth in the tree, 0 at the root.
	 */
	public int getLevel() {
		return node.iLevel;
	}
}
