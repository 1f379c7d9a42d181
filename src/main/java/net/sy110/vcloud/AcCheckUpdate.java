/*
 * Shows the app version by appending StreamData.Version to the label text. The check button starts
 * an UpdataNewVision task with the stored server address, port, version and player client.
 */
package net.sy110.vcloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.sy110.vcloud.utils.StreamData;
import net.sy110.vcloud.utils.UpdataNewVision;

public class AcCheckUpdate extends Activity implements android.view.View.OnClickListener {
	TextView version;
	AppMain appMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_update);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		version = ((TextView)findViewById(R.id.version));
		version.append(StreamData.Version);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.check_version:
			// While no server address is set, the check button does nothing.
			if(StreamData.ServerAddress != null){
				new UpdataNewVision(this, StreamData.ServerAddress, StreamData.Port,StreamData.Version,appMain.getPlayerclient()).execute();
			}
			break;
		default:
			break;
		}
		
	}
	
}
