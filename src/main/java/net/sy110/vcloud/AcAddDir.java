/*
 * Asks for a folder name and creates a folder node in the device tree under the parent given by
 * the "currentParent" extra. The server call and the reload of the app's shared node list run on a
 * worker thread. The handler then closes the progress dialog on the main thread. On success it
 * broadcasts so the device list reloads, then finishes; on failure it shows a toast and keeps the
 * form open for another try.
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
import com.Player.Source.TFileListNode;

import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.ui.component.ShowProgress;
import net.sy110.vcloud.utils.CommonData;

/**
 * Adds a folder under the node given by the "currentParent" extra (0 = root).
 */
public class AcAddDir extends Activity implements View.OnClickListener {
	private EditText etName;
	private AppMain appMain;
	private ShowProgress progressDialog;
	int currentParent = 0;
	private static final int ADD_OK = 0;
	private static final int ADD_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_dir);
		appMain = (AppMain) getApplicationContext();
		currentParent = getIntent().getIntExtra("currentParent", 0);
		etName = (EditText) findViewById(R.id.et_dir_name);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_add_dir).setOnClickListener(this);
		progressDialog = new ShowProgress(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_add_dir:
			addDir();
			break;
		default:
			break;
		}
	}

	void addDir() {
		final String name = etName.getText().toString();
		// Only an empty name is refused; a name of spaces alone is passed on to the server as
		// typed.
		if (TextUtils.isEmpty(name)) {
			Show.toast(this, R.string.input_not_empty);
			return;
		}
		// Shown before the thread starts; the handler dismisses it whichever result arrives.
		progressDialog.show();
		PlayNode temp = CommonData.GetCurrentParent(currentParent,
				appMain.getNodeList());
		// A null parent means the folder is added at the root.
		final TFileListNode parentNode = temp == null ? null : temp.node;
		new Thread() {
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				int ret = pc.AddDirNode(parentNode, name);
				// Only a positive return counts as success; zero or a negative value leaves the
				// local tree as it was and shows the failure toast.
				if (ret > 0) {
					// The node list is reloaded here, still off the main thread, so the tree is
					// current before the broadcast tells the list to redraw.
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
				sendBroadcast(new Intent("android.intent.action.MY_RECEIVER"));
				Show.toast(AcAddDir.this, R.string.add_success);
				finish();
				break;
			case ADD_FAIL:
				Show.toast(AcAddDir.this, R.string.add_failed);
				break;
			default:
				break;
			}
		}
	};
}
