/*
 * Shows live video for one device node at a time in a PlayLayout, with a horizontal Gallery of
 * device thumbnails beneath it. onCreateView builds the view only once and reuses it, reloading
 * the node list from AppMain on every call. Tapping an online gallery item makes it the current
 * node, fetches its alarm setting on a background thread and starts playback. PlayLayout reports
 * back through StateChange, which updates the status texts and the play/pause icon; the first
 * playing report after a node starts also triggers a delayed snapshot into the thumbnail folder,
 * which GetThumb then reloads into the adapter. Direction buttons send pan/tilt commands while
 * pressed and a stop command on release, and the screen orientation decides full-screen mode and
 * whether the side menu can slide.
 */
package net.sy110.vcloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Source.TAlarmSetInfor;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.List;

import net.sy110.vcloud.AcAddP2PDevice;
import net.sy110.vcloud.AcMain;
import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.R;
import net.sy110.vcloud.adapter.PlayDeviceAdapter;
import net.sy110.vcloud.entity.Config;
import net.sy110.vcloud.entity.PlayLayout;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.entity.StateChangeListener;
import net.sy110.vcloud.utils.GetAlarmSettingThread;
import net.sy110.vcloud.utils.SharedPrefsUtil;
import net.sy110.vcloud.utils.Utility;
import net.sy110.vcloud.utils.Utils;

public class FgPlay extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Command codes passed as cmdId to PlayLayout.setPTZ. ExcuteCommand sends the eight
     * directional codes (9 to 12 and 35 to 38) with the step length, and MD_STOP (0) with step 0
     * to end movement.
     */
    public static final byte ACTION_Circle_Add = 13;
    public static final byte ACTION_Circle_Reduce = 14;
    public static final byte ACTION_FOCUSADD = 7;
    public static final byte ACTION_FOCUSReduce = 8;
    public static final byte ACTION_ZOOMADD = 6;
    public static final byte ACTION_ZOOMReduce = 5;
    public static final byte CORE_DOWN_LEFT = 37;
    public static final byte CORE_DOWN_RIGHT = 38;
    public static final byte CORE_UP_LEFT = 35;
    public static final byte CORE_UP_RIGHT = 36;
    public static final byte MD_DOWN = 10;
    public static final byte MD_LEFT = 11;
    public static final byte MD_RIGHT = 12;
    public static final byte MD_STOP = 0;
    public static final byte MD_UP = 9;
    final String TAG="FgPlay--->";
    Activity context;
    LayoutInflater inflater;
    ViewGroup container;
    /**
     * Static, so every instance shares it; configuration() sets it to true for landscape and false
     * for any other orientation.
     */
    public static boolean isLand = false;
    private Button right, left, up, down;
    private Button leftUp, leftDown, rightUp, rightDown;
    TextView tvTitle;
    private View view, layoutTitle, layoutMenu;
    private RadioButton rbPlay;
    /**
     * Request code used when AcAddP2PDevice is started from the add-device button.
     */
    public static final int requestCode = 4;
    TextView tvState, tvState1;
    ImageButton btnSnap;
    ImageButton btnAlarm;
    CheckBox btnRecord;
    private ImageButton btnStop;
    private ImageButton btnSound;
    private ImageButton btnTalk;
    private Button btnMenu;
    private Button btnList;
    private ImageButton Talkbtn;
    private ImageButton btnAddDevice;
    public AppMain appMain;
    private List<PlayNode> allChildNode;
    PlayDeviceAdapter adapter;
    Gallery listView;
    private SharedPreferences sp;
    /**
     * Preference key for the split count (1, 4 or 16) that initePlayLayout passes to initeCanvas.
     */
    private static final String ROW_TOTAL = "ROW_TOTAL";
    public PlayLayout playLayout;
    private Activity con;
    /**
     * Latest alarm settings delivered by getAlartState's handler; while it is null, the alarm
     * button does nothing.
     */
    TAlarmSetInfor alarmInfo;
    private SlidingMenu sm;
    /**
     * True while the eight direction buttons are visible; onCreateView hides them again when a
     * reused view still has them shown.
     */
    private boolean isShowControlBtn = false;
    /**
     * Mirrors PlayLayout's last isPlaying callback; the stop button uses it to choose between
     * stopping and playing.
     */
    public boolean isPlaying;
    //是否已截图
    private boolean isShot = false;
    /**
     * Currently selected node; it stays null until addNode is called, and while it is null
     * getAlartState and initePlayDataAndPlay do nothing.
     */
    private PlayNode playNode;

    /**
     * Selects the node, starts an alarm-setting lookup for it and marks it current in the adapter,
     * but does not start playback; the gallery click calls initePlayDataAndPlay afterwards.
     */
    public void addNode(PlayNode node) {
        this.playNode = node;
        getAlartState();
        adapter.setCurrentNodeId(node.node.dwNodeId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Preferences file named after the class, used only for the ROW_TOTAL split count.
        sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        Log.i("slide", "ActivityFragment-->onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("slide", "ActivityFragment->onCreateView");
        this.inflater = inflater;
        this.container = container;
        con = getActivity();
        appMain = (AppMain) con.getApplicationContext();

        // The view is inflated only on the first call, so widgets, listeners and the PlayLayout's
        // state survive later onCreateView calls.
        if (view == null) {
            initeView(inflater, container);
        }
        if (isShowControlBtn) {
            showControlBtnEx(false);
        }

        playLayout.stopDelayed(false);
        initeListViewData();

        // A reused view can still be attached to the container from an earlier call; it is
        // detached because Android refuses to add a child that already has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_play, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        layoutTitle = view.findViewById(R.id.title_layout);
        btnMenu = (Button) view.findViewById(R.id.menu_btn);
        btnList = (Button) view.findViewById(R.id.menu_btn1);

        tvState = (TextView) view.findViewById(R.id.tvState);
        tvState1 = (TextView) view.findViewById(R.id.tvState1);

        btnMenu.setOnClickListener(this);
        btnList.setOnClickListener(this);
        layoutMenu = view.findViewById(R.id.menu_layout);
        btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
        btnRecord = (CheckBox) view.findViewById(R.id.btn_record);
        btnAlarm = (ImageButton) view.findViewById(R.id.playview_cloud_alarm);
        btnStop = (ImageButton) view.findViewById(R.id.playview_cloud_stop);
        btnSound = (ImageButton) view.findViewById(R.id.playview_cloud_sound);
        btnTalk = (ImageButton) view.findViewById(R.id.playview_cloud_talk);
        btnAddDevice = (ImageButton) view.findViewById(R.id.add_device);

        btnStop.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnTalk.setOnClickListener(this);
        btnSnap.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnAddDevice.setOnClickListener(this);
        view.findViewById(R.id.playview_cloud_control).setOnClickListener(this);
        ((RadioGroup) view.findViewById(R.id.rb_prew)).setOnCheckedChangeListener(this);

        listView = (Gallery) view.findViewById(R.id.viewGroup);
        ViewTreeObserver vto = listView.getViewTreeObserver();
        // Runs before every frame; until sm.isSetEnbleFiled reports true, it passes the gallery's
        // on-screen top and bottom to sm.setUnEnableFiled. sm is used without a null check, so
        // setSm must be called before the first draw. Returning true lets drawing continue.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                if (!sm.isSetEnbleFiled()) {
                    Log.w("ViewTreeObserver", "ViewTreeObserver `````");
                    sm.setUnEnableFiled(getListViewHight());
                }
                return true;
            }
        });
        adapter = new PlayDeviceAdapter(con);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes allChildNode, the same list handed to the adapter in
                // initeListViewData, so the two stay aligned.
                PlayNode node = allChildNode.get(position);
                // An offline node only shows a toast; the current node and playback are left
                // unchanged.
                if (node.isOnline()) {
                    addNode(allChildNode.get(position));
                    initePlayDataAndPlay();
                } else {
                    Show.toast(con, R.string.camera_offline);
                }
            }
        });

        initePlayLayout();
    }

    /**
     * Refreshes the node list from AppMain and reconciles the current node with it. It then pushes
     * the list to the adapter, re-aligns the gallery and starts a new thumbnail load.
     */
    public void initeListViewData() {
        // The user thumbnail folder is set up only when ThumbDir is empty and user info exists;
        // otherwise GetThumb reads whatever ThumbDir already holds.
        if (TextUtils.isEmpty(Config.ThumbDir) && appMain.getUserInfo() != null) {
            Config.InitUserDir(appMain.getUserInfo().getAddress(), appMain.getUserInfo().getUserName(), "");
        }
        allChildNode = appMain.getAllChildNodeList();

        //如果当前这个ip摄像头以及删除，则停止播放
        if (playNode != null) {
            // Nodes are matched by device id; on a match, playNode is replaced by the fresh
            // instance from the new list so later calls see current data.
            boolean isExsit = false;
            for (int i = 0; i < allChildNode.size(); i++) {
                PlayNode node = allChildNode.get(i);
                if (playNode.getDeviceId().equals(node.getDeviceId())) {
                    isExsit = true;
                    playNode = node;
                    break;
                }
            }
            // When the device is gone, the layout is released, but playNode keeps its old value
            // and the alarm lookup below still runs for it.
            if (!isExsit) {
                playLayout.release();
            }
            getAlartState();
        }
        adapter.setNodeList(allChildNode);
        alignGalleryToLeft(listView);
        // Each call starts its own GetThumb; doInBackground locks on the fragment, so two tasks
        // never fill the adapter at the same time.
        new GetThumb().execute();
    }

    //使Gallery居左显示
    private void alignGalleryToLeft(Gallery gallery) {
        // The item is offset from the screen edge through a negative left margin. For example,
        // with width 1080, imageWidth 200 and space 10, left = 1080 - 200 - 40 = 840 and the
        // margin becomes -840. With width 300 and imageWidth 400, left = 150 - 200 - 10 = -60, so
        // the margin becomes +60.
        int width = con.getWindowManager().getDefaultDisplay().getWidth();
        int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
        int space = context.getResources().getDimensionPixelSize(R.dimen.gallery_spacing);

        //需要间隔空间
        int needLeftSpace = space * 4;
        int left;
        if (width <= imageWidth) {//item比屏幕宽时，使gallery居中显示
            left = width / 2 - imageWidth / 2 - space;
        } else {
            left = width - imageWidth - needLeftSpace;
        }
        // Assumes the gallery's parent gives it MarginLayoutParams. The params object is changed
        // in place, so the new margin applies on the next layout pass.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        mlp.setMargins(-left, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }


    /**
     * Starts a new GetAlarmSettingThread for the current node on each call. The Handler is created
     * on the calling thread, so handleMessage runs on that thread's looper and can update the
     * alarm button there; a null result leaves the icon as it was.
     */
    public void getAlartState() {
        if (playNode != null) {
            GetAlarmSettingThread setThread = new GetAlarmSettingThread(playNode.getDeviceId(), appMain.getPlayerclient(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    alarmInfo = (TAlarmSetInfor) msg.obj;
                    if (alarmInfo != null) {
                        // The highlighted icon is shown when Utils.showIfNotify reports
                        // notification as on for these settings.
                        btnAlarm.setImageResource(Utils.showIfNotify(con, alarmInfo) ? R.drawable.playview_cloud_alarm_h : R.drawable.playview_cloud_alarm);
                    }
                }
            });
            setThread.start();
        }
    }


    /**
     * Returns the gallery's vertical span on screen as {top, bottom}. For example, a gallery at y
     * = 900 that is 200 px high gives {900, 1100}.
     */
    int[] getListViewHight() {
        int[] listViewHight = new int[2];
        final int[] location = new int[2];
        if (listView != null) {
            listView.getLocationOnScreen(location); //获取在整个屏幕内的绝对坐标，注意这个值是要从屏幕顶端算起，也就是包括了通知栏的高度
        }
        listViewHight[0] = location[1];
        listViewHight[1] = listViewHight[0] + listView.getHeight();
        return listViewHight;
    }

    /**
     * The resets come after play(): isShot is cleared so the next playing report takes a fresh
     * thumbnail, and audio is switched off with its icon reset for the new stream.
     */
    public void initePlayDataAndPlay() {
        if (playNode != null) {
            playLayout.initeData(playNode, 1);
            tvTitle.setText(playNode.getName());
            playLayout.play();
            isShot = false;
            playLayout.setIsAudio(false);
            btnSound.setImageResource(R.drawable.playview_cloud_sound);
        }
    }


    /**
     * Listeners are attached before the layout is initialised, and the saved split count is
     * restored (default 1). configuration() runs last because it needs layoutTitle and layoutMenu,
     * which initeView looks up before calling this method.
     */
    public void initePlayLayout() {
        playLayout = (PlayLayout) view.findViewById(R.id.play_layout);
        playLayout.setShowListener(new ShowStopLayout());
        playLayout.setStateChangeListener(new StateChange());
        playLayout.initeView(context, true);
        int row = sp.getInt(ROW_TOTAL, 1);
        playLayout.initeCanvas(row);
        configuration(getResources().getConfiguration());
    }

    /**
     * One instance serves the eight direction buttons, and another the talk button. onTouch
     * returns true so the button keeps the whole gesture and receives ACTION_UP, and any exception
     * from the layout calls is swallowed.
     */
    public class OnCloudClick implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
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
                    case R.id.talk:
                        // Push-to-talk stays on only while the talk button is held down; the icon
                        // follows the same press and release.
                        if (action == event.ACTION_DOWN) {
                            Talkbtn.setImageResource(R.drawable.talk_h);
                            playLayout.setPPT(true);
                        } else if (action == event.ACTION_UP) {
                            Talkbtn.setImageResource(R.drawable.talk);
                            playLayout.setPPT(false);
                        }
                        break;
                }
            } catch (Exception e) {
            }
            return true;
        }

    }

    /**
     * On press, the pressed background is set and the command is sent; on release, the normal
     * background is restored and MD_STOP is sent with step 0. Directional codes use the step
     * length read in onResume, so pressing left with the default gives setPTZ(11, 3), and
     * releasing it gives setPTZ(0, 0). Any other code is sent with a fixed step of 4.
     */
    private void ExcuteCommand(View btn, int background_id_nomal, int background_id, int action, byte cmdId) {
        if (action == MotionEvent.ACTION_DOWN) {
            btn.setBackgroundResource(background_id);
            if (cmdId == MD_DOWN || cmdId == MD_UP ||
                    cmdId == MD_LEFT || cmdId == MD_RIGHT ||
                    cmdId == CORE_UP_LEFT || cmdId == CORE_UP_RIGHT ||
                    cmdId == CORE_DOWN_LEFT || cmdId == CORE_DOWN_RIGHT) {
                System.out.println("\u53d1\ufffd?\ufffd\u4e91\u53f0\u547d\u4ee4\uff1a" + cmdId + ",\u4e91\u53f0\u6b65\u957f\ufffd??" + length);
                playLayout.setPTZ(cmdId, length);
            } else {
                playLayout.setPTZ(cmdId, 4);
                System.out.println("\u53d1\ufffd?\ufffd\u4e91\u53f0\u547d\u4ee4\uff1a" + cmdId + ",\u4e91\u53f0\u6b65\u957f\ufffd??0");
            }
        } else if (action == MotionEvent.ACTION_UP) {
            btn.setBackgroundResource(background_id_nomal);
            playLayout.setPTZ(MD_STOP, 0);
        }
    }

    /**
     * Besides re-applying the orientation layout, any active push-to-talk is ended and its icon
     * reset on every configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configuration(newConfig);
        if (playLayout.isPPT()) {
            playLayout.setPPT(false);
            Talkbtn.setImageResource(R.drawable.talk);
        }
    }

    /**
     * Landscape hides the title and menu bars, turns on full screen, returns the sliding menu to
     * the content and locks it; portrait reverses each step. Because isLand is static, the result
     * is also visible to other classes.
     */
    public void configuration(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
            layoutTitle.setVisibility(View.GONE);
            layoutMenu.setVisibility(View.GONE);
            playLayout.setScreenScale(false);

            if (sm != null) {
                sm.showContent();
                sm.setSlidingEnabled(false);
            }
        } else {
            isLand = false;
            layoutTitle.setVisibility(View.VISIBLE);
            layoutMenu.setVisibility(View.VISIBLE);
            playLayout.setScreenScale(true);
            if (sm != null) {
                sm.setSlidingEnabled(true);
            }
        }
        fullScreenChange(isLand);
        playLayout.setLand(isLand);
    }

    /**
     * Looks up the eight direction buttons and gives them one shared OnCloudClick;
     * showControlBtnEx calls this lazily, using a null down field as the sign that the lookup
     * hasn't happened yet.
     */
    void initeControlBtn(View v) {
        OnCloudClick onCloudClick = new OnCloudClick();
        down = (Button) v.findViewById(R.id.btn_down);
        left = (Button) v.findViewById(R.id.btn_left);
        up = (Button) v.findViewById(R.id.btn_up);
        right = (Button) v.findViewById(R.id.btn_right);
        leftDown = (Button) v.findViewById(R.id.btn_left_down);
        leftUp = (Button) v.findViewById(R.id.btn_left_up);
        rightUp = (Button) v.findViewById(R.id.btn_right_up);
        rightDown = (Button) v.findViewById(R.id.btn_right_down);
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
     * INVISIBLE keeps the buttons' layout space, so showing and hiding them does not move the
     * video area. The method returns its argument and records it in isShowControlBtn.
     */
    boolean showControlBtnEx(boolean isShow) {
        if (down == null)
            initeControlBtn(view);
        if (isShow) {
            Log.i("showControlBtn", "showControlBtn: show!!");
            up.setVisibility(View.VISIBLE);
            down.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            leftDown.setVisibility(View.VISIBLE);
            leftUp.setVisibility(View.VISIBLE);
            rightUp.setVisibility(View.VISIBLE);
            rightDown.setVisibility(View.VISIBLE);
        } else {
            Log.i("showControlBtn", "showControlBtn: hide!!");
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.INVISIBLE);
            leftDown.setVisibility(View.INVISIBLE);
            leftUp.setVisibility(View.INVISIBLE);
            rightUp.setVisibility(View.INVISIBLE);
            rightDown.setVisibility(View.INVISIBLE);
        }
        isShowControlBtn = isShow;
        return isShow;
    }

    /**
     * FLAG_FULLSCREEN is toggled through the window attributes and FLAG_LAYOUT_NO_LIMITS through
     * add/clearFlags; both act on the whole activity window, not only this fragment.
     */
    public void fullScreenChange(boolean isFull) {
        Window window = context.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (!isFull) {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * PTZ step size for directional commands, read from the "progresslength" preference on each
     * resume.
     */
    private int length;

    @Override
    public void onResume() {
        // It is re-read on each resume (default 3) so a value changed elsewhere applies, and the
        // sound icon is resynced with the layout's current audio state.
        length = SharedPrefsUtil.getValue(context, "progresslength", 3);
        Log.i("slide", "ActivityFragment-->onResume");
        if (playLayout.getAudio())
            btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
        else
            btnSound.setImageResource(R.drawable.playview_cloud_sound);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("slide", "ActivityFragment-->onPause");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                if (sm != null)
                    sm.showMenu();
                break;
            case R.id.menu_btn1:
                // Assumes the host activity is AcMain; it switches to fragment 1 and flags that a
                // device is being chosen for playback.
                AcMain acMain = (AcMain) context;
                acMain.fragmentTransaction(1);
                acMain.isChooseToPlay = true;
                break;
            case R.id.add_device:
                Intent it1 = new Intent(con, AcAddP2PDevice.class);
                // Started through the activity rather than the fragment, so the result goes to the
                // activity's onActivityResult.
                con.startActivityForResult(it1, requestCode);
                break;
            case R.id.playview_cloud_stop:
                try {
                    // Stopping also resets the sound icon and the title, and it hides the
                    // direction buttons if they have been created.
                    if (isPlaying) {
                        btnSound.setImageResource(R.drawable.playview_cloud_sound);
                        playLayout.stopChannel();
                        tvTitle.setText(getString(R.string.main_category_live));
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
            case R.id.btn_snap:
                try {
                    playLayout.snap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_record:
                try {
                    // By the time onClick runs, the CheckBox has already toggled itself, so a
                    // failed record() unchecks it; StateChange.isRecord also sets it from the
                    // layout's state.
                    if (!playLayout.record())
                        btnRecord.setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.playview_cloud_talk:
                // The talk button and the gallery take turns; the add-device button is shown only
                // with the gallery. Each button is shown and hidden with its caption, its parent.
                if (listView.getVisibility() == View.VISIBLE) {
                    // The talk button is looked up and given its touch listener on the first
                    // toggle only.
                    if (Talkbtn == null) {
                        Talkbtn = (ImageButton) view.findViewById(R.id.talk);
                        Talkbtn.setOnTouchListener(new OnCloudClick());
                    }
                    ((View) Talkbtn.getParent()).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    btnTalk.setImageResource(R.drawable.playview_cloud_talk_h);
                    ((View) btnAddDevice.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) Talkbtn.getParent()).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    ((View) btnAddDevice.getParent()).setVisibility(View.VISIBLE);
                    btnTalk.setImageResource(R.drawable.playview_cloud_talk);
                }
                break;
            case R.id.playview_cloud_sound:
                // Audio is flipped against the layout's own state rather than a local flag, so the
                // icon stays consistent with onResume.
                if (!playLayout.getAudio()) {
                    playLayout.setIsAudio(true);
                    btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
                } else {
                    playLayout.setIsAudio(false);
                    btnSound.setImageResource(R.drawable.playview_cloud_sound);
                }
                break;
            case R.id.playview_cloud_alarm:
                // Asks the layout to set the opposite of the notify state that showIfNotify
                // currently reports; nothing happens until alarmInfo has arrived.
                if (alarmInfo != null) {
                    playLayout.setAlarm(appMain.getPlayerclient(), !Utils.showIfNotify(con, alarmInfo), new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            // When the device is armed (bIfSetAlarm == 1) and the reply's what is
                            // 0, the local iNotifyNum flips between 0 and 5 and the icon follows.
                            // This keeps showIfNotify's next answer in step without fetching
                            // again; an unarmed device only gets a toast.
                            if (alarmInfo.bIfSetAlarm == 1) {
                                if (msg.what == 0) {
                                    if (alarmInfo.iNotifyNum > 0) {
                                        alarmInfo.iNotifyNum = 0;
                                        btnAlarm.setImageResource(R.drawable.playview_cloud_alarm);
                                    } else {
                                        alarmInfo.iNotifyNum = 5;
                                        btnAlarm.setImageResource(R.drawable.playview_cloud_alarm_h);
                                    }
                                }
                            } else
                                Show.toast(con, "设备没有布防");
                        }
                    });
                }
                break;
            case R.id.playview_cloud_control:
                if (isShowControlBtn)
                    showControlBtnEx(false);
                else
                    showControlBtnEx(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_prew1:
                playLayout.playCanvas(1);
                setSharedSharedPreferences(1);
                break;
            case R.id.rb_prew4:
                playLayout.playCanvas(4);
                setSharedSharedPreferences(4);
                break;
            case R.id.rb_prew16:
                playLayout.playCanvas(16);
                setSharedSharedPreferences(16);
                break;
        }
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void setSharedSharedPreferences(int ROW_TOTAL_DATA) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(ROW_TOTAL, ROW_TOTAL_DATA);
        editor.commit();
    }

    public SlidingMenu getSm() {
        return sm;
    }

    /**
     * The owning activity injects the sliding menu; the menu button, configuration() and the
     * gallery's pre-draw listener all rely on it.
     */
    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "ActivityFragment-->onStop");
    }

    /**
     * Returns 0 when the layout hasn't been built yet.
     */
    public long getDataCount() {
        return playLayout == null ? 0L : playLayout.getDataCount();
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before super.onDestroy. The data count is then added to AppMain's.
        playLayout.stopDelayed(true);
        super.onDestroy();
        Log.i("slide", "ActivityFragment-->onDestroy,\u91cf\u91cf\u7edf\u8ba1\ufffd??");
        long count = getDataCount();
        // AppMain's total accumulates across fragment instances, each destroyed fragment adding
        // its own count.
        appMain.setDataCount(appMain.getDataCount() + count);
    }

    /**
     * Receives PlayLayout's state callbacks and updates the fragment's views directly from them.
     */
    class StateChange implements StateChangeListener {

        @Override
        public void stateChange(int state, String fps) {
            tvState.setText(showState(state));
            // String concatenation turns a null fps into the text "null".
            tvState1.setText(fps + "");
        }

        @Override
        public void isPlaying(boolean isPlaying) {
            FgPlay.this.isPlaying = isPlaying;
            // On the first playing report after initePlayDataAndPlay, it waits 2 s, saves a
            // snapshot into ThumbDir, then waits 1 s and reloads the thumbnails. isShot blocks
            // repeats until another node is started.
            if (isPlaying) {
                btnStop.setImageResource(R.drawable.playview_play);
                if (!isShot) {
                    isShot = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                playLayout.snap(Config.ThumbDir);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new GetThumb().execute();
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            } else {
                btnStop.setImageResource(R.drawable.playview_puase);
            }
        }

        @Override
        public void isRecord(boolean isRecord) {
            btnRecord.setChecked(isRecord);
        }

        @Override
        public void isAudio(boolean isAudio) {

        }

        @Override
        public void isTalk(boolean isTalk) {
            Log.w(TAG + "isTalk", "isTalk :---->" + isTalk);
        }


        @Override
        public void showControlBtn(boolean isShow) {
            // Visibility requests are ignored until the layout reports that it is prepared.
            if (playLayout.isPrepared())
                showControlBtnEx(isShow);
        }

        /**
         * Maps the layout's state codes to text; the raw codes -102, -101 and -111 give the
         * password, user and access-rejected messages, and any unknown code shows the ready text.
         */
        String showState(int state) {
            String str;
            if (state == PlayLayout.CONNECTTING) {
                str = context.getString(R.string.connecting);
            } else if (state == PlayLayout.PLAYING) {
                str = context.getString(R.string.playing);
            } else if (state == PlayLayout.CONNECTTING_FAIL) {
                str = context.getString(R.string.connect_fail);
            } else if (state == PlayLayout.STOP) {
                str = context.getString(R.string.stop);
            } else if (state == -102) {
                str = context.getString(R.string.passworderro);
            } else if (state == -101) {
                str = context.getString(R.string.usererro);
            } else if (state == -111) {
                str = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
            } else {
                str = context.getString(R.string.ready);
            }
            return str;
        }

        @Override
        public void isTouchMove(boolean isMove) {
        }

        @Override
        public void showMenuBtn(boolean isShow) {
        }
    }

    /**
     * Receives PlayLayout's show/stop notifications; all three callbacks are left empty.
     */
    class ShowStopLayout implements PlayLayout.ShowStopLayoutListener {
        boolean isMoveed = false;
        boolean isShown = false;

        @Override
        public void showStateListener(boolean isShow) {
        }

        @Override
        public void isMoveVisibleListener(boolean isShow) {
        }

        @Override
        public void isStop(boolean isStop) {
        }
    }

    //获取规定大小的bitmap
    class GetThumb extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Each node's id is compared with the part of a file name before the first "-", so
            // "ABC123-1.jpg" matches device "ABC123". The first match in listFiles order is used,
            // and a node without a file gets a null bitmap at its index. Nothing is loaded when
            // the folder can't be listed.
            synchronized (FgPlay.this) {
                String path = Config.ThumbDir;
                File dir = new File(path);
                File[] listFile = dir.listFiles();
                if (listFile != null && allChildNode != null) {
                    for (int i = 0; i < allChildNode.size(); i++) {//将每个图片的data获取到
                        String id = allChildNode.get(i).getDeviceId();
                        Bitmap contactPhoto = null;
                        for (int n = 0; n < listFile.length; n++) {//将每个图片的data获取到
                            if (id.equals(listFile[n].getName().split("-")[0])) {
                                String str_path = listFile[n].toString();
                                contactPhoto = Utility.GetThumbImage(str_path);
                                break;
                            }
                        }
                        adapter.addBitmap(i, contactPhoto);
                        // Publishing after each node lets the gallery refresh as thumbnails arrive
                        // instead of once at the end.
                        publishProgress();
                    }
                }
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.w("listFile", "listFile:");
            adapter.notifyDataSetChanged();
            super.onProgressUpdate(values);
        }
    }


}
