// Stand-in for the vendor's camera SDK (which cannot be had): this class is the cloud server and the
// cameras, kept in memory (no network traffic), with the setup calls for runs and tests. Written for
// this project from how the app calls it.
package com.Player.Core;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.Player.Source.TAlarmRecord;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

public final class StandIn {

	// the one lock over the whole model; PlayerClient, PlayerCore and PlayerSearchCore take it too
	static final Object LOCK = new Object();

	static final Map<String, Server> servers = new LinkedHashMap<String, Server>(); // "host:port"
	static final Map<String, Account> localAccounts = new LinkedHashMap<String, Account>(); // local mode, per save-file name
	static final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>(); // UMID, or "address:port" of a direct device
	static final List<Recording> recordings = new ArrayList<Recording>(); // by start time
	static final List<Version> versions = new ArrayList<Version>();
	static final List<String> mails = new ArrayList<String>();
	static int lastId; // alarm and message ids

	private StandIn() {
	}

	public static class Camera {
		public String umid, user, pwd, name;
		public int channels;
		public boolean online = true, onLan, wifiPending, ptz = true;
		public int probe; // camera arm state
		public int motionLevel, lastPtzCmd = -1, lastPtzLen;
		public String wifiSsid;
	}

	static class Server {
		final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
		final Map<String, List<TAlarmRecord>> messages = new LinkedHashMap<String, List<TAlarmRecord>>(); // per custom name
		int lastNodeId;
	}

	static class Account {
		final Server server;
		String user, pwd, email;
		final List<Node> nodes = new ArrayList<Node>(); // depth-first: parents before children, siblings in insertion order
		final Map<String, AlarmSet> alarms = new LinkedHashMap<String, AlarmSet>(); // per device id
		final List<TAlarmRecord> records = new ArrayList<TAlarmRecord>(); // oldest first
		final List<PlayerClient> sessions = new ArrayList<PlayerClient>();

		Account(Server server, String user, String pwd, String email) {
			this.server = server;
			this.user = user;
			this.pwd = pwd;
			this.email = email;
		}

		Node find(int id) {
			for (Node n : nodes) {
				if (n.id == id) {
					return n;
				}
			}
			return null;
		}

		// index just past the node's subtree
		private int end(int i) {
			int j = i + 1;
			while (j < nodes.size() && nodes.get(j).level > nodes.get(i).level) {
				j++;
			}
			return j;
		}

		Node add(Node parent, String name, int type, TDevNodeInfor info) {
			Node n = new Node();
			n.id = ++server.lastNodeId;
			n.parentId = parent == null ? 0 : parent.id;
			n.level = parent == null ? 0 : parent.level + 1;
			n.name = name;
			n.type = type;
			n.info = info;
			nodes.add(parent == null ? nodes.size() : end(nodes.indexOf(parent)), n);
			return n;
		}

		// a DVR's channels share its info
		void addChannels(Node dvr, int count) {
			for (int i = 0; i < count; i++) {
				Node ch = add(dvr, dvr.name + " CH" + (i + 1), TFileListNode.NODE_CAMERA, dvr.info);
				ch.channel = true;
				ch.chIndex = i;
			}
		}

		void remove(Node n, boolean self) {
			int i = nodes.indexOf(n);
			nodes.subList(self ? i : i + 1, end(i)).clear();
		}

		Node device(String devId) {
			for (Node n : nodes) {
				if (n.type != TFileListNode.NODE_DIR && devId.equals(devId(n))) {
					return n;
				}
			}
			return null;
		}
	}

	static class Node {
		int id, parentId, level, type, chIndex;
		boolean channel;
		String name;
		TDevNodeInfor info; // null for folders
	}

	static class AlarmSet {
		boolean armed;
		String types = "";
		final Set<String> imsis = new LinkedHashSet<String>();
	}

	static class Recording {
		String devId, fileName;
		int type;
		long start, end;
	}

	static class Version {
		String customName, version, prompt, url, fileName;
		int size;
	}

	public static void reset() {
		synchronized (LOCK) {
			for (Account a : allAccounts()) {
				for (PlayerClient pc : a.sessions) {
					pc.account = null;
					pc.pushes.clear();
					pc.alarms.clear();
				}
			}
			servers.clear();
			localAccounts.clear();
			cameras.clear();
			recordings.clear();
			versions.clear();
			mails.clear();
		}
	}

	public static void addAccount(String server, String user, String pwd, String email) {
		synchronized (LOCK) {
			Server s = server(server);
			Account a = s.accounts.get(user);
			if (a == null) {
				s.accounts.put(user, new Account(s, user, pwd, email));
			} else {
				a.pwd = pwd;
				a.email = email;
			}
		}
	}

	public static Camera addCamera(String umid, String user, String pwd, int channels) {
		synchronized (LOCK) {
			Camera c = new Camera();
			c.umid = umid;
			c.user = user;
			c.pwd = pwd;
			c.channels = channels;
			cameras.put(umid, c);
			return c;
		}
	}

	public static Camera camera(String umid) {
		synchronized (LOCK) {
			return cameras.get(umid);
		}
	}

	public static void addRecording(String devId, String fileName, int type, long startMillis, long endMillis) {
		synchronized (LOCK) {
			Recording r = new Recording();
			r.devId = devId;
			r.fileName = fileName;
			r.type = type;
			r.start = startMillis;
			r.end = endMillis;
			int i = recordings.size();
			while (i > 0 && recordings.get(i - 1).start > startMillis) {
				i--;
			}
			recordings.add(i, r);
		}
	}

	public static int raiseAlarm(String devId, int type, String text) {
		synchronized (LOCK) {
			int made = 0;
			for (Server s : servers.values()) {
				for (Account a : s.accounts.values()) {
					Node n = a.device(devId);
					AlarmSet set = a.alarms.get(devId);
					if (n == null || set == null || !set.armed) {
						continue;
					}
					TAlarmRecord r = record(devId, n.name, type, text);
					a.records.add(r);
					made++;
					for (PlayerClient pc : a.sessions) {
						if (set.imsis.contains(pc.imsi)) {
							pc.pushes.add(PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_ALARM);
							pc.alarms.add(copy(r));
						}
					}
				}
			}
			return made;
		}
	}

	public static void postSystemMessage(String server, String customName, String title, String text) {
		synchronized (LOCK) {
			Server s = server(server);
			List<TAlarmRecord> list = s.messages.get(customName);
			if (list == null) {
				list = new ArrayList<TAlarmRecord>();
				s.messages.put(customName, list);
			}
			list.add(record("", title, 0, text));
		}
	}

	public static void publishVersion(String customName, String version, String prompt, String url, String fileName, int size) {
		synchronized (LOCK) {
			Version v = new Version();
			v.customName = customName;
			v.version = version;
			v.prompt = prompt;
			v.url = url;
			v.fileName = fileName;
			v.size = size;
			versions.add(v);
		}
	}

	public static List<String> sentMails() {
		synchronized (LOCK) {
			return new ArrayList<String>(mails);
		}
	}

	// --- helpers for the SDK classes (callers hold LOCK) ---

	static Server server(String key) {
		Server s = servers.get(key);
		if (s == null) {
			s = new Server();
			servers.put(key, s);
		}
		return s;
	}

	static List<Account> allAccounts() {
		List<Account> all = new ArrayList<Account>();
		for (Server s : servers.values()) {
			all.addAll(s.accounts.values());
		}
		all.addAll(localAccounts.values());
		return all;
	}

	// the camera a device answers as: a direct device by its address unless its UMID is a known camera
	static String key(TDevNodeInfor info) {
		if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER && !cameras.containsKey(info.pDevId)) {
			return info.pAddress + ":" + info.devport;
		}
		return info.pDevId;
	}

	static String devId(Node n) {
		if (n.info == null) {
			return "";
		}
		return n.channel ? key(n.info) + "." + (n.chIndex + 1) : key(n.info);
	}

	// a camera's UMID, or "UMID.n" for its channel n
	static Camera resolve(String devId) {
		if (devId == null) {
			return null;
		}
		Camera c = cameras.get(devId);
		if (c != null) {
			return c;
		}
		int dot = devId.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		c = cameras.get(devId.substring(0, dot));
		int ch = channel(devId.substring(dot + 1));
		return c != null && ch >= 1 && ch <= c.channels ? c : null;
	}

	// 0-based channel of a resolved device id
	static int channelIndex(String devId) {
		if (devId == null || cameras.containsKey(devId) || resolve(devId) == null) {
			return 0;
		}
		return channel(devId.substring(devId.lastIndexOf('.') + 1)) - 1;
	}

	private static int channel(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// 2 accepted, -101 user refused, -102 password refused
	static int accepts(Camera c, String user, String pwd) {
		if (c.user == null ? user != null : !c.user.equals(user)) {
			return -101;
		}
		if (c.pwd == null ? pwd != null : !c.pwd.equals(pwd)) {
			return -102;
		}
		return 2;
	}

	// live connection: the camera checks the credentials the app stored for it in any account
	static int connect(String devId) {
		Camera c = resolve(devId);
		if (c == null || !c.online) {
			return 3;
		}
		int result = -101; // nobody stored a user for this camera
		boolean found = false;
		for (Account a : allAccounts()) {
			for (Node n : a.nodes) {
				if (n.info != null && !n.channel && c.umid.equals(key(n.info))) {
					int r = accepts(c, n.info.pDevUser, n.info.pDevPwd);
					if (r == 2) {
						return 2;
					}
					if (!found) {
						result = r;
						found = true;
					}
				}
			}
		}
		return result;
	}

	static TFileListNode view(Account a, Node n) {
		TFileListNode t = new TFileListNode();
		t.dwNodeId = n.id;
		t.dwParentNodeId = n.parentId;
		t.sNodeName = n.name;
		t.sDevId = devId(n);
		t.iNodeType = n.type;
		t.iChNo = n.channel ? n.chIndex : 0;
		t.iLevel = n.level;
		for (Node c : a.nodes) {
			if (c.parentId == n.id) {
				t.iChildCount++;
			}
		}
		if (n.info != null) {
			Camera c = cameras.get(key(n.info));
			boolean up = c != null && c.online && (!n.channel || n.chIndex < c.channels)
					&& accepts(c, n.info.pDevUser, n.info.pDevPwd) == 2;
			AlarmSet s = a.alarms.get(t.sDevId);
			t.bOnline = up ? 1 : 0;
			t.bDefence = s != null && s.armed ? 1 : 0;
			t.bPtz = c != null && c.ptz ? 1 : 0;
		}
		return t;
	}

	static void push(Account a, PlayerClient except, int type) {
		for (PlayerClient pc : a.sessions) {
			if (pc != except) {
				pc.pushes.add(type);
				pc.alarms.add(null);
			}
		}
	}

	// settings of devices the account no longer holds go with them
	static void dropStaleAlarms(Account a) {
		for (Iterator<String> it = a.alarms.keySet().iterator(); it.hasNext();) {
			if (a.device(it.next()) == null) {
				it.remove();
			}
		}
	}

	static TAlarmRecord record(String devId, String name, int type, String text) {
		TAlarmRecord r = new TAlarmRecord();
		r.sAlarmId = String.valueOf(++lastId);
		r.sDevId = devId;
		r.sDevName = name;
		r.iAlarmType = type;
		r.sAlarmText = text;
		r.sAlarmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
		return r;
	}

	static TAlarmRecord copy(TAlarmRecord r) {
		TAlarmRecord c = new TAlarmRecord();
		c.sAlarmId = r.sAlarmId;
		c.sDevId = r.sDevId;
		c.sDevName = r.sDevName;
		c.iAlarmType = r.iAlarmType;
		c.sAlarmText = r.sAlarmText;
		c.sAlarmTime = r.sAlarmTime;
		return c;
	}

	static TDevNodeInfor copy(TDevNodeInfor i) {
		TDevNodeInfor c = new TDevNodeInfor();
		c.pDevId = i.pDevId;
		c.pDevUser = i.pDevUser;
		c.pDevPwd = i.pDevPwd;
		c.sNodeName = i.sNodeName;
		c.pAddress = i.pAddress;
		c.iChNo = i.iChNo;
		c.iConnMode = i.iConnMode;
		c.dwVendorId = i.dwVendorId;
		c.devport = i.devport;
		c.streamtype = i.streamtype;
		c.devicetype = i.devicetype;
		return c;
	}

	// dotted version numbers compared part by part (digits only), missing parts count as 0
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static long number(String s) {
		String digits = s.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	static long millis(int year, int month, int day, int hour, int minute, int second) {
		return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis();
	}

	static Calendar calendar(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}
}
