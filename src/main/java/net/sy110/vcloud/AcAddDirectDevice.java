/*
 * Collects the name, address, port, login and channel count of a device reached by address rather
 * than by an id, and adds it to the device tree under the parent from the "currentParent" extra.
 * addDevice checks the fields on the main thread and packs them into a TDevNodeInfor. A worker
 * thread then calls AddDevNode and reloads the shared node list. Finally the handler closes the
 * progress dialog and either broadcasts, shows a toast and finishes, or shows the failure toast
 * and keeps the form open.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.CommonData;

/**
 * Adds a directly connected (address and port) device under the node given by the
 * "currentParent" extra (0 = root).
 */
public class AcAddDirectDevice extends Activity implements View.OnClickListener {
	private EditText etName, etAddress, etPort, etUser, etPassword, etChannels;
	private AppMain appMain;
	private ShowProgress progressDialog;
	int currentParent = 0;
	private static final int ADD_OK = 0;
	private static final int ADD_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_direct_device);
		appMain = (AppMain) getApplicationContext();
		currentParent = getIntent().getIntExtra("currentParent", 0);
		etName = (EditText) findViewById(R.id.et_direct_name);
		etAddress = (EditText) findViewById(R.id.et_direct_address);
		etPort = (EditText) findViewById(R.id.et_direct_port);
		etUser = (EditText) findViewById(R.id.et_direct_user);
		etPassword = (EditText) findViewById(R.id.et_direct_password);
		etChannels = (EditText) findViewById(R.id.et_direct_channels);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_add_direct).setOnClickListener(this);
		progressDialog = new ShowProgress(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_add_direct:
			addDevice();
			break;
		default:
			break;
		}
	}

	/**
	 * Name, address, port and user are required; the password may be empty and an empty channel
	 * count means one channel.
	 */
	void addDevice() {
		String name = etName.getText().toString();
		// Only the address is trimmed; every other field is used exactly as typed.
		String address = etAddress.getText().toString().trim();
		String port = etPort.getText().toString();
		String user = etUser.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)
				|| TextUtils.isEmpty(port) || TextUtils.isEmpty(user)) {
			Show.toast(this, R.string.input_not_empty);
			return;
		}
		if (TextUtils.isEmpty(etChannels.getText().toString())) {
			// The default is written back into the field itself, so the parse below reads "1" and
			// the user sees the value that was used.
			etChannels.setText("1");
		}
		final TDevNodeInfor info = new TDevNodeInfor();
		// The connection mode this screen always uses, matching the address-and-port fields filled
		// below.
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
		info.sNodeName = name;
		info.pAddress = address;
		info.devport = Integer.parseInt(port);
		info.pDevUser = user;
		info.pDevPwd = etPassword.getText().toString();
		// An empty channel field was set to "1" above, so it yields one channel here.
		info.iChNo = Integer.parseInt(etChannels.getText().toString());
		// The dialog is shown only after every check has passed, so a rejected form never leaves
		// it on screen.
		progressDialog.show();
		PlayNode temp = CommonData.GetCurrentParent(currentParent,
				appMain.getNodeList());
		// A null parent means the device is added at the root.
		final TFileListNode parentNode = temp == null ? null : temp.node;
		new Thread() {
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				int ret = pc.AddDevNode(parentNode, info);
				// A positive return means the node was added; anything else goes to ADD_FAIL
				// without touching the node list.
				if (ret > 0) {
					CommonData.GetDataFromServer(pc, appMain.getNodeList());
					handler.sendEmptyMessage(ADD_OK);
				} else {
					handler.sendEmptyMessage(ADD_FAIL);
				}
			};
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case ADD_OK:
				// The device list reloads on this broadcast and reads the node list that the
				// worker thread has already refreshed.
				sendBroadcast(new Intent("android.intent.action.MY_RECEIVER"));
				Show.toast(AcAddDirectDevice.this, R.string.add_success);
				finish();
				break;
			case ADD_FAIL:
				Show.toast(AcAddDirectDevice.this, R.string.add_failed);
				break;
			default:
				break;
			}
		}
	};
}
