/*
 * Opens on one node of the shared device tree, found by the id in the intent, and offers actions
 * on it. Edit opens AcAddP2PDevice in modify mode; the others are alarm settings, remote recording
 * search and delete. Folders hide everything but delete. Deletion runs on a worker thread that
 * also reloads the node list; the handler on the main thread then dismisses the progress dialog,
 * reports the result and, on success, broadcasts and closes. onResume fetches the node again so
 * the title follows edits made in the sub-screens.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;

import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.CommonData;

/**
 * Settings of one node of the device tree: edit, alarm settings, recordings and delete. A folder
 * only offers delete.
 */
public class AcModifyDevice extends Activity implements View.OnClickListener {
	/**
	 * The device info queried by the list adapter before it starts this screen. The edit screen
	 * reads and changes this same object.
	 */
	public static TDevNodeInfor info;
	private AppMain appMain;
	private PlayNode node;
	/**
	 * Kept apart from node because node objects are replaced whenever the tree is reloaded, while
	 * the id stays the same.
	 */
	private int nodeId;
	private TextView tvName;
	private ShowProgress pdLoading;
	private static final int DELETE_OK = 0;
	private static final int DELETE_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modify_device);
		appMain = (AppMain) getApplicationContext();
		// The extra named "position" carries the node id, not a list position.
		nodeId = getIntent().getIntExtra("position", 0);
		node = CommonData.getPlayNode(appMain.getNodeList(), nodeId);
		tvName = (TextView) findViewById(R.id.tv_device_name);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.tv_modify_edit).setOnClickListener(this);
		findViewById(R.id.tv_modify_alarm).setOnClickListener(this);
		findViewById(R.id.tv_modify_record).setOnClickListener(this);
		findViewById(R.id.tv_modify_delete).setOnClickListener(this);
		// Folders have no device to edit, configure or search, so only delete stays visible for
		// them.
		if (node.IsDirectory()) {
			findViewById(R.id.tv_modify_edit).setVisibility(View.GONE);
			findViewById(R.id.tv_modify_alarm).setVisibility(View.GONE);
			findViewById(R.id.tv_modify_record).setVisibility(View.GONE);
		}
		tvName.setText(node.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An edit reloads the tree with new node objects, so the node is looked up again to show
		// the current name.
		PlayNode temp = CommonData.getPlayNode(appMain.getNodeList(), nodeId);
		// If no node has this id any more, the previous node and its name are kept.
		if (temp != null) {
			node = temp;
			tvName.setText(node.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_modify_edit:
			Intent itEdit = new Intent(this, AcAddP2PDevice.class);
			itEdit.putExtra("isModify", true);
			// The edit screen gets the raw node id and whether the node is a DVR, while the alarm
			// and recording screens get the value of getDeviceId and the name.
			itEdit.putExtra("currentId", node.node.dwNodeId);
			itEdit.putExtra("isNVRModify", node.IsDvr());
			startActivity(itEdit);
			break;
		case R.id.tv_modify_alarm:
			Intent itAlarm = new Intent(this, AcAlertSettings.class);
			itAlarm.putExtra("currentId", node.getDeviceId());
			itAlarm.putExtra("deviceName", node.getName());
			startActivity(itAlarm);
			break;
		case R.id.tv_modify_record:
			Intent itRecord = new Intent(this, AcRemoteSearch.class);
			itRecord.putExtra("currentId", node.getDeviceId());
			itRecord.putExtra("title", node.getName());
			startActivity(itRecord);
			break;
		case R.id.tv_modify_delete:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	public void showDeleteDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.delete);
		ab.setMessage(getString(R.string.delete_tips));
		ab.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteNode();
					}
				});
		// A null listener: the negative button just dismisses the dialog and nothing is deleted.
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}

	/**
	 * Deletes the node (and its children) on a worker thread and reloads the tree there; the
	 * handler reports the result on the main thread.
	 */
	void deleteNode() {
		// Created on the first delete and reused if the user tries again after a failure.
		if (pdLoading == null) {
			pdLoading = new ShowProgress(this);
		}
		pdLoading.show();
		new Thread() {
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				// A positive return is success; anything else shows the failure toast and leaves
				// the screen open on the same node.
				int ret = pc.DeleteNode(node.node);
				if (ret > 0) {
					CommonData.GetDataFromServer(pc, appMain.getNodeList());
					handler.sendEmptyMessage(DELETE_OK);
				} else {
					handler.sendEmptyMessage(DELETE_FAIL);
				}
			};
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the dialog closes on both outcomes.
			pdLoading.dismiss();
			switch (msg.what) {
			case DELETE_OK:
				// The device list reloads itself on this broadcast.
				sendBroadcast(new Intent("android.intent.action.MY_RECEIVER"));
				Show.toast(AcModifyDevice.this, R.string.delete_success);
				finish();
				break;
			case DELETE_FAIL:
				Show.toast(AcModifyDevice.this, R.string.delete_failed);
				break;
			default:
				break;
			}
		}
	};
}
