// Stand-in for the vendor's camera SDK (which cannot be had): recording search, LAN search and Wi-Fi
// set-up against the cameras StandIn keeps in memory. Written for this project from how the app calls it.
package com.Player.Core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TSearchDevice;
import com.Player.Source.TVideoFile;

/**
 * Searches only StandIn's recording list and camera map, and asks no device or network.
 * SendWifiConfig sends nothing; it marks each camera waiting for set-up as online and on the LAN.
 */
public class PlayerSearchCore {

	public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0;
	public static final int NPC_D_MON_REC_FILE_TYPE_GENERAL = 1;
	public static final int NPC_D_MON_REC_FILE_TYPE_MALUAL = 2;
	public static final int NPC_D_MON_REC_FILE_TYPE_ALARM = 3;
	public static final int NPC_D_MON_REC_FILE_TYPE_PROBE = 4;

	private final LinkedList<TVideoFile> found = new LinkedList<TVideoFile>();

	public PlayerSearchCore(Context context) {
	}

	public int SearchRecFileEx(String devId, Date_Time start, Date_Time end, int type) {
		long from = StandIn.millis(start.year, start.month, start.day, start.hour, start.minute, start.second);
		long to = StandIn.millis(end.year, end.month, end.day, end.hour, end.minute, end.second);
		synchronized (StandIn.LOCK) {
			found.clear();
			for (StandIn.Recording r : StandIn.recordings) {
				if (r.devId.equals(devId) && r.start <= to && r.end >= from
						&& (type == NPC_D_MON_REC_FILE_TYPE_ALL || r.type == type)) {
					TVideoFile f = new TVideoFile();
					Calendar s = StandIn.calendar(r.start), e = StandIn.calendar(r.end);
					f.Channel = StandIn.channelIndex(devId);
					f.FileName = r.fileName;
					f.nFileSize = (int) Math.min(Integer.MAX_VALUE, (r.end - r.start) * PlayerCore.RATE[0]);
					f.nFileType = r.type;
					f.syear = s.get(Calendar.YEAR);
					f.smonth = s.get(Calendar.MONTH) + 1;
					f.sday = s.get(Calendar.DAY_OF_MONTH);
					f.shour = s.get(Calendar.HOUR_OF_DAY);
					f.sminute = s.get(Calendar.MINUTE);
					f.ssecond = s.get(Calendar.SECOND);
					f.eyear = e.get(Calendar.YEAR);
					f.emonth = e.get(Calendar.MONTH) + 1;
					f.eday = e.get(Calendar.DAY_OF_MONTH);
					f.ehour = e.get(Calendar.HOUR_OF_DAY);
					f.eminute = e.get(Calendar.MINUTE);
					f.esecond = e.get(Calendar.SECOND);
					found.add(f);
				}
			}
			return found.size();
		}
	}

	public TVideoFile GetNextRecFile() {
		synchronized (StandIn.LOCK) {
			return found.pollFirst();
		}
	}

	public void Release() {
		synchronized (StandIn.LOCK) {
			found.clear();
		}
	}

	public List<TSearchDevice> SearchLanDevice() {
		List<TSearchDevice> list = new ArrayList<TSearchDevice>();
		synchronized (StandIn.LOCK) {
			for (StandIn.Camera c : StandIn.cameras.values()) {
				if (c.onLan) {
					TSearchDevice d = new TSearchDevice();
					d.sDevId = c.umid;
					d.sDevName = c.name == null ? c.umid : c.name;
					d.iChNum = c.channels;
					list.add(d);
				}
			}
		}
		return list;
	}

	// cameras waiting for Wi-Fi set-up join the network and come online
	public int SendWifiConfig(String ssid, String pwd) {
		int taken = 0;
		synchronized (StandIn.LOCK) {
			for (StandIn.Camera c : StandIn.cameras.values()) {
				if (c.wifiPending) {
					c.wifiSsid = ssid;
					c.wifiPending = false;
					c.online = true;
					c.onLan = true;
					taken++;
				}
			}
		}
		return taken;
	}
}
