// Stand-in for the vendor's camera SDK (which cannot be had): one client session of the cloud server,
// which StandIn keeps in memory with the cameras. Written for this project from how the app calls it.
package com.Player.Core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.Player.Source.TAlarmRecord;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TNewVerInfo;

/**
 * Keeps no connection to host and port: sign-in, registration, the node tree, alarm settings,
 * alarm records and pushes are all read from and written to StandIn's in-memory model under
 * StandIn.LOCK. A push arrives only when code in this process queues one, such as another
 * session's change or StandIn.raiseAlarm.
 */
public class PlayerClient {

	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 0;
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 1;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 10;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 11;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 12;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED = 13;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_ALARM = 14;

	String host, user, pwd, imsi, vendorFlag, customName, saveDirName;
	int port, saveMode, netState;
	TLoginParam loginParam;
	StandIn.Account account; // signed in while not null
	int lastErrorEx;
	String lastError = "";
	// queued pushes and, side by side, the alarm each carries (null for other types); guarded by StandIn.LOCK
	final LinkedList<Integer> pushes = new LinkedList<Integer>();
	final LinkedList<TAlarmRecord> alarms = new LinkedList<TAlarmRecord>();
	TAlarmRecord pushAlarm;

	public PlayerClient() {
	}

	public void InitParam(String host, int port, String user, String pwd, String imsi, TLoginParam p) {
		synchronized (StandIn.LOCK) {
			this.host = host;
			this.port = port;
			this.user = user;
			this.pwd = pwd;
			this.imsi = imsi;
			this.loginParam = p;
		}
	}

	public void SetSaveMode(int mode) {
		saveMode = mode;
	}

	public void SetVendorClientFlag(String vendorFlag, String customName) {
		this.vendorFlag = vendorFlag;
		this.customName = customName;
	}

	public void SetSaveDirName(String name) {
		saveDirName = name;
	}

	public void CLTSetNetState(int state) {
		netState = state;
	}

	public int LoginEx() {
		synchronized (StandIn.LOCK) {
			Logout();
			StandIn.Account a;
			if (saveMode == 1) {
				// local mode: no server, the tree is kept under the save-file name
				a = StandIn.localAccounts.get(saveDirName);
				if (a == null) {
					a = new StandIn.Account(new StandIn.Server(), user, pwd, "");
					StandIn.localAccounts.put(saveDirName, a);
				}
			} else {
				StandIn.Server s = StandIn.servers.get(host + ":" + port);
				a = s == null ? null : s.accounts.get(user);
				if (a == null) {
					return fail(-101, "用户不存在");
				}
				if (!a.pwd.equals(pwd)) {
					return fail(-102, "密码错误");
				}
			}
			account = a;
			a.sessions.add(this);
			pushes.clear();
			alarms.clear();
			pushAlarm = null;
			lastErrorEx = 0;
			lastError = "";
			return 1;
		}
	}

	public boolean IsLogin() {
		synchronized (StandIn.LOCK) {
			return account != null;
		}
	}

	public int Logout() {
		synchronized (StandIn.LOCK) {
			if (account == null) {
				return 0;
			}
			account.sessions.remove(this);
			account = null;
			return 1;
		}
	}

	public int RealseClient() {
		synchronized (StandIn.LOCK) {
			Logout();
			pushes.clear();
			alarms.clear();
			pushAlarm = null;
			return 1;
		}
	}

	public int GetLastErrorEx() {
		synchronized (StandIn.LOCK) {
			return lastErrorEx;
		}
	}

	public String GetLastError() {
		synchronized (StandIn.LOCK) {
			return lastError;
		}
	}

	public int RegisterAccountByNoActive(String imsi, int clientType, String user, String pwd, String email, String x, String phone) {
		synchronized (StandIn.LOCK) {
			StandIn.Server s = StandIn.server(host + ":" + port);
			if (s.accounts.containsKey(user)) {
				return fail(-103, "用户已注册");
			}
			s.accounts.put(user, new StandIn.Account(s, user, pwd, email));
			return 1;
		}
	}

	public int SendResetPasswordEmailEx(String host, int port, String nameOrEmail, String imsi, String lang) {
		synchronized (StandIn.LOCK) {
			StandIn.Server s = StandIn.servers.get(host + ":" + port);
			if (s != null) {
				for (StandIn.Account a : s.accounts.values()) {
					if (a.user.equals(nameOrEmail) || nameOrEmail.equals(a.email)) {
						StandIn.mails.add(host + ":" + port + " " + a.user + " " + a.email);
						return 0;
					}
				}
			}
			return fail(-101, "用户不存在");
		}
	}

	public int ModifyUserPwd(String user, String oldPwd, String newPwd) {
		synchronized (StandIn.LOCK) {
			if (account == null || saveMode == 1) {
				return fail(-1, "未登录");
			}
			if (!account.user.equals(user)) {
				return fail(-101, "用户不存在");
			}
			if (!account.pwd.equals(oldPwd)) {
				return fail(-102, "密码错误");
			}
			account.pwd = newPwd;
			pwd = newPwd;
			StandIn.push(account, this, NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED);
			return 1;
		}
	}

	public TNewVerInfo QueryNewVerInfoEx(String host, int port, int clientType, String curVersion, String customName) {
		synchronized (StandIn.LOCK) {
			StandIn.Version best = null;
			for (StandIn.Version v : StandIn.versions) {
				if (v.customName.equals(customName) && (best == null || StandIn.compareVersions(v.version, best.version) > 0)) {
					best = v;
				}
			}
			TNewVerInfo info = new TNewVerInfo();
			if (best != null && StandIn.compareVersions(best.version, curVersion) > 0) {
				info.iUpRequire = 1;
				info.sUpPromptMsg = best.prompt;
				info.sUpDownLinkAddr = best.url;
				info.sFileName = best.fileName;
				info.iFileSize = best.size;
			}
			return info;
		}
	}

	public List<TFileListNode> GetNodeList() {
		List<TFileListNode> list = new ArrayList<TFileListNode>();
		synchronized (StandIn.LOCK) {
			if (account != null) {
				for (StandIn.Node n : account.nodes) {
					list.add(StandIn.view(account, n));
				}
			}
		}
		return list;
	}

	public int AddDevNode(TFileListNode parent, TDevNodeInfor info) {
		synchronized (StandIn.LOCK) {
			StandIn.Node p = folder(parent);
			if (account == null || (parent != null && p == null)) {
				return fail(-1, "无法添加");
			}
			StandIn.Node n = account.add(p, info.sNodeName, info.iChNo > 1 ? TFileListNode.NODE_DVR : TFileListNode.NODE_CAMERA,
					StandIn.copy(info));
			if (info.iChNo > 1) {
				account.addChannels(n, info.iChNo);
			}
			StandIn.push(account, null, NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
			return n.id;
		}
	}

	public int AddDirNode(TFileListNode parent, String name) {
		synchronized (StandIn.LOCK) {
			StandIn.Node p = folder(parent);
			if (account == null || (parent != null && p == null)) {
				return fail(-1, "无法添加");
			}
			StandIn.Node n = account.add(p, name, TFileListNode.NODE_DIR, null);
			StandIn.push(account, null, NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
			return n.id;
		}
	}

	public int DeleteNode(TFileListNode node) {
		synchronized (StandIn.LOCK) {
			StandIn.Node n = account == null ? null : account.find(node.dwNodeId);
			if (n == null) {
				return fail(-1, "节点不存在");
			}
			account.remove(n, true);
			StandIn.dropStaleAlarms(account);
			StandIn.push(account, null, NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE);
			return 1;
		}
	}

	public TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
		synchronized (StandIn.LOCK) {
			StandIn.Node n = account == null ? null : account.find(node.dwNodeId);
			// a channel answers with its DVR's info
			return n == null || n.info == null ? null : StandIn.copy(n.info);
		}
	}

	public int UMEye_ModifyDirectCamera(TFileListNode node, String name, int vendorId, String address, int port, String user, String pwd,
			int chNo, int x, int streamType) {
		synchronized (StandIn.LOCK) {
			TDevNodeInfor info = modify(node, name, user, pwd, chNo, streamType);
			if (info == null) {
				return fail(-1, "节点不存在");
			}
			info.iConnMode = NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
			info.dwVendorId = vendorId;
			info.pAddress = address;
			info.devport = port;
			StandIn.dropStaleAlarms(account);
			return 1;
		}
	}

	public int UMEye_ModifyP2pCloudCamera(TFileListNode node, String name, String umid, String user, String pwd, int chNo, int x,
			int streamType) {
		synchronized (StandIn.LOCK) {
			TDevNodeInfor info = modify(node, name, user, pwd, chNo, streamType);
			if (info == null) {
				return fail(-1, "节点不存在");
			}
			info.iConnMode = NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
			info.pDevId = umid;
			StandIn.dropStaleAlarms(account);
			return 1;
		}
	}

	public TAlarmSetInfor GetAlarmSetting(String devId) {
		synchronized (StandIn.LOCK) {
			StandIn.AlarmSet s = alarmSet(devId);
			if (s == null) {
				return null;
			}
			TAlarmSetInfor info = new TAlarmSetInfor();
			info.bIfSetAlarm = s.armed ? 1 : 0;
			info.sAlarmTypeTable = s.types;
			info.iNotifyNum = s.imsis.size();
			return info;
		}
	}

	public int SetAlarm(String devId, String types) {
		synchronized (StandIn.LOCK) {
			StandIn.AlarmSet s = alarmSet(devId);
			if (s == null) {
				return fail(-1, "设备不存在");
			}
			s.armed = true;
			s.types = types;
			return 1;
		}
	}

	public int CancelAlarm(String devId) {
		synchronized (StandIn.LOCK) {
			StandIn.AlarmSet s = alarmSet(devId);
			if (s == null) {
				return fail(-1, "设备不存在");
			}
			s.armed = false;
			return 1;
		}
	}

	public int SetAlarmPush(String devId, String imsi) {
		synchronized (StandIn.LOCK) {
			StandIn.AlarmSet s = alarmSet(devId);
			if (s == null) {
				return fail(-1, "设备不存在");
			}
			s.imsis.add(imsi);
			return 1;
		}
	}

	public int CancelAlarmPush(String devId, String imsi) {
		synchronized (StandIn.LOCK) {
			StandIn.AlarmSet s = alarmSet(devId);
			if (s == null) {
				return fail(-1, "设备不存在");
			}
			s.imsis.remove(imsi);
			return 1;
		}
	}

	public List<TAlarmRecord> GetAlarmRecords(String devId) {
		List<TAlarmRecord> list = new ArrayList<TAlarmRecord>();
		synchronized (StandIn.LOCK) {
			if (account != null) {
				for (int i = account.records.size() - 1; i >= 0; i--) {
					TAlarmRecord r = account.records.get(i);
					if (devId.length() == 0 || devId.equals(r.sDevId)) {
						list.add(StandIn.copy(r));
					}
				}
			}
		}
		return list;
	}

	public int DeleteAlarmRecord(String alarmId) {
		synchronized (StandIn.LOCK) {
			if (account != null) {
				for (Iterator<TAlarmRecord> it = account.records.iterator(); it.hasNext();) {
					if (it.next().sAlarmId.equals(alarmId)) {
						it.remove();
						return 1;
					}
				}
			}
			return fail(-1, "记录不存在");
		}
	}

	public int Client_AlarmRecordDeleteAll(int x, String devId) {
		synchronized (StandIn.LOCK) {
			if (account == null) {
				return fail(-1, "未登录");
			}
			int removed = 0;
			for (Iterator<TAlarmRecord> it = account.records.iterator(); it.hasNext();) {
				String id = it.next().sDevId;
				if (devId.length() == 0 || devId.equals(id)) {
					it.remove();
					removed++;
				}
			}
			return removed;
		}
	}

	public List<TAlarmRecord> GetSystemMessages(String customName) {
		List<TAlarmRecord> list = new ArrayList<TAlarmRecord>();
		synchronized (StandIn.LOCK) {
			StandIn.Server s = StandIn.servers.get(host + ":" + port);
			List<TAlarmRecord> posted = s == null ? null : s.messages.get(customName);
			if (account != null && saveMode != 1 && posted != null) {
				for (int i = posted.size() - 1; i >= 0; i--) {
					list.add(StandIn.copy(posted.get(i)));
				}
			}
		}
		return list;
	}

	public int GetPushMsg() {
		synchronized (StandIn.LOCK) {
			if (pushes.isEmpty()) {
				return -1;
			}
			int type = pushes.removeFirst();
			TAlarmRecord alarm = alarms.removeFirst();
			if (type == NPC_D_MPI_MON_PUSH_TYPE_ALARM) {
				pushAlarm = alarm;
			}
			return type;
		}
	}

	public TAlarmRecord GetPushAlarm() {
		synchronized (StandIn.LOCK) {
			return pushAlarm;
		}
	}

	// --- private helpers (callers hold StandIn.LOCK) ---

	private int fail(int code, String text) {
		lastErrorEx = code;
		lastError = text;
		return code;
	}

	// the stored folder a new node goes under (null for the root or when it is no folder of this account)
	private StandIn.Node folder(TFileListNode parent) {
		StandIn.Node p = parent == null || account == null ? null : account.find(parent.dwNodeId);
		return p != null && p.type == TFileListNode.NODE_DIR ? p : null;
	}

	// the alarm setting of a device this account holds, made on first use; null when it holds none
	private StandIn.AlarmSet alarmSet(String devId) {
		if (account == null || account.device(devId) == null) {
			return null;
		}
		StandIn.AlarmSet s = account.alarms.get(devId);
		if (s == null) {
			s = new StandIn.AlarmSet();
			account.alarms.put(devId, s);
		}
		return s;
	}

	// common part of both modify calls: a channel stands for its DVR; a changed channel count rebuilds the channels
	private TDevNodeInfor modify(TFileListNode node, String name, String user, String pwd, int chNo, int streamType) {
		StandIn.Node n = account == null ? null : account.find(node.dwNodeId);
		if (n != null && n.channel) {
			n = account.find(n.parentId);
		}
		if (n == null || n.info == null) {
			return null;
		}
		TDevNodeInfor info = n.info;
		n.name = name;
		info.sNodeName = name;
		info.pDevUser = user;
		info.pDevPwd = pwd;
		info.streamtype = streamType;
		int have = n.type == TFileListNode.NODE_DVR ? info.iChNo : 1, want = chNo > 1 ? chNo : 1;
		if (want != have) {
			account.remove(n, false);
			info.iChNo = chNo;
			n.type = want > 1 ? TFileListNode.NODE_DVR : TFileListNode.NODE_CAMERA;
			if (want > 1) {
				account.addChannels(n, chNo);
			}
		} else {
			for (StandIn.Node c : account.nodes) {
				if (c.parentId == n.id) {
					c.name = name + " CH" + (c.chIndex + 1);
				}
			}
		}
		StandIn.push(account, null, NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
		return info;
	}
}
