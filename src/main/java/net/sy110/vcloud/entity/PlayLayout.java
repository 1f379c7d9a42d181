/*
 * Hosts one VideoCanvas inside a RelativeLayout and drives its connect, play and stop lifecycle.
 * initeView creates the canvas. initeData prepares it for a PlayNode and starts a polling thread
 * that, every 800 ms, feeds the canvas state into reconnet and posts the result to handler, which
 * reports to the StateChangeListener. reconnet keeps iPlayFlowState as a small state machine whose
 * timeouts are measured from reconnectTime, and it posts a reconnect after a failure. initeCanvas
 * picks a grid, setLand hooks pre-draw so canvas() recomputes the tile rectangle on size changes,
 * and touch handling toggles menus and reports swipes.
 */
package net.sy110.vcloud.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Player.Core.PlayerClient;

import net.sy110.vcloud.PushService;
import net.sy110.vcloud.R;
import net.sy110.vcloud.utils.ApplicationUtils;
import net.sy110.vcloud.utils.CancelAlarmPushThread;
import net.sy110.vcloud.utils.SetAlarmPushThread;
import net.sy110.vcloud.utils.Utils;

@SuppressLint("HandlerLeak")
public class PlayLayout extends RelativeLayout implements Runnable {
	/**
	 * Login and access errors that reconnet copies straight into iPlayFlowState. No switch case
	 * there matches a negative flow state, so the flow stays put until play, playAll or Reconnect
	 * sets CONNECTTING again.
	 */
	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;

	/**
	 * Styles accepted by initeCanvas; each value is the tile count of the grid.
	 */
	public static final int ROW_TOTAL_1 = 1;
	public static final int ROW_TOTAL_4 = 4;
	public static final int ROW_TOTAL_8 = 8;
	public static final int ROW_TOTAL_9 = 9;
	public static final int ROW_TOTAL_12 = 12;
	public static final int ROW_TOTAL_16 = 16;
	public static final int ROW_TOTAL_25 = 25;

	/**
	 * Flipped by onTouchEvent: isMenu follows centre taps, and isShow is set once the control
	 * buttons are shown, so the next centre tap hides them instead.
	 */
	public boolean isMenu;
	public boolean isShow;
	/**
	 * Volatile because the polling thread reads it while stopRun clears it from another thread.
	 */
	private volatile boolean isRun = false;
	/**
	 * Selected tile, set by selectCanvas. isDoubleClick only counts taps on this index.
	 */
	public int index = 0;
	/**
	 * Double-click state: count is 1 between a first tap and the run() that resets it 200 ms
	 * later; fTime holds that first tap's time.
	 */
	private int count = 0;
	private long fTime = 0;

	float cx = 0.0f;
	float cy = 0.0f;

	public VideoCanvas canvas;
	public int viewsNum;

	boolean isMoved = false;

	private boolean isSinglePlayView = false;
	public boolean isLand = true;

	StateChangeListener stateChangeListener;

	/**
	 * Codes shared by canvas states and iPlayFlowState; STATE is instead the handler's message
	 * type.
	 */
	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;
	public static final byte STOP = 4;
	public static final int STATE = 0;
	int iPlayFlowState;
	int playState;

	boolean isMoveStop = false;
	boolean isShowPtz = false;

	/**
	 * Maps a state code to display text. CONNECTTING gives an empty string, and codes without a
	 * case, STOP (4) among them, keep the stop text.
	 */
	public static String GetDescription(Context con, int state) {
		String des = con.getString(R.string.stop);
		switch (state) {
		case -13:
			des = con.getString(R.string.max_channel);
			break;
		case -12:
			des = con.getString(R.string.unsupport_device);
			break;
		case -10:
			des = con.getString(R.string.no_data);
			break;
		case -11:
			des = con.getString(R.string.exception_error);
			break;
		case -9:
			des = con.getString(R.string.net_error);
			break;
		case READY:
			des = con.getString(R.string.ready);
			break;
		case CONNECTTING:
			des = "";
			break;
		case PLAYING:
			des = con.getString(R.string.stop);
			break;
		case CONNECTTING_FAIL:
			des = con.getString(R.string.connect_fail);
			break;
		}
		return des;
	}

	private Point pointStart = new Point();
	private Point pointEnd = new Point();

	/**
	 * Built with the no-argument Handler, so it binds to the Looper of the thread that constructs
	 * the layout, and listener calls run there. IsTempAudio and IsTempPPT remember the last
	 * reported value, so isAudio and isTalk fire only on change; since both start false, an
	 * initial false is never reported.
	 */
	Handler handler = new Handler() {
		boolean IsTempPPT = false;
		boolean IsTempAudio = false;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE:
				// arg2 carries iPlayFlowState as set by the polling thread.
				stateChangeListener.stateChange(msg.arg2,
						canvas.getPlayFrameRate());
				stateChangeListener.isPlaying(msg.arg2 == PLAYING);
				stateChangeListener.isRecord(canvas.getVideoRecordState());
				boolean IsAudio = canvas.player.GetIsVoicePause();
				if (IsTempAudio != IsAudio) {
					IsTempAudio = IsAudio;
					stateChangeListener.isAudio(IsTempAudio);
				}
				boolean IsPPT = canvas.player.GetIsPPT();
				if (IsTempPPT != IsPPT) {
					IsTempPPT = IsPPT;
					stateChangeListener.isTalk(IsTempPPT);
				}
				break;
			}
		}
	};

	public PlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PlayLayout(Context context) {
		super(context);

	}

	/**
	 * Must run before the other methods, which all dereference canvas; con is also used later for
	 * toasts and alarm threads.
	 */
	public void initeView(Context con, boolean isScreenScale) {
		this.con = con;
		canvas = new VideoCanvas(0, 0, con, isScreenScale);
		addView(canvas.getView());

	}

	/**
	 * A prepared canvas is stopped before being prepared again. Only the first call while isRun is
	 * false starts the polling thread; later calls just re-prepare, and the thread ends once
	 * stopRun clears isRun.
	 */
	public void initeData(PlayNode node, int stream) {
		if (canvas != null) {
			if (canvas.isPrepared()) {
				try {
					canvas.stop();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			canvas.Prepare(node.getName(), node.getDeviceId(), true,
					node.getRoute(), stream);

		}

		if (!isRun) {
			isRun = true;
			new Thread() {
				@Override
				public void run() {
					try {
						while (isRun) {
							// When the network or client flag is down, the poll is skipped but the
							// 800 ms sleep still runs.
							if (ApplicationUtils.netOK) {
								if (PushService.playClientIsAlive) {
									int state = canvas.getState();
									// -201 is treated as still connecting
									if (state == -201) {
										state = CONNECTTING;
									}

									// Runs before sendMessage so the message carries the state
									// after this poll's transition.
									reconnet(state);
									handler.sendMessage(Message.obtain(handler,
											STATE, 0, iPlayFlowState));
								}
							}
							Thread.sleep(800);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	}

	/**
	 * Start of the current timeout window, reset by play, playAll, Reconnect and the reconnet
	 * transitions.
	 */
	long reconnectTime;

	/**
	 * Example: the flow is CONNECTTING and the canvas keeps reporting 1 for over 30 s, so it moves
	 * to CONNECTTING_FAIL. More than 6 s later that case posts PlayRunnble, whose Reconnect sets
	 * CONNECTTING again. The CONNECTTING_FAIL case does not reset reconnectTime, so each later
	 * poll posts again until that happens.
	 */
	public void reconnet(int state) {
		// STOP ends all automatic handling; stop, stopChannel and StopRunable set it.
		if (iPlayFlowState == STOP)
			return;
		if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR
				|| state == NPC_D_MPI_MON_ERROR_REJECT_ACCESS
				|| state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			iPlayFlowState = state;
			return;
		}

		Log.e("playState", "当前状态:" + state + "上次状态：" + iPlayFlowState);
		switch (iPlayFlowState) {
		case CONNECTTING:
			// Covers READY (0) and negative codes with a 20 s window; -201 was mapped to
			// CONNECTTING by the caller and gets the 30 s window instead.
			if (state <= 0) {
				Log.i("playState", "等待连接中，state=" + state);
				long current = System.currentTimeMillis();
				if (current - reconnectTime > 20000) {
					iPlayFlowState = CONNECTTING_FAIL;
					reconnectTime = System.currentTimeMillis();
				}
			} else if (state == CONNECTTING) {
				long current = System.currentTimeMillis();
				if (current - reconnectTime > 30000) {
					iPlayFlowState = CONNECTTING_FAIL;
					reconnectTime = System.currentTimeMillis();
					Log.e("playState", "等待连接中，超时重连设备.");
				}
			} else if (state == PLAYING) {
				reconnectTime = System.currentTimeMillis();
				iPlayFlowState = PLAYING;
			} else if (state == CONNECTTING_FAIL) {
				reconnectTime = System.currentTimeMillis();
				iPlayFlowState = CONNECTTING_FAIL;
				Log.e("playState", "连接设备失败.");
			}
			break;
		case PLAYING:
			// reconnectTime is last set on entering PLAYING and is not refreshed while playing.
			// After 10 s of playback, a single negative state therefore already marks failure.
			if (state < 0) {
				long current = System.currentTimeMillis();
				if (current - reconnectTime > 10000) {//最大空闲时间10s
					iPlayFlowState = CONNECTTING_FAIL;
					reconnectTime = current;
				}
			} else if (state != PLAYING) {
				iPlayFlowState = CONNECTTING_FAIL;
				reconnectTime = System.currentTimeMillis();
			}
			break;
		case CONNECTTING_FAIL:
			long current = System.currentTimeMillis();
			if (current - reconnectTime > 6 * 1000) {//6秒连接一次设备
				handler.post(new PlayRunnble(index));
				Log.e("playState", "连接失败，重连设\ufffd??.");
			}
			break;
		}
	}

	public boolean isLand() {
		return isLand;
	}

	/**
	 * Each call replaces the pre-draw listener of the call before. Returning true lets the draw
	 * proceed.
	 */
	public void setLand(boolean isLand) {
		this.isLand = isLand;
		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int hight = getMeasuredHeight();
				int width = getMeasuredWidth();
				// The cached size starts at 0, so the first draw with a real size runs canvas();
				// later draws recompute only when the measured size changes.
				if (width != playWidth || playHight != hight) {
					playHight = hight;
					playWidth = width;
					canvas();
				}
				return true;
			}
		});
	}

	ViewTreeObserver.OnPreDrawListener preDrawListener;

	int playWidth = 0;
	int playHight = 0;
	/**
	 * Set by initeCanvas. canvas() divides by row, so it needs a handled style first. Styles
	 * without a case leave row and total unchanged.
	 */
	int row = 0;
	public int total = 0;

	public int gettotal() {
		return total;
	}

	public void settotal(int total) {
		this.total = total;
	}

	public boolean isRun() {
		return isRun;
	}

	/**
	 * The polling thread leaves its loop after its current sleep; stop() then halts the canvas on
	 * another thread.
	 */
	public void stopRun() {
		isRun = false;
		stop();
	}

	public void release() {
		if (canvas.isPrepared()) {
			canvas.release();
		}
	}

	public boolean isPlayed() {
		return canvas.isPlayed();
	}

	public void setPTZ(int command, int length) {
		if (canvas.isPlayed()) {
			canvas.player.SetPtz(command, length);
		}
	}

	public void setPTZEx(int command, int length) {
		if (canvas.isPlayed()) {
			canvas.player.SetPtz(command, length);
		}
	}

	/**
	 * Synchronized because PlayRunnble calls it on the handler thread while other callers may use
	 * it too. It toggles: a playing canvas is stopped, and any other prepared canvas restarts with
	 * a fresh CONNECTTING window.
	 */
	public synchronized void Reconnect() {
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.stop();
			} else {
				iPlayFlowState = CONNECTTING;
				reconnectTime = System.currentTimeMillis();
				canvas.Reconnect();
			}
		}
	}

	/**
	 * Same toggle as Reconnect but starts with canvas.Play instead of canvas.Reconnect.
	 */
	public void play() {
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.stop();
			} else {
				iPlayFlowState = CONNECTTING;
				reconnectTime = System.currentTimeMillis();
				canvas.Play();
			}
		}
	}

	/**
	 * Like play() on a stopped canvas: restarts with the timer reset.
	 */
	public void playAll() {
		if (canvas.isPrepared()) {
			iPlayFlowState = CONNECTTING;
			reconnectTime = System.currentTimeMillis();
			canvas.Play();

		}
	}

	/**
	 * Silently does nothing unless the canvas is prepared and playing; the no-argument form shows
	 * a toast instead.
	 */
	public void snap(String path) throws Exception {
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.setSnap(path);
			}
		}
	}

	public void snap() throws Exception {
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.setSnap();
			} else {
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * True only when setVideo was called, that is, the canvas was prepared and playing.
	 */
	public boolean record() throws Exception {
		boolean result = false;
		if (canvas.isPrepared()) {

			if (canvas.isPlayed()) {

				canvas.setVideo();
				result = true;
			} else {
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT)
						.show();
			}
		}
		return result;
	}

	/**
	 * The handler parameter shadows the field, so the caller's handler, not the state handler,
	 * goes to the started thread along with the device id and the IMSI.
	 */
	public void setAlarm(PlayerClient pc, boolean ifAlarm, Handler handler) {
		if (canvas.isPrepared()) {
			if (ifAlarm) {
				new SetAlarmPushThread(con, pc, canvas.DevId,
						Utils.getImsi(con), handler).start();
			} else {
				new CancelAlarmPushThread(con, pc, canvas.DevId,
						Utils.getImsi(con), handler).start();
			}
		}
	}

	/**
	 * Runs off the calling thread. STOP is set first so polls no longer trigger reconnects; then
	 * canvas.Stop() is called once per pass for 16 passes, each pass guarded by isPrepared.
	 */
	public void stop() {
		new Thread() {

			@Override
			public void run() {
				iPlayFlowState = STOP;
				for (int i = 0; i < 16; i++) {
					if (canvas.isPrepared()) {
						try {
							Log.e("Stop()", "Stop()---->");
							canvas.Stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}.start();

	}

	/**
	 * Synchronous single Stop on the caller's thread, unlike stop().
	 */
	public void stopChannel() {
		if (canvas.isPrepared()) {
			try {
				iPlayFlowState = STOP;
				canvas.Stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Grid per style: 1→1×1, 4→2×2, 8→2×4, 9→3×3, 12→3×4, 16→4×4, 25→5×5. isSinglePlayView is
	 * only ever set true here. Also arms the 20 s stop check.
	 */
	public void initeCanvas(int style) {
		// Records the requested style even when no case handles it.
		viewsNum = style;
		switch (style) {
		case ROW_TOTAL_1:
			row = 1;
			total = ROW_TOTAL_1;
			isSinglePlayView = true;
			break;
		case ROW_TOTAL_4:
			row = 2;
			total = ROW_TOTAL_4;
			break;
		case ROW_TOTAL_8:
			row = 2;
			total = ROW_TOTAL_8;
			break;
		case ROW_TOTAL_9:
			row = 3;
			total = ROW_TOTAL_9;
			break;
		case ROW_TOTAL_12:
			row = 3;
			total = ROW_TOTAL_12;
			break;
		case ROW_TOTAL_16:
			row = 4;
			total = ROW_TOTAL_16;
			break;
		case ROW_TOTAL_25:
			row = 5;
			total = ROW_TOTAL_25;
			break;
		}
		// Re-registers the pre-draw hook so the new grid is laid out on the next draw.
		setLand(isLand);
		stopDelayed(false);
		Log.w("isShow", "播放" + total + "个画\ufffd??");
	}

	/**
	 * stopHandler, stopRunble and fragmentIsStop make up the delayed stop check armed by
	 * stopDelayed.
	 */
	public Handler stopHandler = new Handler();
	StopRunable stopRunble = new StopRunable();
	public boolean fragmentIsStop = false;

	/**
	 * 20秒后检查并停止画面
	 */
	public void stopDelayed(boolean fragmentIsStop) {
		// Removing the pending check first keeps at most one queued, and each call restarts the
		// full 20 s.
		this.fragmentIsStop = fragmentIsStop;
		stopHandler.removeCallbacks(stopRunble);
		stopHandler.postDelayed(stopRunble, 20 * 1000);
	}

	public void playCanvas(int style) {
		initeCanvas(style);
		canvas();
	}

	public class CanvasInfo {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	/**
	 * Sizes the single canvas as one tile and centres the grid vertically, with m absorbing
	 * integer-division remainders. Example, landscape 1280×730 with style 9: h=730/3=243,
	 * columns=3, w=426, m=365-(3*243/2)=365-364=1. Portrait 720×1280 with style 8: columns=2,
	 * w=360, h=1280/4=320, m=640-640=0.
	 */
	public void canvas() {

		int width = playWidth;
		int height = playHight;
		int h, w, m;
		int columns;

		if (isLand) {
			h = height / row;
			columns = total / row;
			w = width / columns;
			Log.d("hmaaaa", "land , w:" + width + ",h" + height + ",rows:"
					+ columns);
		} else {
			columns = row;
			w = width / columns;
			h = (height / (total / columns));
			Log.d("hmaaaa", "potrat , w:" + width + ",h" + height + ",rows:"
					+ columns);
		}

		m = playHight / 2 - ((total / columns) * h / 2);
		canvas.setPosition(0, m);
		canvas.setSize(w, h);
		canvas.isShow = true;
	}

	/**
	 * Height comes from getHeight in both orientations, and m centres it against the cached
	 * height. Passes before index hide the canvas; the pass at index shows it full width, so an
	 * index of 16 or more leaves it hidden at size 0.
	 */
	public void canvasToOne(int index) {
		isSinglePlayView = true;
		int w = playWidth;
		int h = 0, m = 0;
		if (isLand) {
			h = getHeight();

		} else {
			h = getHeight();
		}
		m = playHight / 2 - h / 2;

		for (int i = 0; i < 16; i++) {

			if (i == index) {
				canvas.isShow = true;
				canvas.setPosition(0, m);
				canvas.setSize(w, h);
				// There is one canvas, so later passes must not hide it again.
				break;
			} else {
				canvas.isShow = false;
				canvas.setPosition(0, 0);
				canvas.setSize(0, 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointStart.x = (int) event.getX();
			pointStart.y = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			pointEnd.x = (int) x;
			pointEnd.y = (int) y;
			Log.d("BUG", "x: " + playWidth + " y: " + playHight);
			// A 200×200 px square around the centre of the cached play size.
			if (x >= playWidth / 2 - 100 && x <= playWidth / 2 + 100
					&& y >= playHight / 2 - 100 && y <= playHight / 2 + 100) {
				if (!isShow) {
					if (isMenu) {
						isMenu = false;

					} else {
						isMenu = true;

					}
					stateChangeListener.showMenuBtn(isMenu);
				} else {
					stateChangeListener.showControlBtn(false);
					isShow = false;
				}
			}
			// Horizontal drags longer than 300 px report direction: rightward gives true, leftward
			// false; shorter drags report nothing.
			if (Math.abs(pointEnd.x - pointStart.x) > 300
					&& pointEnd.x > pointStart.x) {
				stateChangeListener.isTouchMove(true);
			} else if (pointEnd.x < pointStart.x
					&& Math.abs(pointEnd.x - pointStart.x) > 300) {
				stateChangeListener.isTouchMove(false);
			}
			// 云台
			if (x > 0.015625 * playWidth && x < 0.0859375 * playWidth) {
				// Three column bands, each with two or three row bands given as fractions of the
				// cached size. Every hit hides the menu, shows the controls and sets isShow.
				if (y > 0.027777777777777776 * playHight
						&& y < 0.1527777777777778 * playHight) {
					Log.d("Touch", "云台按钮1");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				} else if (y > 0.43472222222222223 * playHight
						&& y < 0.5597222222222222 * playHight) {
					Log.d("Touch", "云台按钮2");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				} else if (y > 0.8416666666666667 * playHight
						&& y < 0.9666666666666667 * playHight) {
					Log.d("Touch", "云台按钮3");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				}
			} else if (x > 0.46328125 * playWidth
					&& x < 0.53359375 * playWidth) {
				if (y > 0.027777777777777776 * playHight
						&& y < 0.1527777777777778 * playHight) {
					Log.d("Touch", "云台按钮4");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				} else if (y > 0.8416666666666667 * playHight
						&& y < 0.9666666666666667 * playHight) {
					Log.d("Touch", "云台按钮5");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				}
			} else if (x > 0.9109375 * playWidth
					&& x < 0.98125 * playWidth) {
				if (y > 0.027777777777777776 * playHight
						&& y < 0.1527777777777778 * playHight) {
					Log.d("Touch", "云台按钮1");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				} else if (y > 0.43472222222222223 * playHight
						&& y < 0.5597222222222222 * playHight) {
					Log.d("Touch", "云台按钮2");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				} else if (y > 0.8416666666666667 * playHight
						&& y < 0.9666666666666667 * playHight) {
					Log.d("Touch", "云台按钮3");
					stateChangeListener.showMenuBtn(false);
					stateChangeListener.showControlBtn(true);
					isMenu = false;
					isShow = true;
				}
			}

			break;
		}
		return true;
	}

	public interface ShowStopLayoutListener {
		public void showStateListener(boolean state);

		public void isStop(boolean state);

		public void isMoveVisibleListener(boolean state);
	}

	ShowStopLayoutListener showListener;

	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(
			StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	/**
	 * The highlight is cleared then set again, and the view is raised above its siblings.
	 */
	public void selectCanvas(int index) {
		this.index = index;
		ResetCanvasBackground();
		canvas.setHightLight(true);
		canvas.getView().bringToFront();
	}

	public void ResetCanvasBackground() {
		canvas.setHightLight(false);
	}

	private Context con;

	/**
	 * Example: a tap at 0 ms sets count to 1 and schedules run() at 200 ms. A second tap at 150 ms
	 * passes the 500 ms test and toggles between canvasToOne and canvas(). A tap at 250 ms sees
	 * count 0 and starts over. Returns false only when a double click was handled.
	 */
	public boolean isDoubleClick(int n) {
		boolean result = true;
		if (count == 0 && index == n) {
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && index == n) {
			if (System.currentTimeMillis() - fTime < 500) {
				Log.i("count", "click~~~~~~!!!" + "count is " + count);
				if (!isSinglePlayView) {
					canvasToOne(n);
				} else {
					isSinglePlayView = false;
					canvas();
				}
				result = false;
			} else {
				count = 0;
			}
		}
		return result;
	}

	public Handler clickHandler = new Handler();

	@Override
	public void run() {
		count = 0;
	}

	public void setScreenScale(boolean isScreenScale) {
		canvas.setScreenScale(isScreenScale);
	}

	public boolean setIsAudio(boolean open) {
		return canvas.setIsAudio(open);
	}

	public boolean IsAudio() {
		return canvas.IsAudio();
	}

	/**
	 * Reports the inverse of the player's voice-paused flag, and false when not prepared.
	 */
	public boolean getAudio() {
		if (canvas.isPrepared()) {
			return !canvas.player.GetIsVoicePause();
		}
		return false;
	}

	public void setPPT(boolean isOpen) {
		canvas.setPPT(isOpen);
	}

	public boolean isPPT() {
		return canvas.IsPPt();
	}

	public boolean isPrepared() {
		return canvas.isPrepared();
	}

	/**
	 * 获取播放频率
	 */
	public int[] getPlayRate() {
		// Null unless the canvas is prepared and playing.
		if (canvas.isPrepared() && canvas.isPlayed()) {
			return canvas.getPlayRate();
		}
		return null;
	}

	public long getDataCount() {
		return canvas.getDatacount();
	}

	public void stopSnapVideo() {
		canvas.stopSnapVideo();
	}

	/**
	 * Posted by reconnet so Reconnect runs on the handler's thread.
	 */
	class PlayRunnble implements Runnable {
		int index;

		public PlayRunnble(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			Reconnect();
		}

	}

	/**
	 * Feeds its stored value to reconnet as the observed state.
	 */
	class ReconnectRun implements Runnable {

		int index;

		public ReconnectRun(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			reconnet(index);
		}

	}

	class StopRunable implements Runnable {

		@Override
		public void run() {
			// Runs 20 s after stopDelayed. With fragmentIsStop it always stops and releases a
			// prepared canvas; otherwise it does so only if the last layout left the canvas
			// hidden.
			if (canvas.isPrepared()) {
				if (fragmentIsStop) {
					Log.e("isShow", "\ufffd??0画面停止");
					try {
						iPlayFlowState = STOP;
						canvas.Stop();
						canvas.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!canvas.isShow) {
						Log.e("isShow", "\ufffd??0画面停止");
						try {
							iPlayFlowState = STOP;
							canvas.Stop();
							canvas.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

}
