/*
 * Loads a device's alarm arming state, phone-notification state and motion sensitivity on a
 * background thread, shows them on two toggles and a sensitivity label, and sends back only the
 * settings the user changed. The loader thread fills alarmInfo and alarmMotion, then posts GET_OK
 * or GET_FAILED to hander. The GET_OK branch binds the toggles and sets their values. Each save
 * request runs on its own worker thread and reports to the same handler, where the first success
 * message closes the screen.
 */
package net.sy110.vcloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;

import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.PtzPickerDialog;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.CancelAlarmPushThread;
import net.sy110.vcloud.utils.CancelAlarmThread;
import net.sy110.vcloud.utils.CommonData;
import net.sy110.vcloud.utils.SetAlarmPushThread;
import net.sy110.vcloud.utils.SetAlarmThread;
import net.sy110.vcloud.utils.Utils;

public class AcAlertSettings extends FragmentActivity  {
	PtzPickerDialog ppd;
	ToggleButton toggleSwitch;
	ToggleButton toggleNotify;
	String deviceId;
	String deviceName;
	private TextView tvName;
	/**
	 * Message codes posted by the loader thread in onCreate, next to the save codes below, all
	 * handled by one switch.
	 */
	protected static final int GET_OK = 4;
	protected static final int GET_FAILED = 5;
	TAlarmMotionDetect alarmMotion;
	PlayNode modifyNode;
	/**
	 * NOTIFY_SAVE_OK and NOTIFY_SAVE_ERROE are also posted by CameraSetAlarmMotionThread, so a
	 * sensitivity change reports through the same codes.
	 */
	public static final int NOTIFY_SAVE_OK = 0;
	public static final int NOTIFY_SAVE_ERROE = 1;
	public static final int ALARM_SAVE_OK = 2;
	public static final int ALARM_SAVE_ERROE = 3;
	PlayerCore pc;
	/**
	 * Notification state as loaded, kept so Save can tell whether the user flipped toggleNotify.
	 */
	boolean isNotifyToPhone = false;
	/**
	 * Set only when CameraGetAlarmMotion returns 0, and it gates any sensitivity save.
	 */
	boolean isGetAlarmMotion = false;
	
	AppMain appMain;
	
	private TAlarmSetInfor alarmInfo;
	TextView tv_sensor;
	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread, and views
	 * are touched here rather than in the worker threads.
	 */
	public Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_SAVE_OK:
					pd.dismiss();
					Show.toast(AcAlertSettings.this,R.string.modify_success);
					finish();
				break;
			case NOTIFY_SAVE_ERROE:
				pd.dismiss();
				Show.toast(AcAlertSettings.this,R.string.modify_failed);
				break;
			case ALARM_SAVE_OK:
				pd.dismiss();
				Show.toast(AcAlertSettings.this,R.string.modify_success);
				// Records the new arming state in the loaded info before the screen closes.
				alarmInfo.bIfSetAlarm = toggleSwitch.isChecked() ? 1 : 0;
				finish();
				break;
			case ALARM_SAVE_ERROE:
				pd.dismiss();
				Show.toast(AcAlertSettings.this,R.string.modify_failed);
				break;
			case GET_OK:
				pd.dismiss();
				// The switch is bound only here, so toggleSwitch stays null until a load succeeds.
				toggleSwitch = (ToggleButton) findViewById(R.id.toggle_action_switch);
				// Shows the level as loaded; if the motion fetch failed, this is the level of the
				// freshly constructed alarmMotion.
				tv_sensor.setText(alarmMotion.iLevel+"");
				if(alarmInfo.bIfSetAlarm == 1){
					toggleSwitch.setChecked(true);
					// sAlarmTypeTable is a comma-separated list whose entries are only logged
					// here.
					String [] temp = alarmInfo.sAlarmTypeTable.split(",");
					for(int j = 0; j < temp.length; j++){
						Log.e("AlarmInfo", "sAlarmTypeTable:"+temp[j]);
						if(temp[j].equals("1")){
						}else if(temp[j].equals("2")){
						}else if(temp[j].equals("3")){
						}else if(temp[j].equals("4")){
						}else if(temp[j].equals("5")){
						}else{
						}
					}
				}else{
					Log.e("AlarmInfo", "没有设置布防");
					toggleSwitch.setChecked(false);
				}
				toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);
				// Utils.showIfNotify derives the notification state from the loaded alarm info,
				// and it becomes the baseline for Save.
				isNotifyToPhone = Utils
						.showIfNotify(AcAlertSettings.this, alarmInfo);
				toggleNotify.setChecked(isNotifyToPhone);
				break;
			case GET_FAILED:
				pd.dismiss();
				Show.toast(AcAlertSettings.this, R.string.get_parameters_failed);
				break;
			default:
				break;
			}
			// progressDialog is dismissed after every message, whatever its code.
			progressDialog.dismiss();
		}
	};
	TextView titleName;
	
	private ShowProgress pd;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_settings);
		appMain = (AppMain) getApplicationContext();
		titleName = (TextView) findViewById(R.id.title_name);
		tv_sensor = (TextView) findViewById(R.id.tv_sensor);
		deviceName = getIntent().getStringExtra("deviceName");
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(deviceName);
		deviceId = getIntent().getStringExtra("currentId");
		progressDialog = new ProgressDialog(this);
		// The picker is built on first click with the current level and then reused. Its callback
		// writes ptz+1, so picker index 2 shows as 3.
		findViewById(R.id.rl_sensor_level).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(null == ppd){
							ppd = new PtzPickerDialog(AcAlertSettings.this, R.style.MMTheme_DataSheet,getString(R.string.sensor_level), alarmMotion.iLevel,
									new PtzPickerDialog.OnPTZSetListener(){
										public void onDateTimeSet( int ptz){
											tv_sensor.setText(ptz+1+"");
										}
									}, 6);
						}
						ppd.show();
					}
				});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each setting starts its own request only if it differs from the loaded value.
				// The first success message closes the screen. Nothing is sent until the load
				// succeeded, since the toggles are bound only then.
				if (null == toggleSwitch) {
					Show.toast(AcAlertSettings.this, R.string.get_parameters_failed);
					return;
				}
				boolean isModify = false;
				// Arming counts as changed when the switch disagrees with bIfSetAlarm == 1.
				if(toggleSwitch.isChecked() != (1 == alarmInfo.bIfSetAlarm) ){
					isModify = true;
					if(toggleSwitch.isChecked()){
						new SetAlarmThread(AcAlertSettings.this, appMain.getPlayerclient(), deviceId,"1,2,3,4,5", hander).start();
					}else{
						new CancelAlarmThread(AcAlertSettings.this, appMain.getPlayerclient(), deviceId, hander).start();
					}
				}
				
				if(toggleNotify.isChecked() != isNotifyToPhone){
					isModify = true;
					if(toggleNotify.isChecked()){
						// Registering and cancelling push both key the request on the phone's IMSI
						// from Utils.getImsi.
						new SetAlarmPushThread(AcAlertSettings.this, appMain.getPlayerclient(), deviceId, Utils.getImsi(AcAlertSettings.this), hander).start();
					}else{
						new CancelAlarmPushThread(AcAlertSettings.this, appMain.getPlayerclient(), deviceId, Utils.getImsi(AcAlertSettings.this), hander).start();
					}
				}
				
				// The label only ever holds an integer, either iLevel or ptz+1. For example, a
				// loaded level of 3 and picker index 4 give "5", which differs, so level 5 is
				// sent.
				int sensor = Integer.parseInt(tv_sensor.getText().toString().trim());
				if( isGetAlarmMotion && sensor != alarmMotion.iLevel ){
					isModify = true;
					// alarmMotion is updated before the thread starts, because the thread sends
					// this same object.
					alarmMotion.iLevel = sensor;
					new CameraSetAlarmMotionThread().start();
				}
				// The progress is shown only if a request was started. With no change, Save does
				// nothing visible.
				if(isModify){
					pd.show();
				}
			}
		});
		
		pd = new ShowProgress(this);
		pd.show();
		pc = new PlayerCore(this);
		// Runs the blocking device and server calls off the UI thread and reports only through
		// hander.
		new Thread(){
			public void run() {
				// Only a null alarm info counts as a load failure. A failed motion fetch still
				// loads, but sensitivity edits are then ignored.
				alarmInfo = CommonData.GetAlarm(appMain.getPlayerclient(), deviceId);
				alarmMotion = new TAlarmMotionDetect();
				if( 0 == pc.CameraGetAlarmMotion( deviceId,alarmMotion)){
					Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:灵敏度"+alarmMotion.iLevel);
					isGetAlarmMotion = true;
				}
				    if(alarmInfo !=null){
				    	hander.sendEmptyMessage(GET_OK);
				    }else{
				    	hander.sendEmptyMessage(GET_FAILED);
				    }
				    
				super.run();
			}
		}.start();
	};
	
	/**
	 * Writes alarmMotion to the device and, on success, refreshes the node list before reporting
	 * NOTIFY_SAVE_OK. Failure reports NOTIFY_SAVE_ERROE.
	 */
	class CameraSetAlarmMotionThread extends Thread{
		
		public void run() {
			if( 0 == pc.CameraSetAlarmMotion(deviceId, alarmMotion)){
				 CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain.getNodeList());
				 hander.sendEmptyMessage(NOTIFY_SAVE_OK);
			}else{
				hander.sendEmptyMessage(NOTIFY_SAVE_ERROE);
			}
		};
	}
}
