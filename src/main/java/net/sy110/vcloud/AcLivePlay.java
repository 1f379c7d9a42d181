/*
 * Shows one camera feed full-screen in landscape, with on-screen controls for play/stop, sound,
 * talk, snapshots, recording, stream quality, direction moves, presets and alarm arming. The
 * static playNode is handed to PlayLayout by initePlayDataAndPlay, which also starts a ModifyTime
 * thread that records the play time in StreamData.lastTimes. PlayLayout reports back through
 * StateChange, whose callbacks update the buttons, query the alarm state every TIMES callbacks and
 * switch to a neighbouring online node on a swipe. Alarm queries and changes run on worker threads
 * over the shared alarmProbe field and report to the UI through alarmHandler messages. The
 * runnable on hideHandler hides the control panel or menu five seconds after the last touch. The
 * lifecycle methods pair stopChannel with the ispause flag so that playback restarts on return.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmProbe;

import java.io.IOException;
import java.util.List;

import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.PlayLayout;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.entity.StateChangeListener;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.SaveRecord;
import net.sy110.vcloud.utils.SharedPrefsUtil;
import net.sy110.vcloud.utils.StreamData;

public class AcLivePlay extends Activity implements View.OnClickListener {

    /**
     * Read in onCreate without being set in this class, so it must be assigned before the activity
     * starts. When it is null, initePlayDataAndPlay and getAlartState skip their work and nothing
     * plays. Swipes in StateChange.isTouchMove replace it.
     */
    public static PlayNode playNode;
    private Activity context;

    public PlayLayout playLayout;
    /**
     * Set only by StateChange.isPlaying; the play button reads it to choose between stopChannel
     * and play.
     */
    public boolean isPlaying;

    private TextView tvState, tvState1, tvshowName;
    private TextView btnTalk, btnSound, btnSnap, btnRecord, btnAlarm, btnPlay, btnVieoQ;

    private Drawable sound_l, sound_h, snap_l, snap_h, record_l, record_h, alarm_l, alarm_h, play, puase;
    private Drawable talk_l, talk_h, vieoq_l, vieoq_h;

    private int black, blue;
    /**
     * Stream index passed to PlayLayout.initeData. The quality button toggles it between 1 and 0,
     * and 0 is shown with the vieoq_h drawable and text.
     */
    private int stream = 1;
    /**
     * Cleared by the back key and in onDestroy. Alarm query threads check it before calling the
     * device, so polls that start after it is cleared do nothing.
     */
    private boolean isRunAlarm = true;

    /**
     * Plays the confirmation sound after an alarm change succeeds; the instance is released and
     * replaced on each success message.
     */
    private MediaPlayer mediaPlayer;
    private AssetManager assetManager;
    private FrameLayout cloud_deck; // 控制面板
    private RelativeLayout menu_layout;
    private ShowProgress pd; // 加载提示框
    private Animation myaAnimation;
    private SharedPreferences sp;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    public AppMain appMain;
    private Button left, right, up, down, leftUp, leftDown, rightUp, rightDown;
    /**
     * Step value sent with the eight direction commands. onResume reads it from the progresslength
     * preference, with 3 as the default.
     */
    private int length;
    private static final String ROW_TOTAL = "ROW_TOTAL";
    private OnCloudClick onCloudClick;
    private PresetCloud presetCloud;
    /**
     * Created during construction on the main thread, so runnable always runs there. All auto-hide
     * scheduling goes through this handler.
     */
    private Handler hideHandler = new Handler();
    private PlayerCore pc;
    /**
     * Written by query threads and read by onClick and by CameraSetAlarmMotionThread. volatile
     * makes a probe assigned by a worker visible to the UI thread. It stays null until the first
     * query, and the alarm button does nothing while it is null.
     */
    private volatile TAlarmProbe alarmProbe;

    /* 云台命令 */
    public static final byte TIMES = 15; // 每隔多少次状态回调查询一次布防状态
    public static final byte MD_STOP = 0; // 停止
    public static final byte ACTION_ZOOMADD = 6;
    public static final byte ACTION_ZOOMReduce = 5;
    public static final byte ACTION_FOCUSADD = 7;
    public static final byte ACTION_FOCUSReduce = 8;
    public static final byte MD_UP = 9; // up
    public static final byte MD_DOWN = 10; // down
    public static final byte MD_LEFT = 11; // left
    public static final byte MD_RIGHT = 12; // right
    public static final byte CORE_UP_LEFT = 35; // left_top
    public static final byte CORE_UP_RIGHT = 36; // right_top
    public static final byte CORE_DOWN_LEFT = 37; // left_down
    public static final byte CORE_DOWN_RIGHT = 38; // right_down
    public static final byte ACTION_GOTO_PRESET_POSITION = 39; // 预制位;
    public static final byte ACTION_Circle_Add = 13;
    public static final byte ACTION_Circle_Reduce = 14;

    private boolean isShowControlBtn = false;
    /**
     * Order matters: PresetCloud uses the position in this array as the preset number for the
     * first ten ids, and as the zoom slot for the last four.
     */
    private int[] btnpreset_id = {R.id.btn_book_0, R.id.btn_book_1, R.id.btn_book_2, R.id.btn_book_3, R.id.btn_book_4, R.id.btn_book_5, R.id.btn_book_6, R.id.btn_book_7, R.id.btn_book_8, R.id.btn_book_9, R.id.btn_zoomin, R.id.btn_zoomout, R.id.btn_Changing, R.id.btn_AperTure};
    /**
     * Parallel to btnpreset_id and filled by InitView; PresetCloud finds the touched button by
     * comparing views with its entries.
     */
    private Button[] mPreset = new Button[btnpreset_id.length];
    /**
     * Indexed by i % 10 for buttons past the presets, so index 10 sends ACTION_Circle_Add,
     * index 11 ACTION_Circle_Reduce, index 12 ACTION_ZOOMADD and index 13 ACTION_FOCUSADD.
     */
    private Byte[] zoom = new Byte[]{ACTION_Circle_Add, ACTION_Circle_Reduce, ACTION_ZOOMADD, ACTION_FOCUSADD};
    /**
     * True while onPause or onStop has called stopChannel and onResume or onRestart has not yet
     * replayed. It keeps the stop from running twice in one cycle and keeps play from running when
     * nothing was paused.
     */
    private boolean ispause = false;
    /**
     * Allows one thumbnail snapshot per playback start. initePlayDataAndPlay resets it, and so
     * does the delayed check when the frame size is still zero.
     */
    private boolean isShot = false;
    boolean isGetAlarmMotion = false;

    /**
     * Values of msg.what for alarmHandler; the switch needs only that they are distinct.
     */
    private static final int CHEFANG_SUCCEED = 0X002b;
    private static final int CHEFANG_STATE = 0X0031;

    private static final int BUFANG_SUCCEED = 0X0035;
    private static final int BUFANG_STATE = 0X003b;
    private static final int GET_FAILED = 0X0062;
    private static final int SET_ERROE = 0X002c;
    private static final int DEVICE_UNUSABLE = 0X0030;

    private Resources res;

    /**
     * Order matters here. getDrawable must run before PlayNode, because initePlayDataAndPlay sets
     * button icons from those fields. InitView must also run before PlayNode, because it assigns
     * playLayout. pd is created just before PlayNode shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 横屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.ac_live_play);
        Log.d("BUG", "id" + this.toString());
        context = this;
        pc = new PlayerCore(this);
        assetManager = getAssets();
        appMain = (AppMain) context.getApplicationContext();
        fullScreenChange();
        getDrawable();
        InitView();
        sp = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created unacquired. onResume acquires it and onPause releases it, so the screen stays on
        // only while the activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        pd = new ShowProgress(this);
        playLayout.stopDelayed(false);

        // Starts with stream 1 and shows the loading dialog, which StateChange.isPlaying dismisses
        // once playback reports true.
        PlayNode(stream);

    }

    /**
     * Loads each low/high icon pair once and sets its bounds from its intrinsic size.
     * setCompoundDrawables draws nothing for a drawable without bounds, so every icon swap in this
     * class relies on these setBounds calls.
     */
    private void getDrawable() {
        res = context.getResources();
        blue = res.getColor(R.color.menu_bule);
        black = res.getColor(R.color.front_black);

        play = res.getDrawable(R.drawable.play);
        puase = res.getDrawable(R.drawable.puase);

        sound_l = res.getDrawable(R.drawable.sound_l);
        sound_h = res.getDrawable(R.drawable.sound_h);

        talk_l = res.getDrawable(R.drawable.talk_l);
        talk_h = res.getDrawable(R.drawable.talk_h);

        snap_l = res.getDrawable(R.drawable.snap_l);
        snap_h = res.getDrawable(R.drawable.snap_h);

        record_l = res.getDrawable(R.drawable.record_l);
        record_h = res.getDrawable(R.drawable.record_h);

        alarm_l = res.getDrawable(R.drawable.alarm_l);
        alarm_h = res.getDrawable(R.drawable.alarm_h);

        vieoq_l = res.getDrawable(R.drawable.vieoq_l);
        vieoq_h = res.getDrawable(R.drawable.vieoq_h);

        sound_l.setBounds(0, 0, sound_l.getIntrinsicWidth(), sound_l.getIntrinsicHeight());
        sound_h.setBounds(0, 0, sound_h.getIntrinsicWidth(), sound_h.getIntrinsicHeight());

        talk_l.setBounds(0, 0, talk_l.getIntrinsicWidth(), talk_l.getIntrinsicHeight());
        talk_h.setBounds(0, 0, talk_h.getIntrinsicWidth(), talk_h.getIntrinsicHeight());

        snap_l.setBounds(0, 0, snap_l.getIntrinsicWidth(), snap_l.getIntrinsicHeight());
        snap_h.setBounds(0, 0, snap_h.getIntrinsicWidth(), snap_h.getIntrinsicHeight());

        record_l.setBounds(0, 0, record_l.getIntrinsicWidth(), record_l.getIntrinsicHeight());
        record_h.setBounds(0, 0, record_h.getIntrinsicWidth(), record_h.getIntrinsicHeight());

        alarm_l.setBounds(0, 0, alarm_l.getIntrinsicWidth(), alarm_l.getIntrinsicHeight());
        alarm_h.setBounds(0, 0, alarm_h.getIntrinsicWidth(), alarm_h.getIntrinsicHeight());

        play.setBounds(0, 0, play.getIntrinsicWidth(), play.getIntrinsicHeight());
        puase.setBounds(0, 0, puase.getIntrinsicWidth(), puase.getIntrinsicHeight());

        vieoq_l.setBounds(0, 0, vieoq_l.getIntrinsicWidth(), vieoq_l.getIntrinsicHeight());
        vieoq_h.setBounds(0, 0, vieoq_h.getIntrinsicWidth(), vieoq_h.getIntrinsicHeight());

    }

    /**
     * Looks up the views and wires the listeners. Both panels start hidden until PlayLayout asks
     * for them through showControlBtn or showMenuBtn.
     */
    private void InitView() {
        onCloudClick = new OnCloudClick();
        presetCloud = new PresetCloud();
        cloud_deck = (FrameLayout) findViewById(R.id.cloud_deck);// 控制面板
        menu_layout = (RelativeLayout) findViewById(R.id.menu_layout);// 菜单面板

        // All preset and zoom buttons share presetCloud, which tells them apart by index rather
        // than by view id.
        for (int i = 0; i < btnpreset_id.length; i++) {
            mPreset[i] = (Button) findViewById(btnpreset_id[i]);
            mPreset[i].setOnTouchListener(presetCloud);
        }

        tvState = (TextView) findViewById(R.id.tvState);
        tvState1 = (TextView) findViewById(R.id.tvState1);
        tvshowName = (TextView) findViewById(R.id.tvshowName);

        // 播放
        btnPlay = (TextView) findViewById(R.id.tv_play);
        // 对讲
        btnTalk = (TextView) findViewById(R.id.tv_cloud_talk);
        // 声音
        btnSound = (TextView) findViewById(R.id.tv_cloud_sound);
        // 截图
        btnSnap = (TextView) findViewById(R.id.tv_cloud_snap);
        // 录像
        btnRecord = (TextView) findViewById(R.id.tv_cloud_record);
        // 布防
        btnAlarm = (TextView) findViewById(R.id.tv_cloud_alarm);
        // 视屏质量切换
        btnVieoQ = (TextView) findViewById(R.id.tv_video_quality);

        btnPlay.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnSnap.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        btnTalk.setOnClickListener(this);
        btnVieoQ.setOnClickListener(this);

        initeControlBtn();
        initePlayLayout();

        cloud_deck.setVisibility(View.INVISIBLE);
        menu_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts playback of the current playNode and shows the loading dialog. The dialog is shown
     * even when playNode is null and nothing starts.
     */
    public void PlayNode(int stream) {
        initePlayDataAndPlay(stream);
        pd.show();
    }

    /**
     * Every call turns talk and sound off, both on the layout and on the buttons, so switching
     * node or quality never carries them over. isShot is cleared so that a new thumbnail is taken.
     */
    public void initePlayDataAndPlay(int stream) {

        if (playNode != null) {
            playLayout.initeData(playNode, stream);
            tvshowName.setText(playNode.getName());
            playLayout.play();
            isShot = false;
            playLayout.setIsAudio(false);
            playLayout.setPPT(false);
            btnTalk.setCompoundDrawables(talk_l, null, null, null);
            btnTalk.setTextColor(black);

            btnSound.setCompoundDrawables(sound_l, null, null, null);
            btnSound.setTextColor(black);
            // Runs the last-time bookkeeping off the UI thread, since it ends in
            // SaveRecord.saveLastTime.
            new ModifyTime().start();
        }
    }

    /**
     * Keeps one entry per device in StreamData.lastTimes. The entry whose getdevID equals
     * playNode.node.dwNodeId is replaced by playNode with the current time; if none matches,
     * playNode is appended. Then the whole list is saved. Example: entries with devIDs 5 and 9
     * while node 9 plays, so index 1 is replaced and nothing is appended.
     */
    class ModifyTime extends Thread {

        @Override
        public void run() {
            super.run();
            boolean isadd = true;
            for (int i = 0; i < StreamData.lastTimes.size(); i++) {
                PlayNode lastNode = StreamData.lastTimes.get(i);
                int devID = lastNode.getdevID();
                int playdevID = playNode.node.dwNodeId;
                if (playdevID == devID) {
                    playNode.setLasttime(System.currentTimeMillis());
                    playNode.setdevID(playNode.getDeviceID());
                    StreamData.lastTimes.set(i, playNode);
                    isadd = false;
                    break;
                }
            }

            if (isadd) {
                playNode.setLasttime(System.currentTimeMillis());
                playNode.setdevID(playNode.getDeviceID());
                StreamData.lastTimes.add(playNode);
            }

            SaveRecord.saveLastTime(StreamData.lastTimeXmlname, StreamData.lastTimes);
        }

    }

    /**
     * 在播放状态下创建线程,查询设备的布防状态
     *
     * @param state 播放状态
     */
    public void getAlartState(final int state) {
        if (playNode != null) {
            // Queries only while playing. The result reaches the UI through alarmHandler because
            // the query runs on a worker thread.
            if (state == PlayLayout.PLAYING) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (isRunAlarm) {
                            // Filled here and assigned right after the query, so alarmProbe is
                            // never seen blank, and is non-null after the first attempt even if the
                            // query fails. The alarm button then toggles from whatever bIfEnable holds.
                            TAlarmProbe probe = new TAlarmProbe();
                            // Queries channel 0 of the node's getDeviceId. A return of 0 means
                            // success; any other value posts GET_FAILED, which disables the alarm
                            // button.
                            int ret = pc.CameraGetAlarmProbeEx(0, playNode.getDeviceId(), probe);
                            alarmProbe = probe;
                            if (ret == 0) {
                                // A bIfEnable other than 0 or 1 posts no message, so the button
                                // keeps its current look.
                                if (alarmProbe.bIfEnable == 0) {
                                    alarmHandler.sendEmptyMessage(CHEFANG_STATE);
                                } else if (alarmProbe.bIfEnable == 1) {
                                    alarmHandler.sendEmptyMessage(BUFANG_STATE);
                                }
                                Log.d("alarmchannel", "channel:" + alarmProbe.iChNo);
                            } else {
                                alarmHandler.sendEmptyMessage(GET_FAILED);
                            }
                            Log.d("TAlarmProbe", " sta :" + ret);
                        }
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Showing posts runnable for five seconds later, without removing a copy that is already
     * queued. Hiding removes every queued copy. The boolean argument is returned unchanged.
     */
    boolean showControlBtnEx(boolean show) {
        if (show) {
            Log.i("showControlBtn", "showControlBtn: show!!");
            cloud_deck.setVisibility(View.VISIBLE);
            hideHandler.postDelayed(runnable, 5000);
        } else {
            Log.i("showControlBtn", "showControlBtn: hide!!");
            cloud_deck.setVisibility(View.INVISIBLE);
            hideHandler.removeCallbacks(runnable);
        }
        isShowControlBtn = show;
        return show;
    }

    /**
     * Hiding the menu cancels the pending hide only when playLayout.isShow is false, so a timer
     * the control panel still needs is kept. Unlike showControlBtnEx, this method keeps no flag.
     */
    boolean showMenuBtnEx(boolean isMenu) {
        if (isMenu) {
            menu_layout.setVisibility(View.VISIBLE);
            hideHandler.postDelayed(runnable, 5000);
        } else {
            menu_layout.setVisibility(View.INVISIBLE);
            if (!playLayout.isShow) {
                hideHandler.removeCallbacks(runnable);
            }
        }
        return isMenu;
    }

    /**
     * Hides at most one panel per run: the control panel first if it is visible, otherwise the
     * menu. It also clears the matching flag on playLayout.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (cloud_deck.getVisibility() == View.VISIBLE) {
                cloud_deck.setVisibility(View.INVISIBLE);
                playLayout.isShow = false;
            } else if (menu_layout.getVisibility() == View.VISIBLE) {
                menu_layout.setVisibility(View.INVISIBLE);
                playLayout.isMenu = false;
            }
        }
    };

    /**
     * playLayout is assigned here, so every later use of it in this class depends on InitView
     * having run first. Both listeners are registered before initeView.
     */
    public void initePlayLayout() {
        playLayout = (PlayLayout) findViewById(R.id.play_layout);
        playLayout.setShowListener(new ShowStopLayout());
        playLayout.setStateChangeListener(new StateChange());
        playLayout.initeView(context, true);
        playLayout.initeCanvas(1);
        playLayout.setScreenScale(true);
    }

    // 全屏属性
    public void fullScreenChange() {
        Window window = getWindow();
        // 全屏隐藏状态栏
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Reloads the step value on each resume, so the stored preference applies to the next move. It
     * syncs the sound icon with playLayout, replays only if onPause or onStop stopped playback,
     * and acquires the wake lock that onPause releases.
     */
    @Override
    protected void onResume() {
        super.onResume();

        length = SharedPrefsUtil.getValue(this, "progresslength", 3);
        if (playLayout.getAudio()) {
            btnSound.setCompoundDrawables(sound_h, null, null, null);
        } else {
            btnSound.setCompoundDrawables(sound_l, null, null, null);
        }
        if (ispause) {
            playLayout.play();
            ispause = false;
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    /**
     * onRestart runs before onResume. After a return from stopped, the replay happens here and
     * clears ispause, so onResume then skips its own play.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ispause) {
            playLayout.play();
            ispause = false;
        }
    }

    /**
     * Every click first restarts the five-second auto-hide, then handles its button.
     */
    @Override
    public void onClick(View v) {
        hideHandler.removeCallbacks(runnable);
        hideHandler.postDelayed(runnable, 5000);
        switch (v.getId()) {

            case R.id.tv_play:
                // 播放、停止
                try {
                    // isPlaying holds the value from the last StateChange.isPlaying callback. down
                    // is assigned in initeControlBtn, so once the views are found, stopping also
                    // hides the control panel.
                    if (isPlaying) {
                        btnSound.setCompoundDrawables(sound_l, null, null, null);
                        playLayout.stopChannel();
                        if (down != null) {
                            showControlBtnEx(false);
                        }

                    } else {
                        playLayout.play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Exceptions from the snapshot are printed and swallowed, so a failed snap leaves the
            // screen unchanged.
            case R.id.tv_cloud_snap:
                try {
                    playLayout.snap();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The record icon is not changed here; it follows StateChange.isRecord.
            case R.id.tv_cloud_record:
                try {
                    playLayout.record();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Talk and sound are exclusive. Turning talk on also turns sound off and dims the
            // sound button. Turning talk off leaves sound off.
            case R.id.tv_cloud_talk:
                if (!playLayout.isPPT()) {
                    btnTalk.setCompoundDrawables(talk_h, null, null, null);
                    btnTalk.setTextColor(blue);
                    playLayout.setPPT(true);
                    playLayout.setIsAudio(false);
                    btnSound.setCompoundDrawables(sound_l, null, null, null);
                    btnSound.setTextColor(black);
                } else {
                    btnTalk.setCompoundDrawables(talk_l, null, null, null);
                    btnTalk.setTextColor(black);
                    playLayout.setPPT(false);
                }
                break;

            // Turning sound on also turns talk off. Both branches keep the button icons and
            // colours in step with the flags on playLayout.
            case R.id.tv_cloud_sound:
                if (!playLayout.getAudio()) {
                    playLayout.setIsAudio(true);
                    btnSound.setCompoundDrawables(sound_h, null, null, null);
                    btnSound.setTextColor(blue);
                    btnTalk.setCompoundDrawables(talk_l, null, null, null);
                    btnTalk.setTextColor(black);
                    playLayout.setPPT(false);
                } else {
                    playLayout.setIsAudio(false);
                    btnSound.setCompoundDrawables(sound_l, null, null, null);
                    btnSound.setTextColor(black);
                }
                break;

            // Toggles from the last known bIfEnable: 0 starts a thread that sets 1, and 1 starts
            // one that sets 0. The success or SET_ERROE message dismisses the dialog shown here.
            // When alarmProbe is null the click does nothing; for any other bIfEnable the dialog
            // is shown but no thread starts.
            case R.id.tv_cloud_alarm:

                if (alarmProbe != null) {
                    pd.show();

                    if (alarmProbe.bIfEnable == 0) {
                        CameraSetAlarmMotionThread alarmThread = new CameraSetAlarmMotionThread(1);
                        alarmThread.start();

                    } else if (alarmProbe.bIfEnable == 1) {

                        CameraSetAlarmMotionThread alarmThread = new CameraSetAlarmMotionThread(0);
                        alarmThread.start();
                    }
                }
                break;
            // Switches only after playLayout reports it has played. Example: stream 1 becomes 0,
            // the button shows vieoq_h, and PlayNode(0) restarts playback with talk and sound
            // reset.
            case R.id.tv_video_quality:
                if (playLayout.isPlayed()) {
                    stream = stream == 1 ? 0 : 1;
                    if (stream == 0) {
                        btnVieoQ.setCompoundDrawables(vieoq_h, null, null, null);
                        btnVieoQ.setText(getString(R.string.vieoq_h));
                        btnVieoQ.setTextColor(blue);
                    } else {
                        btnVieoQ.setCompoundDrawables(vieoq_l, null, null, null);
                        btnVieoQ.setText(getString(R.string.vieoq_l));
                        btnVieoQ.setTextColor(black);
                    }
                    PlayNode(stream);
                } else {
                    Show.toast(context, getString(R.string.vieoq_alarm));
                }
                break;
            default:
                break;
        }

    }

    /**
     * All eight direction buttons share onCloudClick, which chooses the command by view id.
     */
    void initeControlBtn() {
        down = (Button) findViewById(R.id.btn_down);
        left = (Button) findViewById(R.id.btn_left);
        up = (Button) findViewById(R.id.btn_up);
        right = (Button) findViewById(R.id.btn_right);
        leftDown = (Button) findViewById(R.id.btn_left_down);
        leftUp = (Button) findViewById(R.id.btn_left_up);
        rightUp = (Button) findViewById(R.id.btn_right_up);
        rightDown = (Button) findViewById(R.id.btn_right_down);
        down.setOnTouchListener(onCloudClick);
        up.setOnTouchListener(onCloudClick);
        right.setOnTouchListener(onCloudClick);
        left.setOnTouchListener(onCloudClick);

        leftDown.setOnTouchListener(onCloudClick);
        leftUp.setOnTouchListener(onCloudClick);
        rightUp.setOnTouchListener(onCloudClick);
        rightDown.setOnTouchListener(onCloudClick);

    }

    /**
     * Receives the PlayLayout callbacks. sign counts stateChange calls so that only every TIMES-th
     * call triggers an alarm query. With TIMES at 15, the 15th, 30th and 45th calls query, and the
     * rest only update the labels.
     */
    class StateChange implements StateChangeListener {
        int sign = 0;

        @Override
        public void stateChange(int state, String fps) {
            sign++;
            if (sign == TIMES) {
                sign = 0;
                getAlartState(state);
            }
            // tvState shows the mapped message and tvState1 the fps string; fps + "" turns a null
            // into the text null.
            tvState.setText(showState(state));
            tvState1.setText(fps + "");
        }

        /**
         * Copies the state into the activity's field, swaps the play button and dismisses the
         * loading dialog. On the first true report after each start, it schedules one thumbnail.
         */
        @Override
        public void isPlaying(boolean isPlaying) {
            AcLivePlay.this.isPlaying = isPlaying;
            if (isPlaying) {
                btnPlay.setCompoundDrawables(play, null, null, null);
                btnPlay.setText(getString(R.string.paused));
                pd.dismiss();
                if (!isShot) {
                    isShot = true;
                    // Half a second later, if getPlayRate is null or both of its values are 0, the
                    // snap is skipped and isShot is cleared. The next isPlaying(true) then tries
                    // again.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            int[] rate = playLayout.getPlayRate();
                            if (rate == null) {
                                isShot = false;
                                return;
                            } else if (rate[0] == 0 && rate[1] == 0) {
                                isShot = false;
                                return;
                            }
                            try {
                                // Saves into Config.ThumbDir, separately from the plain snap()
                                // used by the snapshot button.
                                playLayout.snap(Config.ThumbDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 500);
                }
            } else {
                btnPlay.setCompoundDrawables(puase, null, null, null);
                btnPlay.setText(getString(R.string.play));
            }
        }

        @Override
        public void isRecord(boolean isRecord) {
            if (isRecord) {
                btnRecord.setCompoundDrawables(record_h, null, null, null);
                btnRecord.setTextColor(blue);
            } else {
                btnRecord.setCompoundDrawables(record_l, null, null, null);
                btnRecord.setTextColor(black);
            }
        }

        @Override
        public void isAudio(boolean isAudio) {
        }

        @Override
        public void isTalk(boolean isTalk) {
            if (isTalk) {
                btnTalk.setCompoundDrawables(talk_h, null, null, null);
                btnTalk.setTextColor(blue);
            } else {
                btnTalk.setCompoundDrawables(talk_l, null, null, null);
                btnTalk.setTextColor(black);
            }
        }

        /**
         * Maps the PlayLayout states, and the codes -102, -101 and -111, to string resources. Any
         * other value shows the ready text.
         */
        String showState(int state) {
            String ret;
            if (state == PlayLayout.CONNECTTING) {
                ret = context.getString(R.string.connecting);
            } else if (state == PlayLayout.PLAYING) {
                ret = context.getString(R.string.playing);
            } else if (state == PlayLayout.CONNECTTING_FAIL) {
                ret = context.getString(R.string.connect_fail);
            } else if (state == PlayLayout.STOP) {
                ret = context.getString(R.string.stop);
            } else if (state == -102) {
                ret = context.getString(R.string.passworderro);
            } else if (state == -101) {
                ret = context.getString(R.string.usererro);
            } else if (state == -111) {
                ret = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
            } else {
                ret = context.getString(R.string.ready);
            }
            return ret;
        }

        /**
         * true moves to the previous online node in appMain's child list, false to the next one.
         * The current index is found by dwNodeId and stays 0 if the node is absent. The search
         * takes one step, then keeps stepping past offline nodes until it finds an online one or
         * reaches the list end. Example for true with [A online, B offline, C current]: 2 steps to
         * 1, B is offline, 1 steps to 0, A is online, so A plays with push_right_in.
         */
        @Override
        public void isTouchMove(boolean isTouch) {

            int position = 0;
            boolean istoplay = true;
            boolean isonLine = false;
            List<PlayNode> list = appMain.getAllChildNodeList();

            for (int i = 0; i < list.size(); i++) {
                PlayNode playInfo = list.get(i);
                if (playInfo.node.dwNodeId == playNode.node.dwNodeId) {
                    position = i;
                    Log.d("Touch", "position: " + position);
                    break;
                }
            }
            // 向右滑动:播放上一个在线设备
            if (isTouch) {
                System.out.println("向右滑动");
                int oldSelect = position;
                if (position > 0) {
                    position--;
                } else {
                    position = oldSelect;
                    istoplay = false;
                }
                PlayNode playNext = list.get(position);

                // Skips offline nodes toward the list start. When the start is reached, the search
                // falls back to the original node, even when that is offline too, and the offline
                // toast is flagged.
                while (!playNext.isOnline() && !isonLine) {
                    if (position > 0) {
                        position--;
                    } else {
                        position = oldSelect;
                        istoplay = false;
                        isonLine = true;
                    }
                    playNext = list.get(position);
                }
                playNode = playNext;
                Log.d("Touch", "向右position++ : " + position);
                Log.d("Touch", "向右playNode: " + playNode.node.sNodeName);

                // Up to three toasts can show together: the play toast when the index moved, the
                // offline toast when the search hit the start, and the end-of-list toast when no
                // move happened at index 0. Example: current at 0 and offline gives both the
                // offline and the end toast, and nothing replays.
                if (istoplay) {
                    myaAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
                    playLayout.setAnimation(myaAnimation);
                    Show.toast(context, getString(R.string.play_last) + " " + playNode.node.sNodeName);
                }
                if (isonLine) {
                    Show.toast(context, getString(R.string.camera_offline_next));
                }
                if (position == 0 && !istoplay) {
                    Show.toast(context, getString(R.string.can_not_play_next) + " " + playNode.node.sNodeName);
                }
            } else {
                // 向左滑动:播放下一个在线设备
                System.out.println("向左滑动");
                int oldSelect = position;
                if (position < list.size() - 1) {
                    position++;
                } else {
                    position = oldSelect;
                    istoplay = false;
                }
                PlayNode playNext = list.get(position);
                while (!playNext.isOnline() && !isonLine) {
                    if (position < list.size() - 1) {
                        position++;
                    } else {
                        position = oldSelect;
                        istoplay = false;
                        isonLine = true;
                    }
                    playNext = list.get(position);
                }
                playNode = playNext;
                Log.d("Touch", "向左position++ : " + position);
                Log.d("Touch", "向左playNode: " + playNode.node.sNodeName);
                if (istoplay) {
                    myaAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
                    playLayout.setAnimation(myaAnimation);
                    Show.toast(context, getString(R.string.play_next) + " " + playNode.node.sNodeName);
                }
                if (isonLine) {
                    Show.toast(context, getString(R.string.camera_offline_last));
                }
                if (position == list.size() - 1 && !istoplay) {
                    Show.toast(context, getString(R.string.can_not_play_last) + " " + playNode.node.sNodeName);
                }
            }
            // Replays only when the index moved. stopSnapVideo runs first, then PlayNode with the
            // current stream, so the chosen quality carries over to the new node.
            if (istoplay) {
                playLayout.stopSnapVideo();
                PlayNode(stream);
            }
        }

        /**
         * Panels appear only once playLayout isPrepared; requests that come earlier are ignored.
         */
        @Override
        public void showControlBtn(boolean isShow) {
            if (playLayout.isPrepared()) {
                showControlBtnEx(isShow);
            }
        }

        /**
         * Like showControlBtn, menu requests pass through only after playLayout isPrepared.
         */
        @Override
        public void showMenuBtn(boolean isMenu) {
            if (playLayout.isPrepared()) {
                showMenuBtnEx(isMenu);
            }
        }
    }

    /**
     * Every callback is empty, so these layout events have no effect in this class.
     */
    class ShowStopLayout implements PlayLayout.ShowStopLayoutListener {

        boolean isMoveed = false;
        boolean isShown = false;

        @Override
        public void showStateListener(boolean isShow) {
        }

        @Override
        public void isMoveVisibleListener(boolean isMove) {
        }

        @Override
        public void isStop(boolean isStop) {
        }
    }

    /**
     * Maps each direction button to its command and its two backgrounds, and lets ExcuteCommand
     * act on press and release. Returning true keeps the rest of the touch sequence for this view,
     * which is what lets ACTION_UP arrive and send the stop.
     */
    public class OnCloudClick implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            hideHandler.removeCallbacks(runnable);
            hideHandler.postDelayed(runnable, 5000);
            try {
                switch (v.getId()) {
                    case R.id.btn_left:
                        ExcuteCommand(left, R.drawable.btn_left_0, R.drawable.btn_left_1, action, MD_LEFT);
                        break;
                    case R.id.btn_down:
                        ExcuteCommand(down, R.drawable.btn_down_0, R.drawable.btn_down_1, action, MD_DOWN);
                        break;
                    case R.id.btn_up:
                        ExcuteCommand(up, R.drawable.btn_up_0, R.drawable.btn_up_1, action, MD_UP);
                        break;
                    case R.id.btn_right:
                        ExcuteCommand(right, R.drawable.btn_right_0, R.drawable.btn_right_1, action, MD_RIGHT);
                        break;
                    case R.id.btn_left_up:
                        ExcuteCommand(leftUp, R.drawable.btn_left_up_0, R.drawable.btn_left_up_1, action, CORE_UP_LEFT);
                        break;
                    case R.id.btn_left_down:
                        ExcuteCommand(leftDown, R.drawable.btn_left_down_0, R.drawable.btn_left_down_1, action, CORE_DOWN_LEFT);
                        break;
                    case R.id.btn_right_up:
                        ExcuteCommand(rightUp, R.drawable.btn_right_up_0, R.drawable.btn_right_up_1, action, CORE_UP_RIGHT);
                        break;
                    case R.id.btn_right_down:
                        ExcuteCommand(rightDown, R.drawable.btn_right_down_0, R.drawable.btn_right_down_1, action, CORE_DOWN_RIGHT);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    // 预置位及变焦按钮
    public class PresetCloud implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {

            hideHandler.removeCallbacks(runnable);
            hideHandler.postDelayed(runnable, 5000);
            for (int i = 0; i < btnpreset_id.length; i++) {
                if (view == mPreset[i]) {
                    if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (i > 9) {
                            playLayout.setPTZ(zoom[i % 10], i);
                            Log.d("BUG", "zoom:" + zoom[i % 10]);
                        } else {
                            playLayout.setPTZ(ACTION_GOTO_PRESET_POSITION, i);
                            Log.d("PRE", "PRESET:" + ACTION_GOTO_PRESET_POSITION + " i:" + i);
                        }
                        try {
                            // Pauses the UI thread for 200 ms after each send.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    }
                    break;
                }

            }
            // Returning false leaves the event to the button's own handling as well.
            return false;
        }

    }

    /**
     * On press, switches to the pressed background and sends the command. The eight direction
     * commands carry the step value length; any other command carries 4. On release, restores the
     * background and sends MD_STOP with 0, so a move lasts as long as the finger stays down. Any
     * other action, including ACTION_MOVE, changes nothing.
     */
    private void ExcuteCommand(View btn, int bg0, int bg1, int action, byte command) {
        if (action == MotionEvent.ACTION_DOWN) {
            btn.setBackgroundResource(bg1);
            if ((command == MD_DOWN) || (command == MD_UP) || (command == MD_LEFT) || (command == MD_RIGHT)
                    || (command == CORE_UP_LEFT) || (command == CORE_UP_RIGHT) || (command == CORE_DOWN_LEFT)
                    || (command == CORE_DOWN_RIGHT)) {
                System.out.println("发送云台命令：" + command + ",云台步长：" + length);
                playLayout.setPTZ(command, length);

            } else {
                playLayout.setPTZ(command, 4);
                System.out.println("发送云台命令：" + command + ",云台步长：0");
            }

        } else if (action == MotionEvent.ACTION_UP) {
            btn.setBackgroundResource(bg0);
            playLayout.setPTZ(MD_STOP, 0);
        }
    }

    /**
     * Back stops alarm polling and the channel before finishing, and super still runs. Because
     * ispause is still false, onPause and onDestroy each call stopChannel again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRunAlarm = false;
            playLayout.stopChannel();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns 0 until playLayout has been assigned.
     */
    public long getDataCount() {
        return playLayout == null ? 0 : playLayout.getDataCount();
    }

    /**
     * Stops at most once per pause cycle; onStop repeats the same check because onPause may
     * already have set ispause. The release pairs with the acquire in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!ispause) {
            playLayout.stopChannel();
            ispause = true;
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!ispause) {
            playLayout.stopChannel();
            ispause = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blocks alarm threads that have not yet reached their check, stops the stream and adds
        // this player's data count to AppMain's.
        isRunAlarm = false;
        playLayout.stopChannel();
        Log.i("slide", "ActivityFragment-->onDestroy,量量统计：");
        // Example: a stored total of 1000 plus 250 from this player leaves 1250 in AppMain.
        long count = getDataCount();
        appMain.setDataCount(appMain.getDataCount() + count);
    }

    /**
     * 创建线程,更新布防状态
     */
    class CameraSetAlarmMotionThread extends Thread {
        private int state;

        public CameraSetAlarmMotionThread(int state) {
            this.state = state;
            alarmProbe.bIfEnable = this.state;
        }

        @Override
        public void run() {
            // Channel 0 is sent whatever iChNo the query returned.
            alarmProbe.iChNo = 0;
            switch (state) {
                case 0:
                    if (pc.CameraSetAlarmProbe(playNode.node.sDevId, alarmProbe) == 0) {
                        alarmHandler.sendEmptyMessage(CHEFANG_SUCCEED);
                    } else {
                        // The device kept its state, so the local copy goes back to it.
                        alarmProbe.bIfEnable = 1 - state;
                        alarmHandler.sendEmptyMessage(SET_ERROE);
                    }
                    break;
                case 1:
                    if (pc.CameraSetAlarmProbe(playNode.node.sDevId, alarmProbe) == 0) {
                        alarmHandler.sendEmptyMessage(BUFANG_SUCCEED);
                    } else {
                        alarmProbe.bIfEnable = 1 - state;
                        alarmHandler.sendEmptyMessage(SET_ERROE);
                    }
                    break;
            }
        }
    }

    // 处理布防状态的查询与设置结果
    Handler alarmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // After a successful set to 0, the button takes the alarm_l look and dd.mp3 from
                // the assets plays.
                case CHEFANG_SUCCEED:
                    btnAlarm.setCompoundDrawables(alarm_l, null, null, null);
                    btnAlarm.setText(getString(R.string.alarm_chefang));
                    btnAlarm.setTextColor(black);
                    Show.toastG(context, getString(R.string.alarm_chefang_ok));
                    System.out.println("---播放assest的资源文件----");
                    try {
                        AssetFileDescriptor afd = assetManager.openFd("dd.mp3");
                        // Each success message creates a new MediaPlayer in the mediaPlayer field;
                        // the one it replaces is released first.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // The descriptor can be closed once setDataSource returns, because the
                        // player keeps its own reference to the data.
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pd.dismiss();
                    break;
                // Query results only change the button; they play no sound and do not touch the
                // dialog.
                case CHEFANG_STATE:
                    btnAlarm.setCompoundDrawables(alarm_l, null, null, null);
                    btnAlarm.setText(getString(R.string.alarm_chefang));
                    btnAlarm.setTextColor(black);
                    break;
                case BUFANG_STATE:
                    btnAlarm.setCompoundDrawables(alarm_h, null, null, null);
                    btnAlarm.setText(getString(R.string.alarm_bufang));
                    btnAlarm.setTextColor(blue);
                    break;
                // After a successful set to 1, the button takes the alarm_h look and d.mp3 plays,
                // replacing any earlier player.
                case BUFANG_SUCCEED:
                    btnAlarm.setCompoundDrawables(alarm_h, null, null, null);
                    btnAlarm.setText(getString(R.string.alarm_bufang));
                    btnAlarm.setTextColor(blue);
                    Show.toastG(context, getString(R.string.alarm_bufang_ok));
                    System.out.println("---播放assest的资源文件----");
                    try {
                        AssetFileDescriptor afd = assetManager.openFd("d.mp3");
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pd.dismiss();
                    break;
                // Disables the alarm button. Nothing in this class enables it again, so later
                // query results change only its look.
                case GET_FAILED:
                    Show.toastG(context, getString(R.string.get_alarm_filed));
                    btnAlarm.setEnabled(false);
                    break;
                // bIfEnable has already been restored by the thread, so only the toast and the
                // dismissal are needed here.
                case SET_ERROE:
                    Show.toastG(context, getString(R.string.set_alarm_filed));
                    pd.dismiss();
                    break;
                // Gives the button the alarm_l look and disables it.
                case DEVICE_UNUSABLE:
                    Show.toastG(context, getString(R.string.alarm_device_not));
                    btnAlarm.setCompoundDrawables(alarm_l, null, null, null);
                    btnAlarm.setText(getString(R.string.alarm_chefang));
                    btnAlarm.setTextColor(black);
                    btnAlarm.setEnabled(false);
                    break;
            }
        }
    };
}
