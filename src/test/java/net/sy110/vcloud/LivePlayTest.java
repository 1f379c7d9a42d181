package net.sy110.vcloud;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.StandIn;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TLoginParam;

import net.sy110.vcloud.utils.ApplicationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LivePlayTest extends AppTestBase {

	@Test
	public void probe() throws Exception {
		StandIn.addAccount(SERVER, "u", "pw", "u@x");
		StandIn.addCamera("CAM1", "admin", "1", 1);
		PlayerClient pc = new PlayerClient();
		pc.InitParam("server.example", 8300, "u", "pw", "imsi", new TLoginParam());
		assertTrue(pc.LoginEx() > 0);
		TDevNodeInfor info = new TDevNodeInfor();
		info.pDevId = "CAM1"; info.pDevUser = "admin"; info.pDevPwd = "1"; info.sNodeName = "Cam 1"; info.iChNo = 1;
		pc.AddDevNode(null, info);
		pc.Logout();
		Intent it = nextStarted(signIn("u", "pw"));
		System.out.println("PROBE " + it + " " + System.currentTimeMillis() + " " + android.os.SystemClock.uptimeMillis());
		final ListView lv = (ListView) Robolectric.buildActivity(AcLiveListNew.class, it).setup().get().findViewById(R.id.lvLive);
		idleUntil("list", () -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(null, 0, 0);
		Intent pi = nextStarted((android.app.Activity) lv.getContext());
		System.out.println("PROBE " + pi);
		PushService.playClientIsAlive = true;
		ApplicationUtils.netOK = true;
		final AcLivePlay p = Robolectric.buildActivity(AcLivePlay.class, pi).setup().get();
		final TextView st = (TextView) p.findViewById(R.id.tvState);
		for (int i = 0; i < 30; i++) { idleFor(100); System.out.println("PROBE " + st.getText() + " " + ((TextView) p.findViewById(R.id.tvState1)).getText()); }
	}
}
