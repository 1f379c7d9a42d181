/*
 * Hosts two event lists, alarms and system messages, and switches between them with two checkboxes
 * that behave as a radio pair, swapping the chosen child fragment into fragment_content. The first
 * onCreateView inflates the layout, creates both child fragments, shows the alarm one, and starts
 * a SearchMsgThread. That thread's callback fills the two count badges and only then attaches the
 * checkbox listeners. The inflated view is cached and reused across later view creations. One
 * header button opens the sliding menu passed in through setSm, and the other asks the alarm list
 * to show its delete dialog.
 */
package net.sy110.vcloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.fragment.FgAlarmEvent;
import net.sy110.vcloud.fragment.FgSystemEvent;
import net.sy110.vcloud.utils.SearchMsgThread;

public class FgAlertEvent extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * The child fragment most recently passed to fragmentTransaction. onCheckedChanged and onClick
	 * compare against it with equals, so it must be set before they run; initeView sets it to
	 * alarmEvent.
	 */
	private Fragment currentFragment;
	/**
	 * Null only before the first onCreateView, so later calls skip inflation and do not start
	 * another search thread.
	 */
	private View view;
	private FragmentActivity con;
	/**
	 * Stays null until setSm is called, which is why onClick checks it before opening the menu.
	 */
	private SlidingMenu sm;
	private ProgressDialog progressDialog;
	AppMain appMain;
	TextView titleName;
	CheckBox ckAlarm, ckMsg;
	FgAlarmEvent alarmEvent;
	FgSystemEvent systemEvent;
	TextView tvAlarm, tvMsg;
	boolean isModify;
	PlayNode modifyNode;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is kept before super runs. fragmentTransaction later casts it to
		// SlidingFragmentActivity, and its application must be AppMain.
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		progressDialog = new ProgressDialog(con);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			initeView(inflater, container);
			new SearchMsgThread(con, new ShowMsgNumberListener() {

				@Override
				public void showNumber(int msg, int alarm) {
					Log.i("showNumber", "msg:" + msg + ",   alarm=" + alarm);
					// Listeners are attached only once counts arrive, so tapping a checkbox
					// earlier switches nothing.
					ckAlarm.setOnCheckedChangeListener(FgAlertEvent.this);
					ckMsg.setOnCheckedChangeListener(FgAlertEvent.this);
					// A zero count hides the badge; for example, msg 3 shows a badge reading "3".
					if (msg == 0) {
						tvMsg.setVisibility(View.GONE);
					} else {
						tvMsg.setVisibility(View.VISIBLE);
						tvMsg.setText(String.valueOf(msg));
					}
					if (alarm == 0) {
						tvAlarm.setVisibility(View.GONE);
					} else {
						tvAlarm.setVisibility(View.VISIBLE);
						tvAlarm.setText(String.valueOf(alarm));
					}

					alarmEvent.setListData();
				}
			}).execute();

		}
		// Runs on every onCreateView, including when the cached view is reused.
		alarmEvent.setListData();
		// The cached view may still be attached to the previous container; detaching it avoids the
		// "child already has a parent" IllegalStateException when the framework adds it again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_alert_event, container, false);

		view.findViewById(R.id.menu_btn).setOnClickListener(this);
		view.findViewById(R.id.menu_btn1).setOnClickListener(this);
		titleName = (TextView) view.findViewById(R.id.title_name);
		tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
		tvMsg = (TextView) view.findViewById(R.id.tv_system);
		ckAlarm = (CheckBox) view.findViewById(R.id.rb_alarm);
		ckMsg = (CheckBox) view.findViewById(R.id.rb_system);
		alarmEvent = new FgAlarmEvent();
		systemEvent = new FgSystemEvent();
		fragmentTransaction(alarmEvent);

	}

	/**
	 * replace drops whichever child is shown. commit is asynchronous, but currentFragment is
	 * updated at once.
	 */
	public void fragmentTransaction(Fragment fragment) {
		currentFragment = fragment;
		FragmentTransaction ft = ((SlidingFragmentActivity) con)
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, fragment);
		ft.commit();
	}

	public interface ShowMsgNumberListener {
		public void showNumber(int msg, int alarm);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any id other than rb_alarm is handled as the system checkbox.
		if (buttonView.getId() == R.id.rb_alarm) {
			// Only checking a box acts. Clearing the other box below calls back in with isChecked
			// false, and that call is ignored.
			if (isChecked) {
				titleName.setText(getString(R.string.event_alarm));
				if (currentFragment.equals(alarmEvent)) {
					ckAlarm.setChecked(true);
				} else {
					// Entering the alarm tab resets its badge to 0 and shows the delete button,
					// which onClick serves only for the alarm list.
					tvAlarm.setVisibility(View.GONE);
					view.findViewById(R.id.menu_btn1).setVisibility(View.VISIBLE);
					tvAlarm.setText(String.valueOf(0));
					fragmentTransaction(alarmEvent);
					ckMsg.setChecked(false);
				}
			}
		} else {
			if (isChecked) {
				titleName.setText(getString(R.string.event_system));
				if (currentFragment.equals(systemEvent)) {
					ckMsg.setChecked(true);
				} else {
					// The delete button is hidden here because onClick handles menu_btn1 only when
					// the alarm list is current.
					view.findViewById(R.id.menu_btn1).setVisibility(View.GONE);
					tvMsg.setVisibility(View.GONE);
					tvMsg.setText(String.valueOf(0));
					fragmentTransaction(systemEvent);
					ckAlarm.setChecked(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			if (currentFragment.equals(alarmEvent)) {
				alarmEvent.showDeleteDialog("");
			}
		}
	}

	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;
	/**
	 * Dismisses the progress dialog for any message, without reading msg.what.
	 */
	public Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();
		}
	};

}
