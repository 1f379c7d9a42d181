// Stand-in for the vendor's camera SDK (which cannot be had): one player of a camera's live stream or a
// recorded file, against the cameras StandIn keeps in memory. Frames are a plain solid bitmap. Written
// for this project from how the app calls it.
package com.Player.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmProbe;
import com.Player.Source.TVideoFile;

/**
 * Receives no stream from the device. State moves from connecting to StandIn.connect's answer once
 * CONNECT_MS has passed and a later call runs update(). The byte count and frame rate come from
 * the clock and the fixed per-stream RATE and FPS values.
 */
public class PlayerCore {

	// bytes per ms and frames per s of the main (0) and the sub (1) stream
	static final int[] RATE = { 64, 16 };
	private static final int[] FPS = { 25, 15 };
	private static final long CONNECT_MS = 300;

	private String devId;
	private ImageView view;
	private int stream;
	private int state; // 0 ready, 1 connecting, 2 playing, 3 failed, 4 stopped, 6 paused, -101/-102 refused
	private long connectAt, playSince, bytes;
	private TVideoFile file; // the recorded file played, null for live
	private int fileTime;
	private boolean recording, audioOn, ppt;
	private String recordDir;
	private long recordStart;

	public PlayerCore(Context context) {
	}

	public void InitParam(String devId, int channel, ImageView view) {
		synchronized (StandIn.LOCK) {
			this.devId = devId;
			this.view = view;
		}
	}

	public void SetStreamType(int stream) {
		synchronized (StandIn.LOCK) {
			update();
			count();
			this.stream = stream == 1 ? 1 : 0;
		}
	}

	public void Play() {
		synchronized (StandIn.LOCK) {
			end();
			file = null;
			state = 1;
			connectAt = System.currentTimeMillis();
		}
	}

	public void Play(TVideoFile file) {
		synchronized (StandIn.LOCK) {
			Play();
			this.file = file;
			fileTime = (int) (StandIn.millis(file.eyear, file.emonth, file.eday, file.ehour, file.eminute, file.esecond)
					- StandIn.millis(file.syear, file.smonth, file.sday, file.shour, file.sminute, file.ssecond));
		}
		// nobody polls a recording's player, so it connects by itself
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(CONNECT_MS);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (StandIn.LOCK) {
					update();
				}
			}
		}.start();
	}

	public void Stop() {
		synchronized (StandIn.LOCK) {
			end();
			state = 4;
		}
	}

	public void Resume() {
		synchronized (StandIn.LOCK) {
			if (state == 6) {
				start();
			}
		}
	}

	public int GetPlayerState() {
		synchronized (StandIn.LOCK) {
			update();
			return state;
		}
	}

	public int PlayCoreGetCameraPlayerState() {
		return GetPlayerState() == 2 ? 1 : 0;
	}

	public int GetFileAllTime_Int() {
		synchronized (StandIn.LOCK) {
			return fileTime;
		}
	}

	public int GetFrameRate() {
		synchronized (StandIn.LOCK) {
			update();
			return state == 2 ? FPS[stream] : 0;
		}
	}

	public long GetDataCount() {
		synchronized (StandIn.LOCK) {
			update();
			count();
			return bytes;
		}
	}

	public String SetSnapPicture(String dir) {
		String id;
		synchronized (StandIn.LOCK) {
			update();
			if (state != 2) {
				return null;
			}
			id = devId;
		}
		File folder = new File(dir);
		folder.mkdirs();
		File f = new File(folder, id + "-" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				frame().compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return f.getPath();
	}

	public boolean GetIsSnapVideo() {
		synchronized (StandIn.LOCK) {
			return recording;
		}
	}

	public void SetSnapVideo(boolean on, String dir) {
		synchronized (StandIn.LOCK) {
			update();
			if (on && !recording && state == 2) {
				recording = true;
				recordDir = dir;
				recordStart = System.currentTimeMillis();
			} else if (!on) {
				endRecording();
			}
		}
	}

	public boolean GetIsVoicePause() {
		synchronized (StandIn.LOCK) {
			return !audioOn;
		}
	}

	public void OpenAudio() {
		synchronized (StandIn.LOCK) {
			audioOn = true;
		}
	}

	public void CloseAudio() {
		synchronized (StandIn.LOCK) {
			audioOn = false;
		}
	}

	public boolean GetIsPPT() {
		synchronized (StandIn.LOCK) {
			return ppt;
		}
	}

	public void StartPPT() {
		synchronized (StandIn.LOCK) {
			ppt = true;
		}
	}

	public void StopPPT() {
		synchronized (StandIn.LOCK) {
			ppt = false;
		}
	}

	/**
	 * Only stores the command and length on the camera model; nothing moves.
	 */
	public void SetPtz(int cmd, int len) {
		synchronized (StandIn.LOCK) {
			StandIn.Camera c = StandIn.resolve(devId);
			if (c != null) {
				c.lastPtzCmd = cmd;
				c.lastPtzLen = len;
			}
		}
	}

	public int CameraGetAlarmMotion(String devId, TAlarmMotionDetect out) {
		synchronized (StandIn.LOCK) {
			StandIn.Camera c = StandIn.resolve(devId);
			if (c == null) {
				return -1;
			}
			out.iLevel = c.motionLevel;
			return 0;
		}
	}

	public int CameraSetAlarmMotion(String devId, TAlarmMotionDetect in) {
		synchronized (StandIn.LOCK) {
			StandIn.Camera c = StandIn.resolve(devId);
			if (c == null) {
				return -1;
			}
			c.motionLevel = in.iLevel;
			return 0;
		}
	}

	public int CameraGetAlarmProbeEx(int x, String devId, TAlarmProbe out) {
		synchronized (StandIn.LOCK) {
			StandIn.Camera c = StandIn.resolve(devId);
			if (c == null) {
				return -1;
			}
			out.bIfEnable = c.probe;
			out.iChNo = StandIn.channelIndex(devId);
			return 0;
		}
	}

	public int CameraSetAlarmProbe(String devId, TAlarmProbe in) {
		synchronized (StandIn.LOCK) {
			StandIn.Camera c = StandIn.resolve(devId);
			if (c == null) {
				return -1;
			}
			c.probe = in.bIfEnable;
			return 0;
		}
	}

	// --- private helpers (callers hold StandIn.LOCK) ---

	// a live connection is answered by the camera CONNECT_MS after Play()
	private void update() {
		if (state == 1 && System.currentTimeMillis() - connectAt >= CONNECT_MS) {
			state = StandIn.connect(devId);
			if (state == 2 && file != null && !recorded()) {
				state = 3;
			}
			if (state == 2) {
				start();
			}
		}
	}

	// whether the camera holds a recording under the played file's name
	private boolean recorded() {
		for (StandIn.Recording r : StandIn.recordings) {
			if (r.devId.equals(devId) && r.fileName.equals(file.FileName)) {
				return true;
			}
		}
		return false;
	}

	private void start() {
		state = 2;
		playSince = System.currentTimeMillis();
		final ImageView v = view;
		if (v != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					v.setImageBitmap(frame());
				}
			});
		}
	}

	// adds the bytes received since playSince
	private void count() {
		if (state == 2) {
			long now = System.currentTimeMillis();
			bytes += (now - playSince) * RATE[stream];
			playSince = now;
		}
	}

	private void end() {
		update();
		count();
		endRecording();
	}

	private void endRecording() {
		if (!recording) {
			return;
		}
		recording = false;
		File folder = new File(recordDir);
		folder.mkdirs();
		File f = new File(folder, devId + "-" + recordStart + ".mp4");
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				// The file holds one line of text naming the device and the elapsed milliseconds,
				// not video, despite its .mp4 name.
				out.write(("stand-in recording of " + devId + ", " + (System.currentTimeMillis() - recordStart) + " ms\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the recording is lost, as when the card is full
		}
	}

	private static Bitmap frame() {
		Bitmap b = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff305070);
		return b;
	}
}
