/*
 * Polls the PlayerClient held by AppMain on a worker thread every two seconds. Each pass records
 * login state, reports network state to the client, and drains pushed messages. Device-list pushes
 * refresh the node list and broadcast MY_RECEIVER. Alarm and password-change pushes go to hander
 * on the main thread, which records alarms and raises notifications, vibration and sound, or ends
 * the session and asks the user to log in again. The static isrun flag, set by onStart and cleared
 * by onDestroy or a password change, controls the loop. reconnetClient, recreateClient and
 * initeDate rebuild login details from the saved config file.
 */
package net.sy110.vcloud;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.entity.ConfigXml;
import net.sy110.vcloud.entity.MessageInfo;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.UserInfo;
import net.sy110.vcloud.utils.ApplicationUtils;
import net.sy110.vcloud.utils.CommonData;
import net.sy110.vcloud.utils.SharedPrefsUtil;
import net.sy110.vcloud.utils.StreamData;
import net.sy110.vcloud.utils.Utility;
import net.sy110.vcloud.utils.Utils;

public class PushService extends Service {
	int n;

	/**
	 * Static, so it is shared by every instance and the worker thread; the loop reads it once per
	 * pass.
	 */
	public static boolean isrun = true;
	public static int ret = 0;
	/**
	 * Used as msg.what for alarms, beside RELOGIN_PASS_ERROR (1) and RELOGIN_USERID_ERROR (2) in
	 * handleMessage, so the three values must stay distinct.
	 */
	public static int HaveData = 0;
	public static final int DEVLIST_DEL_NODE = 7;
	public static final int ALARMLIST_UPDATA_NODE = 8;
	public static final int SERVICE_ALARM = 9;
	public static int RELOGIN_PASS_ERROR = 1;
	public static int RELOGIN_USERID_ERROR = 2;
	/**
	 * Refreshed from IsLogin on each pass; myNotify uses it to pick which activity an alarm
	 * notification opens.
	 */
	public static boolean playClientIsAlive = false;
	private AppMain appMain;
	int m;
	long reconnectTime = 0;
	public String devName;
	NotificationManager nm;
	public boolean netOK;
	/**
	 * Cached preference values. Each read passes the previous value as the default.
	 */
	private int ckwurao = 0, ckVioce = 0;
	MediaPlayer mediaPlayerAlarm;

	@Override
	public void onCreate() {

		super.onCreate();
		Log.i("message", "service start playerclient:");

		// MediaPlayer.create returns null when it fails, which is why later uses check for null.
		mediaPlayerAlarm = MediaPlayer.create(PushService.this, R.raw.alarm);
		mediaPlayerAlarm.setLooping(false);

		appMain = ((AppMain) getApplicationContext());
	}

	int reconnectTimes = 0;
	private Thread poller;

	@Override
	public void onStart(Intent intent, int startId) {

		// One poll thread serves every start; a later start only keeps it running. It stops
		// through isrun.
		isrun = true;
		if (poller != null && poller.isAlive()) {
			super.onStart(intent, startId);
			return;
		}

		poller = new Thread() {
			public void run() {
				try {
					// node changes are collected and refreshed at most every 2 seconds
					long lPushTimerBeginTime = 0;

					while (isrun) {

						PlayerClient mClient = appMain.getPlayerclient();

						// With no client yet, the pass only sleeps and tries again.
						if (mClient != null) {
							{
								playClientIsAlive = mClient.IsLogin();
							}
							{

								netOK = ApplicationUtils
										.netState(PushService.this);
								mClient.CLTSetNetState(netOK ? 1 : 0);
								Log.i("PushServiceWhile",
										"PushServiceWhile~~~~~~~~~~~~~~~~~~~~~~~~网络: "
												+ netOK);
							}

							// Zero means no refresh is pending. Example: an update push at 10,000
							// ms stamps the time, a second push at 10,500 leaves it alone, and the
							// first pass at 12,000 ms or later refreshes once and resets it to
							// zero.
							if (lPushTimerBeginTime > 0) {
								long lCurTime = System.currentTimeMillis();
								if (lCurTime - lPushTimerBeginTime >= 2000) {
									lPushTimerBeginTime = 0;
									updataAndSendBroadcast();
								}
							}

							// Drains every queued push while logged in; a negative return means
							// nothing is left for this pass.
							while (mClient.IsLogin()) {
								ret = mClient.GetPushMsg();
								if (ret < 0) {
									break;
								}

								Log.d("serviceret", String.valueOf(ret) + "");
								if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE
										|| ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE) {
									if (lPushTimerBeginTime == 0) {
										lPushTimerBeginTime = System
												.currentTimeMillis();
									}
								} else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST) {
									updataAndSendBroadcast();
								} else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED) {
									// Handled on the main thread, which releases the client and
									// runs cleanup; polling ends first, so no thread calls the
									// released client.
									isrun = false;
									hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
									break;
								} else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_ALARM) {
									// A new alarm goes to the handler's HaveData branch.
									hander.sendMessage(Message.obtain(hander, HaveData,
											CommonData.getPushAlarm(mClient)));
								}
							}
						}
						// An interrupt here ends the thread through the catch below.
						Thread.sleep(2000);
					}

				} catch (InterruptedException e) {

					e.printStackTrace();
				}

			}
		};
		poller.start();
		super.onStart(intent, startId);
	}

	/**
	 * Created as a field while the service is constructed, so it handles messages on the main
	 * thread, apart from the poll thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == HaveData) {

				MessageInfo message = (MessageInfo) msg.obj;
				devName = message.getName();
				String notifyMessage = message.getMessage();
				// The alarm is stored at the head of a new list, with older entries after it. When
				// AppMain has no list, the alarm is not stored but still notifies.
				if (appMain.getAlarmList() != null) {
					ArrayList<MessageInfo> newList = new ArrayList<MessageInfo>(
							appMain.getAlarmList().size() + 1);
					newList.add(message);
					newList.addAll(appMain.getAlarmList());
					appMain.setAlarmList(newList);
				}
				vibrateAndSound(devName, notifyMessage, message);

			} else if (msg.what == RELOGIN_PASS_ERROR) {
				// Only the password case releases the client before shutting down; the user-id
				// case skips the release.
				appMain.getPlayerclient().RealseClient();
				// onDestroy cancels every notification, so the notice comes after it.
				onDestroy();
				reLoginPassErrorNotify();
			} else if (msg.what == RELOGIN_USERID_ERROR) {
				onDestroy();
				reLoginPassErrorNotify();
			}

		};
	};

	/**
	 * Reloads AppMain's node list from the server, then tells listeners on MY_RECEIVER to redraw.
	 */
	public void updataAndSendBroadcast() {
		CommonData.GetDataFromServer(appMain.getPlayerclient(),
				appMain.getNodeList());
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MY_RECEIVER");
		sendBroadcast(intent);
	}

	/**
	 * Installs a fresh client and an empty node list, then reloads user info from the config file.
	 * It does not log in.
	 */
	public PlayerClient recreateClient() {
		Log.e("ServiceStop", "ServiceStop:客户端死\ufffd??");
		PlayerClient mClient = new PlayerClient();
		appMain.setPlayerclient(mClient);
		List<PlayNode> list = new ArrayList<PlayNode>();
		appMain.setNodeList(list);
		initeDate();
		playClientIsAlive = false;

		return mClient;
	}

	/**
	 * Requires user info in AppMain and falls back to recreateClient without it. A positive
	 * LoginEx result fetches the node list. Error -101 or -102 is routed to hander as a user-id or
	 * password failure; any other error does nothing more.
	 */
	public void reconnetClient(PlayerClient mClient) {
		if (appMain.getUserInfo() != null) {
			String sDevVendorFlag = "def";
			// The vendor flag stays "def" unless CustomName matches one of these two names.
			if ("cawdview_custom".equals(StreamData.CustomName)
					|| "qmeye_custom".equals(StreamData.CustomName)) {
				sDevVendorFlag = "qianming";
			}
			mClient.InitParam(appMain.getUserInfo().getAddress(), appMain
					.getUserInfo().getPort(), appMain.getUserInfo()
					.getUserName(), appMain.getUserInfo().getPassword(),
					appMain.getUserInfo().getImsi(), initeLogin(this));

			mClient.SetSaveMode(appMain.getUserInfo().isLocalMode() ? 1 : 0);
			mClient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);

			mClient.SetSaveDirName(StreamData.NodelistXmlname);
			reconnectTimes++;
			int result = mClient.LoginEx();
			if (result > 0) {
				CommonData.GetDataFromServer(mClient, appMain.getNodeList());
			} else {
				int error = mClient.GetLastErrorEx();
				if (error == -101) {
					hander.sendEmptyMessage(RELOGIN_USERID_ERROR);
				} else if (error == -102) {
					hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
				}

			}
		} else {
			recreateClient();
		}

	}

	public TLoginParam initeLogin(Context con) {
		return Utility.initeLogin(con);
	}

	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);

	}

	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * Also called directly from hander. Clearing isrun lets the poll loop finish its current pass
	 * and stop.
	 */
	public void onDestroy() {
		isrun = false;
		if (nm != null) {
			nm.cancelAll();
		}
		if (mediaPlayerAlarm != null)
			mediaPlayerAlarm.release();
		Log.e("message", "service stop");
		super.onDestroy();

	}

	/**
	 * Config values from the file, when it exists, replace the StreamData defaults. ServerAddress
	 * must be "host:port" with a numeric port, for example "a:8300" gives address "a" and port
	 * 8300. The split runs outside the try, so other forms throw from here.
	 */
	void initeDate() {
		StreamData.ConfigXmlname = "//data//data//" + getPackageName()
				+ "//" + StreamData.ConfigXmlname_1;
		StreamData.NodelistXmlname = "//data//data//" + getPackageName();
		ConfigXml tmpXml = new ConfigXml();
		try {
			File file = new File(StreamData.ConfigXmlname);
			if (file.exists()) {
				String xml = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xml);
				Log.d("tmpXml.username", tmpXml.username);
				StreamData.ServerAddress = tmpXml.server;

				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] temp = StreamData.ServerAddress.split(":");
		final String address = temp[0];
		final int port = Integer.parseInt(temp[1]);
		UserInfo userInfo = new UserInfo(address, StreamData.UserName,
				StreamData.Password, Utils.getImsi(this), port, false);
		appMain.setUserInfo(userInfo);

	}

	public void Vibrate(final Service service, long milliseconds) {
		Vibrator vib = (Vibrator) service
				.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	public void send(MessageInfo msg) {
		Intent intent = new Intent("android.intent.action.MY_BROADCAST"); // 创建Intent对象
		intent.putExtra("msg", msg);
		sendBroadcast(intent);// 发送广播
	}

	/**
	 * A ckwurao value of 1 suppresses notification, vibration and sound together; a ckvoice value
	 * of 1 adds the alarm sound.
	 */
	public void vibrateAndSound(String devName, String strJson,
			MessageInfo message) {

		ckwurao = SharedPrefsUtil.getValue(PushService.this, "ckwurao",
				ckwurao);
		ckVioce = SharedPrefsUtil.getValue(PushService.this, "ckvoice", ckVioce);
		if (1 != ckwurao) {
			myNotify(devName, strJson, message);
			Vibrate(PushService.this, 1000);
			if (1 == ckVioce) {
				try {
					if (mediaPlayerAlarm != null) {
						mediaPlayerAlarm.start();
					}
				} catch (IllegalStateException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Notification id 1 is reused, so each alarm replaces the previous one and the re-login
	 * notice. A tap opens the live list while the client is logged in, and the login screen
	 * otherwise.
	 */
	public void myNotify(String devName, String strJson, MessageInfo message) {
		if (nm == null) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Notification n = new Notification(R.drawable.icon1, strJson,
				System.currentTimeMillis());

		n.flags |= Notification.FLAG_SHOW_LIGHTS; // 指示灯
		n.ledARGB = 0xFFFFFF00; // 指示灯为黄色
		n.ledOnMS = 300; // 亮的时间
		n.ledOffMS = 1000;
		n.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后，通知栏消失
		Intent intent;
		if (playClientIsAlive) {
			intent = new Intent(this, AcLiveListNew.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(this, AcLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, "", devName + ":" + strJson, contentIntent);

		nm.notify(1, n);
	}

	/**
	 * True only when the top activity of the most recent task is AcLiveListNew.
	 */
	public boolean isAppOnForeground() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			Log.i("top Activity", "top Activity = "
					+ tasksInfo.get(0).topActivity.getClassName());

			// 应用程序位于堆栈的顶层
			if (AcLiveListNew.class.getName().equals(
					tasksInfo.get(0).topActivity.getClassName())) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Uses request code R.string.app_name rather than myNotify's 1, so the two pending intents are
	 * kept apart even though both notices share id 1.
	 */
	public void reLoginPassErrorNotify() {

		String notifySring = getString(R.string.re_login_error);
		if (nm == null) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Notification n = new Notification(R.drawable.icon1, notifySring,
				System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_SOUND; // 系统默认声音提醒

		n.flags |= Notification.FLAG_SHOW_LIGHTS; // 指示灯
		n.ledARGB = 0xFFFF0000;
		n.ledOnMS = 300; // 亮的时间
		n.ledOffMS = 1000;// 灭的时间
		n.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后，通知栏消失

		Intent intent;
		intent = new Intent(this, AcLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, "", notifySring, contentIntent);

		nm.notify(1, n);
	}
}
