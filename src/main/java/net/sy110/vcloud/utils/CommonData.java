/*
 * Static helpers between the PlayerClient and the app's PlayNode list. GetDataFromServer rebuilds
 * the list from the client, and the lookup methods search it by node id and parent id. The alarm
 * and message methods wrap client calls: a null client gives false, null or an empty list, and a
 * positive return code gives true. Client alarm records are turned into MessageInfo objects marked
 * as new.
 */
package net.sy110.vcloud.utils;

import android.content.Context;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmRecord;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TFileListNode;

import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;

/**
 * Device tree and alarm calls over the PlayerClient. Methods that read or change a node list lock
 * on that list, since the push service, the list pollers and the screens share appMain's one.
 */
public class CommonData {

	/**
	 * Reloads the account's device tree into nodeList, replacing its content in place (callers keep
	 * the list object). Favourite, selection and play-history values of nodes already in the list
	 * (same node id) are kept. Returns true when anything changed: the number of nodes, or a node's
	 * id, parent, name, device id, type, online or armed state. A null or signed-out client gives
	 * false and leaves the list alone.
	 */
	public static boolean GetDataFromServer(PlayerClient pc,
			List<PlayNode> nodeList) {
		if (pc == null || nodeList == null || !pc.IsLogin()) {
			return false;
		}
		// Fetched before taking the lock, so the client call does not hold nodeList's lock.
		List<TFileListNode> nodes = pc.GetNodeList();
		if (nodes == null) {
			return false;
		}
		synchronized (nodeList) {
			// A size difference already counts as a change; otherwise nodes are compared position
			// by position, so the same nodes in a new order also count.
			boolean changed = nodes.size() != nodeList.size();
			List<PlayNode> fresh = new ArrayList<PlayNode>(nodes.size());
			for (int i = 0; i < nodes.size(); i++) {
				TFileListNode node = nodes.get(i);
				PlayNode playNode = new PlayNode(node);
				// find scans the whole old list for each node, so the reload is quadratic in the
				// number of nodes.
				PlayNode old = find(nodeList, node.dwNodeId);
				if (old != null) {
					playNode.isFavorite = old.isFavorite;
					playNode.isSelectToPlay = old.isSelectToPlay;
					playNode.setLasttime(old.getLasttime());
					playNode.setdevID(old.getdevID());
				}
				// Runs only while the sizes match, so index i is always inside the old list.
				if (!changed && !isSame(nodeList.get(i).node, node)) {
					changed = true;
				}
				fresh.add(playNode);
			}
			// Cleared and refilled only after the new list is fully built, all under the lock, so
			// other lockers never see a half-built list.
			nodeList.clear();
			nodeList.addAll(fresh);
			return changed;
		}
	}

	private static boolean isSame(TFileListNode a, TFileListNode b) {
		// A null old node counts as a change.
		return a != null && a.dwNodeId == b.dwNodeId
				&& a.dwParentNodeId == b.dwParentNodeId
				&& a.iNodeType == b.iNodeType && a.bOnline == b.bOnline
				&& a.bDefence == b.bDefence && equal(a.sNodeName, b.sNodeName)
				&& equal(a.sDevId, b.sDevId);
	}

	private static boolean equal(String a, String b) {
		// Two nulls compare equal.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The node with that id, or null.
	 */
	private static PlayNode find(List<PlayNode> list, int nodeId) {
		// A linear scan where the first match wins; entries without a TFileListNode are skipped.
		for (int i = 0; i < list.size(); i++) {
			PlayNode playNode = list.get(i);
			if (playNode.node != null && playNode.node.dwNodeId == nodeId) {
				return playNode;
			}
		}
		return null;
	}

	/**
	 * The children of parentId (0 = root) in tree order, as a new list. The parent id alone picks
	 * them; level is the depth the caller is showing.
	 */
	public static List<PlayNode> GetList(int level, int parentId,
			List<PlayNode> nodeList) {
		// A new list is returned, so callers can iterate it without the lock, but it holds the
		// same PlayNode objects.
		List<PlayNode> list = new ArrayList<PlayNode>();
		synchronized (nodeList) {
			for (int i = 0; i < nodeList.size(); i++) {
				PlayNode playNode = nodeList.get(i);
				if (playNode.node != null
						&& playNode.node.dwParentNodeId == parentId) {
					list.add(playNode);
				}
			}
		}
		return list;
	}

	/**
	 * The parent of the node with that id; null when the node sits at the root or is unknown.
	 */
	public static PlayNode GetParent(int nodeId, List<PlayNode> nodeList) {
		synchronized (nodeList) {
			PlayNode playNode = find(nodeList, nodeId);
			// A node at the root has parent id 0, so no lookup is made for its parent.
			if (playNode == null || playNode.node.dwParentNodeId == 0) {
				return null;
			}
			return find(nodeList, playNode.node.dwParentNodeId);
		}
	}

	/**
	 * The node with id parentId; null for the root (0) or an unknown id.
	 */
	public static PlayNode GetCurrentParent(int parentId,
			List<PlayNode> nodeList) {
		// Checked before locking, since the root has no node of its own.
		if (parentId == 0) {
			return null;
		}
		synchronized (nodeList) {
			return find(nodeList, parentId);
		}
	}

	/**
	 * rootName at the root, otherwise the name of the folder parentId.
	 */
	public static String GetCurrentParentName(String rootName, int parentId,
			List<PlayNode> nodeList) {
		PlayNode parent = GetCurrentParent(parentId, nodeList);
		// An unknown id also falls back to rootName.
		return parent == null ? rootName : parent.getName();
	}

	public static PlayNode getPlayNode(List<PlayNode> nodeList, int nodeId) {
		synchronized (nodeList) {
			return find(nodeList, nodeId);
		}
	}

	/**
	 * The account's alarm setting of the device, or null.
	 */
	public static TAlarmSetInfor GetAlarm(PlayerClient pc, String deviceId) {
		if (pc == null) {
			return null;
		}
		return pc.GetAlarmSetting(deviceId);
	}

	/**
	 * Arms the device for the alarm types ("1,2,3").
	 */
	public static boolean SetAlarmEx(PlayerClient pc, String deviceId,
			String types) {
		// Only a positive client return counts as success; a null client gives false without a
		// call.
		return pc != null && pc.SetAlarm(deviceId, types) > 0;
	}

	public static boolean CancelAlarm(PlayerClient pc, String deviceId) {
		return pc != null && pc.CancelAlarm(deviceId) > 0;
	}

	/**
	 * Adds this phone (imsi) to the device's alarm notify list.
	 */
	public static boolean SetAlarmPush(PlayerClient pc, String deviceId,
			String imsi) {
		return pc != null && pc.SetAlarmPush(deviceId, imsi) > 0;
	}

	public static boolean CancelAlarmPush(PlayerClient pc, String deviceId,
			String imsi) {
		return pc != null && pc.CancelAlarmPush(deviceId, imsi) > 0;
	}

	public static boolean deleteAlarm(PlayerClient pc, String alarmId) {
		return pc != null && pc.DeleteAlarmRecord(alarmId) > 0;
	}

	/**
	 * System messages for the custom name, never null.
	 */
	public static List<MessageInfo> getSystemMsgList(PlayerClient pc,
			String customName) {
		if (pc == null) {
			return new ArrayList<MessageInfo>();
		}
		return toMessageList(pc.GetSystemMessages(customName));
	}

	/**
	 * Alarm records of the device ("" = all devices), newest first, never null.
	 */
	public static List<MessageInfo> getAllAlarmList(Context context,
			PlayerClient pc, String deviceId) {
		if (pc == null) {
			return new ArrayList<MessageInfo>();
		}
		return toMessageList(pc.GetAlarmRecords(deviceId));
	}

	/**
	 * The alarm of the last alarm push taken with GetPushMsg, or null.
	 */
	public static MessageInfo getPushAlarm(PlayerClient pc) {
		TAlarmRecord record = pc.GetPushAlarm();
		return record == null ? null : toMessageInfo(record);
	}

	private static List<MessageInfo> toMessageList(List<TAlarmRecord> records) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		// A null list from the client gives an empty list.
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				list.add(toMessageInfo(records.get(i)));
			}
		}
		return list;
	}

	private static MessageInfo toMessageInfo(TAlarmRecord record) {
		MessageInfo info = new MessageInfo();
		info.setName(record.sDevName);
		info.setMessage(record.sAlarmText);
		info.setTime(record.sAlarmTime);
		// The id field holds the device id; the alarm's own id goes to alarmId, which is what
		// deleteAlarm takes.
		info.setId(record.sDevId);
		info.setAlarmId(record.sAlarmId);
		info.setType(record.iAlarmType);
		// Every converted record is marked new; nothing here compares it with saved records.
		info.setNew(true);
		return info;
	}
}
