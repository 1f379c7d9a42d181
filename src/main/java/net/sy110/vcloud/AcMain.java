/*
 * Hosts five fragments built once in onCreate and swaps one at a time into the content area by
 * index. The sliding menu's rows are wired to the same indices. Each fragment is given the sliding
 * menu. The devices and favourites fragments share one listener that routes a chosen node through
 * toPlay into the play fragment. currentIndex records which fragment is showing, so a repeated
 * request for the same index only closes the menu. onActivityResult also uses it to refresh only
 * the fragment currently visible.
 */
package net.sy110.vcloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import net.sy110.vcloud.entity.OnClickItemToAddListener;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.fragment.FgFavorite;
import net.sy110.vcloud.fragment.FgListManagerNew;
import net.sy110.vcloud.fragment.FgMore;
import net.sy110.vcloud.fragment.FgPlay;

/**
 * 主界面: the sliding-menu home. The content shows one fragment at a time: 0 play, 1 devices,
 * 2 favourites, 3 more, 4 alerts; the menu behind it has one row for each.
 */
public class AcMain extends SlidingFragmentActivity implements View.OnClickListener {

	/**
	 * The running AcMain (null when there is none); AcChangPassword finishes it after a password
	 * change.
	 */
	public static Context mContext;

	/** True while the device list is open to choose a device for the play fragment. */
	public boolean isChooseToPlay;

	private FgPlay fgPlay;
	private FgListManagerNew fgListManagerNew;
	private FgFavorite fgFavorite;
	private FgMore fgMore;
	private FgAlertEvent fgAlertEvent;
	private Fragment[] fragments;
	/**
	 * -1 matches no index, so the first fragmentTransaction call always commits a replace.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are made anew below, with their menu and listeners, so the ones the
		// fragment manager saved are not restored.
		super.onCreate(null);
		mContext = this;
		setContentView(R.layout.ac_main);
		setBehindContentView(R.layout.ac_main_menu);

		findViewById(R.id.main_menu_play).setOnClickListener(this);
		findViewById(R.id.main_menu_devices).setOnClickListener(this);
		findViewById(R.id.main_menu_favorite).setOnClickListener(this);
		findViewById(R.id.main_menu_more).setOnClickListener(this);
		findViewById(R.id.main_menu_alert).setOnClickListener(this);

		SlidingMenu sm = getSlidingMenu();
		fgPlay = new FgPlay();
		fgListManagerNew = new FgListManagerNew();
		fgFavorite = new FgFavorite();
		fgMore = new FgMore();
		fgAlertEvent = new FgAlertEvent();
		fgPlay.setSm(sm);
		fgListManagerNew.setSm(sm);
		fgFavorite.setSm(sm);
		fgMore.setSm(sm);
		fgAlertEvent.setSm(sm);

		// A device chosen in the list or the favourites is played in the play fragment.
		OnClickItemToAddListener toPlayListener = new OnClickItemToAddListener() {

			@Override
			public void playItemNode(PlayNode node) {
				toPlay(node);
			}
		};
		fgListManagerNew.setOnClickItemToAddListener(toPlayListener);
		fgFavorite.setOnClickItemToAddListener(toPlayListener);

		// The order of this array fixes the indices used by fragmentTransaction, the menu clicks,
		// toPlay and onActivityResult.
		fragments = new Fragment[] { fgPlay, fgListManagerNew, fgFavorite, fgMore, fgAlertEvent };
		// 先显示设备列表
		fragmentTransaction(1);
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points at this instance, so a newer AcMain created before
		// this one is destroyed keeps its reference.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows fragment i in the content and closes the menu. Any switch ends the choose-to-play mode;
	 * FgPlay sets it again after switching to the list.
	 */
	public void fragmentTransaction(int i) {
		isChooseToPlay = false;
		// Asking for the fragment already shown skips the transaction, so that fragment is not
		// replaced; the menu is still closed below.
		if (i != currentIndex) {
			currentIndex = i;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.main_content, fragments[i]);
			ft.commit();
		}
		getSlidingMenu().showContent();
	}

	/**
	 * Shows the play fragment and plays the node there. The transaction is run at once, so the
	 * fragment has its view (and its gallery adapter) before addNode.
	 */
	public void toPlay(PlayNode node) {
		fragmentTransaction(0);
		getSupportFragmentManager().executePendingTransactions();
		fgPlay.addNode(node);
		fgPlay.initePlayDataAndPlay();
	}

	/**
	 * 0: the device list's add button, 4: the play fragment's (FgPlay.requestCode). AcAddP2PDevice
	 * sets no result, and has reloaded the device tree when it added one, so the showing list is
	 * read again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded at the level and parent it was showing, so the user stays in the
		// same folder.
		if (requestCode == 0 && currentIndex == 1) {
			fgListManagerNew.RefreshListView(fgListManagerNew.currentLevel,
					fgListManagerNew.currentParent);
		} else if (requestCode == FgPlay.requestCode && currentIndex == 0) {
			fgPlay.initeListViewData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_play:
			fragmentTransaction(0);
			break;
		case R.id.main_menu_devices:
			fragmentTransaction(1);
			break;
		case R.id.main_menu_favorite:
			fragmentTransaction(2);
			break;
		case R.id.main_menu_more:
			fragmentTransaction(3);
			break;
		case R.id.main_menu_alert:
			fragmentTransaction(4);
			break;
		default:
			break;
		}
	}
}
