/*
 * Asks the server whether a newer app version exists and, if the user agrees, downloads the
 * package to external storage and opens it with the system installer. doInBackground queries the
 * version info, and onPostExecute shows either a confirm dialog or a no-update toast. The confirm
 * button builds a progress dialog and calls downFile, whose worker thread streams the file and
 * posts progress through the Handler. When the download finishes, down() moves back to the
 * Handler's thread to close the dialog and call update(). The fields dialog, progressBar,
 * showProgress, index and isStop are shared between the UI thread and the download thread.
 */
package net.sy110.vcloud.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TNewVerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.Show;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdataNewVision extends AsyncTask<Void, Void, Boolean> {
	Context con;
	private String iAddress = "";// ip 地址
	private int iPort;// 端口号
	String sCurVerNo;
	private PlayerClient playCilent;
	TNewVerInfo verinfo;
	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView showProgress;
	private int index;

	private boolean isStop = false;

	public UpdataNewVision(Context con, String iAddress, int iPort,
			String sCurVerNo, PlayerClient playCilent) {
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playCilent = playCilent;
		verinfo = new TNewVerInfo();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// With no current version number the query is skipped, so the user sees the no-update
		// toast.
		if (TextUtils.isEmpty(sCurVerNo)) {
			return false;
		}
		verinfo = playCilent.QueryNewVerInfoEx(iAddress, iPort, 3, sCurVerNo,
				StreamData.CustomName);
		// An update is offered only when version info came back and its iUpRequire is nonzero.
		return verinfo != null && verinfo.iUpRequire != 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			new AlertDialog.Builder(con)
					.setTitle(con.getString(R.string.version_new))
					.setMessage(verinfo.sUpPromptMsg+"")
					.setPositiveButton(R.string.version_updata,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface updataDialog,
										int which) {
									// isStop is reset so that an earlier cancel does not end a new
									// download at once.
									isStop = false;
									LayoutInflater inflater = LayoutInflater
											.from(con);
									dialog = new Dialog(
											con,
											R.style.progress_Dialog);
									dialog.setCancelable(false);
									View popView = inflater.inflate(
											R.layout.pop_progress_layout, null);
									progressBar = (ProgressBar) popView
											.findViewById(R.id.progressBar1);
									showProgress = (TextView) popView
											.findViewById(R.id.tv_percent);
									progressBar.setMax(100);
									Button btnCancel = (Button) popView
											.findViewById(R.id.btn_cancel);
									btnCancel
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
													isStop = true;
												}
											});
									dialog.setContentView(popView);
									dialog.setCanceledOnTouchOutside(false);
									// With an empty download link the method toasts and returns
									// before downFile, so the progress dialog is never shown.
									if ("".equals(verinfo.sUpDownLinkAddr)) {
										Log.d("url", verinfo.sUpDownLinkAddr);
										Show.toast(con,
												R.string.update_fail);
										return;
									}
									downFile(verinfo.sUpDownLinkAddr);
								}
							})
					.setNegativeButton(R.string.negative,
							null).show();
		} else {
			Show.toast(con,
					R.string.version_noupdata);
		}
		super.onPostExecute(result);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this task, which must
	 * therefore have a Looper.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setProgress(index);
			showProgress.setText(index + "%");
			// The dialog closes at 99 percent or more, and down() cancels it again on completion.
			if(index>=99){
				dialog.dismiss();
			}
		}
	};

	/**
	 * UPDATA is never assigned, so progress messages carry what 0, which handleMessage does not
	 * read.
	 */
	int UPDATA;

	public void downFile(final String url) {
		dialog.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								verinfo.sFileName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							// Cancel is checked once per 1 KB chunk. After a cancel the partial
							// file is closed and deleted, and down() is never reached.
							if(isStop){
								break;
							}
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// The percent is computed in long so that count*100 cannot overflow an
							// int. Example: 512000 of 1024000 bytes gives 50.
							index = (int) (count * 100L / verinfo.iFileSize);
							Log.d("index", index + "");
							handle.sendEmptyMessage(UPDATA);
						}
						is.close();
						if(isStop){
							fileOutputStream.close();
							if(file.exists()){
								file.delete();
							}
							return;
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();	
					handle.post(new Runnable() {
						@Override
						public void run() {
							dialog.cancel();
							Show.toast(con, R.string.update_fail);
						}
					});
				}
			}
		}.start();
	}

	public void down() {
		handle.post(new Runnable() {
			@Override
			public void run() {
				dialog.cancel();
				update();
			}
		});
	}

	/**
	 * Opens the same external-storage file that downFile wrote, by file URI with the package MIME
	 * type, so the system installer handles it.
	 */
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file=new File(Environment.getExternalStorageDirectory(),
				verinfo.sFileName);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		con.startActivity(intent);
	}
}
