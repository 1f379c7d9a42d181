/*
 * Pairs an ImageView with a PlayerCore and tracks two flags. prepared is set by Prepare and
 * cleared by release; played is set by Play and Reconnect and cleared by stop. Layout calls move
 * and resize the view through one shared RelativeLayout.LayoutParams. getPlayRate turns the
 * player's byte counter into KB/s using a window kept in three fields, which are reset whenever
 * play starts or the player is seen not playing.
 */
package net.sy110.vcloud.entity;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;

/**
 * One video pane of PlayLayout: an ImageView the player draws into, and the player itself.
 * Prepare binds the player to a device; Play/stop start and end the stream. isPlayed() is true from
 * Play() or Reconnect() until stop(), Stop() or release().
 */
public class VideoCanvas {
	/**
	 * The PlayerCore state value that the rate methods treat as playing; any other state gives
	 * zero rates.
	 */
	private static final int STATE_PLAYING = 2;
	private static final int HIGHLIGHT_COLOR = 0xFF1E90FF;
	private static final int NORMAL_COLOR = Color.BLACK;
	private static final int HIGHLIGHT_BORDER = 2;

	public PlayerCore player;
	/**
	 * Device id given to Prepare.
	 */
	public String DevId;
	/**
	 * Set by PlayLayout when the pane is laid out visible.
	 */
	public boolean isShow;

	private ImageView imageView;
	/**
	 * One LayoutParams object is kept and changed in place; setLayoutParams is called again after
	 * each change so the view is laid out anew.
	 */
	private RelativeLayout.LayoutParams params;
	private boolean prepared = false;
	private boolean played = false;

	/**
	 * Traffic sampling for getPlayRate: start of the window, bytes at that time, and the last
	 * computed KB/s.
	 */
	private long rateTime = 0;
	private long rateCount = 0;
	private int kbPerSecond = 0;

	/**
	 * x and y are the pane's position in PlayLayout; it fills the layout until setSize.
	 */
	public VideoCanvas(int x, int y, Context context, boolean isScreenScale) {
		imageView = new ImageView(context);
		imageView.setBackgroundColor(NORMAL_COLOR);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = x;
		params.topMargin = y;
		imageView.setLayoutParams(params);
		// Called after the view exists, because it sets the view's scale type.
		setScreenScale(isScreenScale);
		player = new PlayerCore(context);
	}

	public ImageView getView() {
		return imageView;
	}

	/**
	 * Binds the player to a device channel and stream (0 main, 1 sub); does not play. The name and
	 * the live flag are not needed by the player.
	 */
	public void Prepare(String name, String devId, boolean isLive, int route,
			int stream) {
		player.InitParam(devId, route, imageView);
		player.SetStreamType(stream);
		DevId = devId;
		// prepared stays true through stop; only release clears it.
		prepared = true;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlayed() {
		return played;
	}

	public void Play() {
		player.Play();
		// played is set once player.Play() returns and does not say whether the stream connected;
		// getState reports that.
		played = true;
		resetRate();
	}

	/**
	 * Stops and plays again.
	 */
	public void Reconnect() {
		// Stop before Play restarts the stream on the same device and channel that Prepare set.
		player.Stop();
		player.Play();
		played = true;
		resetRate();
	}

	public void stop() {
		player.Stop();
		played = false;
	}

	public void Stop() throws Exception {
		stop();
	}

	/**
	 * Stops; Prepare must run again before the next play.
	 */
	public void release() {
		stop();
		prepared = false;
	}

	public int getState() {
		return player.GetPlayerState();
	}

	/**
	 * Snapshot into dir (only while the stream plays).
	 */
	public void setSnap(String dir) {
		player.SetSnapPicture(dir);
	}

	/**
	 * Snapshot into the user's snapshot folder.
	 */
	public void setSnap() {
		player.SetSnapPicture(Config.SnapDir);
	}

	/**
	 * Starts recording into the user's record folder, or stops a running recording.
	 */
	public void setVideo() {
		// Toggles recording: the new state is the opposite of the player's current recording flag.
		player.SetSnapVideo(!player.GetIsSnapVideo(), Config.RecordDir);
	}

	public boolean getVideoRecordState() {
		return player.GetIsSnapVideo();
	}

	public void stopSnapVideo() {
		// Checked first, so a call while not recording does nothing.
		if (player.GetIsSnapVideo()) {
			player.SetSnapVideo(false, Config.RecordDir);
		}
	}

	public void setPosition(int x, int y) {
		params.leftMargin = x;
		params.topMargin = y;
		imageView.setLayoutParams(params);
	}

	public void setSize(int w, int h) {
		params.width = w;
		params.height = h;
		imageView.setLayoutParams(params);
	}

	/**
	 * The selected pane gets a coloured border.
	 */
	public void setHightLight(boolean isHightLight) {
		if (isHightLight) {
			imageView.setBackgroundColor(HIGHLIGHT_COLOR);
			// The padding lets the background colour show around the picture as a frame
			// HIGHLIGHT_BORDER pixels wide.
			imageView.setPadding(HIGHLIGHT_BORDER, HIGHLIGHT_BORDER,
					HIGHLIGHT_BORDER, HIGHLIGHT_BORDER);
		} else {
			imageView.setBackgroundColor(NORMAL_COLOR);
			imageView.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * true stretches the picture over the pane, false keeps its proportions.
	 */
	public void setScreenScale(boolean isScreenScale) {
		imageView.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_XY
				: ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Turns sound on or off and returns whether it is on now.
	 */
	public boolean setIsAudio(boolean open) {
		if (open) {
			player.OpenAudio();
		} else {
			player.CloseAudio();
		}
		// Reads the state back from the player instead of returning open.
		return IsAudio();
	}

	public boolean IsAudio() {
		return !player.GetIsVoicePause();
	}

	/**
	 * Push-to-talk on or off.
	 */
	public void setPPT(boolean isOpen) {
		if (isOpen) {
			player.StartPPT();
		} else {
			player.StopPPT();
		}
	}

	public boolean IsPPt() {
		return player.GetIsPPT();
	}

	/**
	 * {frames per second, KB per second}; both 0 while not playing. The KB/s value is measured over
	 * windows of at least one second, so the first call after the stream starts gives 0.
	 */
	public synchronized int[] getPlayRate() {
		int[] rate = new int[2];
		if (player.GetPlayerState() == STATE_PLAYING) {
			long now = System.currentTimeMillis();
			long count = player.GetDataCount();
			// A new window starts on the first sample, or when the counter is below the stored
			// sample, which would otherwise give a negative rate.
			if (rateTime == 0 || count < rateCount) {
				rateTime = now;
				rateCount = count;
				kbPerSecond = 0;
			} else if (now - rateTime >= 1000) {
				// Bytes times 1000 divided by milliseconds gives bytes per second, and dividing by
				// 1024 gives KB. For example, 131072 bytes over 2000 ms gives
				// 131072*1000/2000/1024 = 64. Multiplying first avoids losing precision to integer
				// division.
				kbPerSecond = (int) ((count - rateCount) * 1000 / (now - rateTime) / 1024);
				rateTime = now;
				rateCount = count;
			}
			rate[0] = player.GetFrameRate();
			rate[1] = kbPerSecond;
		} else {
			resetRate();
		}
		return rate;
	}

	/**
	 * Text such as "25fps 64KB/s" while playing, "" otherwise.
	 */
	public String getPlayFrameRate() {
		// Checked here as well, so the rate window is reset and no text is built when not playing.
		if (player.GetPlayerState() != STATE_PLAYING) {
			resetRate();
			return "";
		}
		int[] rate = getPlayRate();
		return rate[0] + "fps " + rate[1] + "KB/s";
	}

	public long getDatacount() {
		return player.GetDataCount();
	}

	/**
	 * Synchronized like getPlayRate, so a reset cannot interleave with a sample.
	 */
	private synchronized void resetRate() {
		rateTime = 0;
		rateCount = 0;
		kbPerSecond = 0;
	}
}
