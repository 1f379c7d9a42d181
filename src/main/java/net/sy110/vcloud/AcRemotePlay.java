/*
 * Plays one file from a remote playback search on a device, showing video in imgLive. onCreate
 * sets up a PlayerCore for the device id from the intent, calls Play, then sets the seek bar's
 * maximum from the file's total time. The file comes from AcRemoteSearchList.videoFile, so that
 * must be set before this screen opens. onDestroy stops the player.
 */
package net.sy110.vcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;

/**
 * 远程回放中的通道直接播放界面
 */
public class AcRemotePlay extends Activity implements View.OnClickListener {
	private String deviceId;

	private PlayerCore player;
	private ImageView imgLive;
	private TextView tvTitle;
	private SeekBar sbProgress;
	private int fileTime;
	/* 登录状态 */
	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;
	public static final byte STOP = 4;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		deviceId = getIntent().getStringExtra("deviceId");
        imgLive=(ImageView)findViewById(R.id.imgLive);
        sbProgress=(SeekBar) findViewById(R.id.sbProgressNew);
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		player=new PlayerCore(this);
		player.InitParam(deviceId, 1, imgLive);
		Play();
		// Read right after Play is called; the value sets the seek bar range.
		fileTime=player.GetFileAllTime_Int();
		sbProgress.setMax(fileTime);
		
	}

	/**
	 * Does nothing while the camera player state is 1 or the player is playing. State 6 calls
	 * Resume; states READY, CONNECTTING_FAIL or -10 start the file.
	 */
	public void Play() {
		
		// 未在播放时,暂停则恢复,否则开始播放
				if ((player.PlayCoreGetCameraPlayerState() != 1)
						&& (player.GetPlayerState() != PLAYING)) {

					if (player.GetPlayerState() == 6) {
						player.Resume();
					} else {
						if ((player.GetPlayerState() == PLAYING)
								|| (player.GetPlayerState() == READY)
								|| (player.GetPlayerState() == CONNECTTING_FAIL)
								|| (player.GetPlayerState() == -10)) {
							player.Play(AcRemoteSearchList.videoFile);
							System.out.println("-------------播放-----------------");
						}
					}
				
				}
		
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any click closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		player.Stop();
		super.onDestroy();
	}
	
	
}
