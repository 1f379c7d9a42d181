/*
 * Runs a form screen that adds a P2P cloud device or, when started with isModify, edits an
 * existing one. In add mode addP2P checks the fields and starts an AddThread that reports back
 * through hander with codes 0 or 1. In edit mode checkValue copies the fields into the shared info
 * object, then EditThread calls Edit off the UI thread and posts EDIT_OK or EDIT_FAIL to the same
 * hander. Child screens for stream type (request 1), QR scan (request 0) and local search (request
 * 3) fill the form through onActivityResult. The channel count sent on add is devchannels, written
 * by the multi-channel checkbox, the radio group and search results.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.zijunlin.Zxing.Demo.AcCode;

import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.AddThread;
import net.sy110.vcloud.utils.CommonData;

/**
 * 添加P2P设备
 */
public class AcAddP2PDevice extends Activity implements AdapterView.OnItemSelectedListener {
	private EditText etalias, etumid, etuser, etpassword;
	private CheckBox CkdvrORnvr;// 通道数
	private RadioButton ck_fourC, ck_eightC, ck_sixteenC;// 通道数

	private ArrayAdapter<Integer> adapter;// 通道数
	private EditText etchannel;
	private TextView tvChannels;
	private CheckBox cbChannel;
	private TextView tvstream;
	private RelativeLayout dev_channel;
	private LinearLayout lin_dvrORnvr;

	private TextView singlech, multich;
	private RadioGroup rg_channel;// 通道数选择

	Spinner spchannel;

	AppMain appMain;
	private ShowProgress progressDialog;
	private ShowProgress pdLoading;
	/**
	 * Parent folder id from the launching intent; addP2P resolves it to a node, and no match means
	 * the device goes to the root.
	 */
	int currentParent = 0;
	/**
	 * 1 selects the sub stream; any other value is shown as the main stream.
	 */
	int streamType = 1;// 默认为子码流
	/**
	 * Maximum channel count from the launching intent. Zero turns off the upper-limit check in
	 * addP2P, and the value also decides which counts the spinner offers.
	 */
	int addchannels = 0;
	/**
	 * Channel count passed to AddThread: 1 in single-channel mode, otherwise 4, 8, 16 or the raw
	 * count from a search result.
	 */
	int devchannels = 1;
	private boolean isModify;
	private TextView titleName;
	private PlayNode modifyNode;
	/**
	 * In edit mode this is the same object as AcModifyDevice.info. checkValue writes into it and
	 * Edit reads from it, so both need edit mode.
	 */
	public TDevNodeInfor info;
	/**
	 * Codes 2 and 3 stay clear of 0 and 1, which hander treats as add success and add failure.
	 */
	private final int EDIT_OK = 2;
	private final int EDIT_FAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_p2p_device);
		Intent intent = getIntent();
		currentParent = intent.getIntExtra("currentParent", 0);
		appMain = (AppMain) getApplication();
		etalias = (EditText) findViewById(R.id.et_user_alias);
		etumid = (EditText) findViewById(R.id.et_umid);
		etuser = (EditText) findViewById(R.id.et_user_name);
		etpassword = (EditText) findViewById(R.id.et_user_password);
		spchannel = (Spinner) findViewById(R.id.sp_channels);
		tvstream = (TextView) findViewById(R.id.et_stream);
		etchannel = (EditText) findViewById(R.id.et_channels);
		tvChannels = (TextView) findViewById(R.id.et6);
		cbChannel = (CheckBox) findViewById(R.id.ck_channels);
		singlech = (TextView) findViewById(R.id.et6);
		multich = (TextView) findViewById(R.id.tv6);

		// 通道数
		CkdvrORnvr = (CheckBox) findViewById(R.id.ck_dvrORnvr);
		dev_channel = (RelativeLayout) findViewById(R.id.dev_channel);
		lin_dvrORnvr = (LinearLayout) findViewById(R.id.lin_dvrORnvr);
		rg_channel = (RadioGroup) findViewById(R.id.rg_channel);
		ck_fourC = (RadioButton) findViewById(R.id.ck_fourC);
		ck_eightC = (RadioButton) findViewById(R.id.ck_eightC);
		ck_sixteenC = (RadioButton) findViewById(R.id.ck_sixteenC);

		// The radio group has no listener yet, so this default does not change devchannels, which
		// stays 1.
		rg_channel.check(R.id.ck_fourC);
		if (!CkdvrORnvr.isChecked()) {// 不是多通道
			dev_channel.setVisibility(View.GONE);
			singlech.setTextColor(Color.parseColor("#333333"));
			multich.setTextColor(Color.parseColor("#acaaaa"));
		}

		isModify = getIntent().getBooleanExtra("isModify", false);

		titleName = (TextView) findViewById(R.id.title_name);
		View erweima = findViewById(R.id.erweima);
		View localSearch = findViewById(R.id.btn_add_device_search);
		if (isModify) {
			// The id picks modifyNode out of the app's node list; Edit later modifies that node.
			int devId = getIntent().getIntExtra("currentId", 0);
			boolean pDevdrORnvr = getIntent().getBooleanExtra("isNVRModify",
					false);
			modifyNode = CommonData
					.getPlayNode(appMain.getNodeList(), devId);
			titleName.setText(getString(R.string.modify_device_paramete));
			info = AcModifyDevice.info;
			etalias.setText(modifyNode.getName() + "");
			etumid.setText(info.pDevId + "");
			// The UMID cannot be edited here, but checkValue still copies the field back into
			// info.
			etumid.setEnabled(false);
			erweima.setVisibility(View.GONE);
			localSearch.setVisibility(View.GONE);
			etuser.setText(info.pDevUser + "");
			etpassword.setText(info.pDevPwd + "");
			// The stream selector stays visible; it starts at the device's stream type.
			streamType = info.streamtype;
			tvstream.setText(getString(streamType == 1 ? R.string.subtype : R.string.maintype));
			
			if (pDevdrORnvr) {// 编辑NVR 设备
				// 多路
				CkdvrORnvr.setEnabled(false);
				rg_channel.setEnabled(false);
				CkdvrORnvr.setChecked(true);
				ck_fourC.setEnabled(false);
				ck_eightC.setEnabled(false);
				ck_sixteenC.setEnabled(false);

				singlech.setTextColor(Color.parseColor("#acaaaa"));
				multich.setTextColor(Color.parseColor("#333333"));
				dev_channel.setVisibility(View.VISIBLE);
				// Only 4, 8 and 16 match a button; any other count leaves four checked and
				// devchannels unchanged. The group listener is not registered yet, so devchannels
				// is set by hand.
				switch (info.iChNo) {
				case 4:
					rg_channel.check(R.id.ck_fourC);
					devchannels = 4;
					break;
				case 8:
					rg_channel.check(R.id.ck_eightC);
					devchannels = 8;
					break;
				case 16:
					rg_channel.check(R.id.ck_sixteenC);
					devchannels = 16;
					break;

				default:
					break;
				}
			} else {// dvr 设备
				devchannels = 1;
				CkdvrORnvr.setEnabled(false);
				CkdvrORnvr.setChecked(false);
				singlech.setTextColor(Color.parseColor("#333333"));
				multich.setTextColor(Color.parseColor("#acaaaa"));
				dev_channel.setVisibility(View.GONE);
			}
			// Both channel containers end up hidden in edit mode for either device type; Edit
			// sends info.iChNo rather than devchannels.
			lin_dvrORnvr.setVisibility(View.GONE);
			dev_channel.setVisibility(View.GONE);
		}

		// Scan data passed at launch fills UMID and alias only when the UMID is non-empty. This
		// runs after the edit-mode fill, so it wins.
		String name = intent.getStringExtra("resultCodeDeviceName");
		String umid = intent.getStringExtra("resultCodeServer");
		addchannels = intent.getIntExtra("channels", 0);
		if (!TextUtils.isEmpty(umid)) {
			etumid.setText(umid);
			etalias.setText(name);
		}

		// Checking shows the channel choices and resets to four channels. Unchecking hides them
		// and sets devchannels back to 1, which addP2P then sends as single-channel.
		CkdvrORnvr
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {// 多通道
							dev_channel.setVisibility(View.VISIBLE);
							if (ck_fourC.isChecked() || !ck_fourC.isChecked()) {
								ck_fourC.setChecked(true);
								singlech.setTextColor(Color.parseColor("#acaaaa"));
								multich.setTextColor(Color.parseColor("#333333"));
								devchannels = 4;
								System.out.println("44444444444444");
							}
						} else {
							dev_channel.setVisibility(View.GONE);
							singlech.setTextColor(Color.parseColor("#333333"));
							multich.setTextColor(Color.parseColor("#acaaaa"));
							devchannels = 1;
						}
					}
				});

		// Maps each radio button to its count; the IDs are compared one by one because resource
		// IDs are not constant expressions for a switch.
		rg_channel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.ck_fourC) {
					devchannels = 4;
					System.out.println("44444444444444");
				} else if (checkedId == R.id.ck_eightC) {
					devchannels = 8;
					System.out.println("88888888888888");
				} else if (checkedId == R.id.ck_sixteenC) {
					devchannels = 16;
					System.out.println("16161616161616");
				}
			}
		});

		progressDialog = new ShowProgress(this);
		// Toggles only the label and the spinner's visibility; the value typed in etchannel is
		// left as it is.
		cbChannel
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tvChannels
									.setText(getString(R.string.maxchannel_dev));
							spchannel.setVisibility(View.VISIBLE);
						} else {
							tvChannels
									.setText(getString(R.string.maxchannel_num));
							spchannel.setVisibility(View.GONE);
						}

					}
				});
		tvstream.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current type goes along so the picker can show it; the choice returns under
				// request code 1.
				Intent intent = new Intent(AcAddP2PDevice.this,
						AcStreamSelect.class);
				intent.putExtra("stream", streamType);
				startActivityForResult(intent, 1);
			}
		});

		findViewById(R.id.btn_add_device).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Edit mode checks fields and shows a loading dialog before the background
						// thread starts. Add mode does its own checks inside addP2P.
						if (isModify) {
							if (checkValue()) {
								pdLoading = new ShowProgress(AcAddP2PDevice.this);
								pdLoading.show();
								new EditThread().start();
							}
						} else {
							addP2P();
						}
					}
				});

		erweima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(AcAddP2PDevice.this,
						AcCode.class).putExtra("isFromAdd", true), 0);
			}
		});

		localSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(AcAddP2PDevice.this,
						AcSearchDevice.class), 3);
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		adapter = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Offers 1, 4, 8, 16, 32 up to the first tier that covers addchannels. For example, 6
		// gives 1, 4, 8. A value of 0, a negative value or one above 32 falls to the last branch,
		// which offers all five.
		if (addchannels == 1) {
			adapter.add(1);
		} else if (addchannels > 1 && addchannels <= 4) {
			adapter.add(1);
			adapter.add(4);

		} else if (addchannels > 4 && addchannels <= 8) {
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);

		} else if (addchannels > 8 && addchannels <= 16) {
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
		} else if (addchannels > 16 && addchannels <= 32) {

			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
			adapter.add(32);

		} else {

			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
			adapter.add(32);

		}

		spchannel.setAdapter(adapter);
		spchannel.setOnItemSelectedListener(this);
		// Position 0 maps to a count of 1 in onItemSelected.
		spchannel.setSelection(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// A missing extra falls back to 1, the sub stream.
			streamType = data.getIntExtra("stream", 1);
			if (streamType == 1) {
				tvstream.setText(getString(R.string.subtype));
			} else {
				tvstream.setText(getString(R.string.maintype));
			}
		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String name = data.getStringExtra("resultCodeDeviceName");
			String umid = data.getStringExtra("resultCodeServer");
			etumid.setText(umid);
			// In edit mode a scan replaces only the UMID and keeps the alias the user set.
			if (!isModify) {
				etalias.setText(name);
			}
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			String name = data.getStringExtra("deviceName");
			String umid = data.getStringExtra("umid");
			int channels = data.getIntExtra("channels", 1);
			etumid.setText(umid);
			etalias.setText(name);
			// Checking the box fires its listener, which first selects four channels. The matching
			// button then fires the group listener, and the exact count overwrites it. For
			// example, 6 checks eight, the listener sets 8, and devchannels becomes 6. Above 16 no
			// branch matches, so devchannels keeps whatever the listeners left.
			if (channels > 1) {
				CkdvrORnvr.setChecked(true);
				if (channels <= 4) {
					rg_channel.check(R.id.ck_fourC);
					devchannels = channels;

				} else if (channels <= 8) {
					rg_channel.check(R.id.ck_eightC);
					devchannels = channels;
				} else if (channels <= 16) {
					rg_channel.check(R.id.ck_sixteenC);
					devchannels = channels;
				}

			} else {
				// Unchecking fires the checkbox listener, which puts devchannels back to 1.
				CkdvrORnvr.setChecked(false);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The index maps straight to a count because every spinner list starts 1, 4, 8, 16, 32 in
		// that order.
		switch (position) {
		case 0:
			etchannel.setText(String.valueOf(1));
			break;
		case 1:
			etchannel.setText(String.valueOf(4));
			break;
		case 2:
			etchannel.setText(String.valueOf(8));
			break;
		case 3:
			etchannel.setText(String.valueOf(16));
			break;
		case 4:
			etchannel.setText(String.valueOf(32));
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 直接添加P2P设备，比较简单
	 */
	void addP2P() {
		String deviceName = etalias.getText().toString();
		String Umid = etumid.getText().toString();
		String username = etuser.getText().toString();
		String pass = etpassword.getText().toString();
		// An empty field becomes "1" so the parse below has a number to read.
		if(TextUtils.isEmpty(etchannel.getText().toString())){
			etchannel.setText("1");
		}
		int channelCount = Integer.parseInt(etchannel.getText().toString());
		// The checks run in order and only the first failure shows. A count of 0 is always
		// rejected. A count above addchannels is rejected only when addchannels is non-zero, so
		// addchannels 4 with 8 typed is refused. The password may be empty.
		if(channelCount==0){
			Show.toast(this, getString(R.string.over_maxchannel));
		}else if(addchannels!=0 && channelCount > addchannels){
			Show.toast(this, getString(R.string.over_maxchannel));
		} else if (TextUtils.isEmpty(deviceName)) {
			Show.toast(this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(Umid)) {
			Show.toast(this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(username)) {
			Show.toast(this, R.string.enter_user_name);
		} else {
			// hander dismisses this dialog for every message it gets, success or failure.
			progressDialog.show();
			PlayNode temp = CommonData.GetCurrentParent(currentParent,
					appMain.getNodeList());
			TFileListNode node;
			if (temp == null) {
				node = null;
				Log.w("tag", "在根目录下添加目录");
			} else {
				node = temp.node;
				Log.w("tag", "在z子目录下添加目录");
			}
			// The first flag is true for single-channel mode. The count sent is devchannels from
			// the radio group; channelCount is only used for the checks above.
			new AddThread(this, appMain.getPlayerclient(), !CkdvrORnvr
					.isChecked(), node, hander, deviceName, Umid, devchannels,
					username, pass, streamType).start();
		}

	}

	/**
	 * Created on the main thread, so worker threads can post results here and the UI is updated
	 * safely. Add success broadcasts a refresh action and closes the screen, while failures leave
	 * the form open to retry.
	 */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent refresh = new Intent();
			refresh.setAction("android.intent.action.MY_RECEIVER");
			switch (msg.what) {
			case 0:
				Show.toast(AcAddP2PDevice.this, R.string.add_success);
				sendBroadcast(refresh);
				finish();
				break;
			case 1:
				Show.toast(AcAddP2PDevice.this, R.string.add_failed);
				break;
			case EDIT_OK:
				pdLoading.dismiss();
				Show.toast(AcAddP2PDevice.this, R.string.modify_success);
				finish();
				break;
			case EDIT_FAIL:
				pdLoading.dismiss();
				Show.toast(AcAddP2PDevice.this, R.string.modify_connect_fail);
				break;

			default:
				break;

			}
			// Dismissed for every message, including the edit codes, which also close pdLoading.
			progressDialog.dismiss();

		}
	};

	/**
	 * Fields and the chosen stream type are copied into info only when alias, user and UMID are all
	 * non-empty. The password may be empty. The first empty field gets the error and the focus.
	 */
	public boolean checkValue() {
		boolean flag = false;
		String name = etalias.getText().toString();
		String pUser = etuser.getText().toString();
		String password = etpassword.getText().toString();
		String umid = etumid.getText().toString();

		if (TextUtils.isEmpty(name)) {
			etalias.setError(getString(R.string.input_not_empty));
			etalias.requestFocus();
		} else if (TextUtils.isEmpty(pUser)) {
			etuser.setError(getString(R.string.input_not_empty));
			etuser.requestFocus();
		} else if (TextUtils.isEmpty(umid)) {
			etumid.setError(getString(R.string.input_not_empty));
			etumid.requestFocus();
		} else {
			info.pDevUser = pUser;
			info.sNodeName = name;
			info.pDevPwd = password;
			info.pDevId = umid;
			info.streamtype = streamType;
			flag = true;

		}
		return flag;
	}

	/**
	 * Picks the player-client call by connection mode: direct devices send vendor, address and
	 * port, and cloud devices send the UMID. Any other mode leaves result at -1, so false is
	 * returned. A positive result counts as success and reloads the node list from the server on
	 * the calling thread.
	 */
	public boolean Edit() {
		int result = -1;
		// 修改直连设备
		if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
			result = appMain.getPlayerclient().UMEye_ModifyDirectCamera(
					modifyNode.node, info.sNodeName, info.dwVendorId,
					info.pAddress, info.devport, info.pDevUser, info.pDevPwd,
					info.iChNo, 0, info.streamtype);
		} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
			result = appMain.getPlayerclient().UMEye_ModifyP2pCloudCamera(
					modifyNode.node, info.sNodeName, info.pDevId, info.pDevUser,
					info.pDevPwd, info.iChNo, 0, info.streamtype);
		}
		boolean isOk = result > 0;
		if (isOk) {
			CommonData.GetDataFromServer(appMain.getPlayerclient(),
					appMain.getNodeList());
		}
		return isOk;
	}

	/**
	 * Runs Edit and the server reload away from the UI thread, then reports through hander. It
	 * relies on pdLoading being created before start so hander can dismiss it.
	 */
	class EditThread extends Thread {

		@Override
		public void run() {
			super.run();
			if (Edit()) {
				hander.sendEmptyMessage(EDIT_OK);
			} else {
				hander.sendEmptyMessage(EDIT_FAIL);
			}
		}
	}

}
