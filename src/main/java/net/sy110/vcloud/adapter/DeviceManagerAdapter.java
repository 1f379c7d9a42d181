/*
 * Binds a list of PlayNode entries to indented list rows for managing devices. getView builds a
 * row or reuses one, indents it by the node's level, and shows either a directory with its child
 * count or a device with the icons that stateSetting picks. Each row's arrow opens AcModifyDevice
 * for its node. Each row's favourite checkbox writes the node's device id into the preferences
 * file named by FgFavorite.fileName. The CheckListener instances change the same nodeList that
 * getView reads, so their edits appear on the next redraw.
 */
package net.sy110.vcloud.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.sy110.vcloud.AcModifyDevice;
import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.fragment.FgFavorite;

public class DeviceManagerAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context con;

	private List<PlayNode> nodeList;

	public TextView txtName;

	public TextView txtParameters;

	public TextView txtDelete;

	public ProgressDialog progressDialog;

	public static final int MODIFY_DIR_SUCCESS = 4;
	public static final int MODIFY_DIR_FIALED = 5;

	public boolean parentIsDvr = false;

	private boolean showSelecter = false;

	int currentPosition;

	/**
	 * One editor for the favourites preferences, shared by every CheckListener; each change is
	 * committed at once.
	 */
	private SharedPreferences.Editor editor;

	AppMain appMain;

	public DeviceManagerAdapter(Context con) {
		this.con = con;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		// The cast requires the application object to be AppMain; any other Application type
		// throws ClassCastException here.
		appMain = (AppMain) con.getApplicationContext();
		editor = con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();
	}

	public List<PlayNode> getNodeList() {
		return this.nodeList;
	}

	/**
	 * The caller's list is kept by reference, so later edits to it, or edits made by
	 * CheckListener, show up on the next redraw.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		this.notifyDataSetChanged();
	}

	public boolean isShowSelecter() {
		return showSelecter;
	}

	public void setShowSelecter(boolean showSelecter) {
		this.showSelecter = showSelecter;
		this.notifyDataSetChanged();
	}

	public boolean isParentIsDvr() {
		return parentIsDvr;
	}

	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
	}

	@Override
	public int getCount() {
		return this.nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so row 3 has id 3.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayNode node = nodeList.get(position);
		ViewHolder vh;
		// Only a new row is inflated and looked up; a reused row carries its ViewHolder in its
		// tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_manage_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.tvCaption);
			vh.imgType = (ImageView) convertView.findViewById(R.id.imgCamera);
			vh.imgIsDefence = (ImageView) convertView
					.findViewById(R.id.img_is_defence);
			vh.imgIsPtz = (ImageView) convertView
					.findViewById(R.id.img_is_ptz);
			vh.imgaArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
			vh.ck = (CheckBox) convertView.findViewById(R.id.ck_favorite);
			vh.ckSelect = (CheckBox) convertView.findViewById(R.id.ck_choose);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Indent is 30 pixels per level, so a level-2 node starts 60 pixels in.
		convertView.setPadding(node.getLevel() * 30, 0, 0, 0);
		if (node.IsDirectory()) {
			// A folder named "Home" with 3 children reads "Home(3)". Both status icons are hidden
			// for directories.
			vh.tv.setText(node.getName() + "(" + node.getChildrenCount() + ")");
			vh.imgType.setBackgroundResource(R.drawable.camera_file);
			vh.imgIsDefence.setVisibility(View.GONE);
			vh.imgIsPtz.setVisibility(View.GONE);
		} else {
			stateSetting(node, vh.imgType, vh.imgIsPtz, vh.imgIsDefence);
			vh.tv.setText(node.getName());
		}
		// A new listener is made on every bind and captures this row's node, so a reused row never
		// opens the node it showed before.
		vh.imgaArrow.setOnClickListener(new OnClickListstener(node));
		// The recycled row's listener is dropped first, so setChecked does not report to it.
		vh.ck.setOnCheckedChangeListener(null);
		vh.ck.setChecked(node.isFavorite);
		// The listener holds the position, not the node, so it acts on whatever sits at that index
		// of nodeList when it fires.
		vh.ck.setOnCheckedChangeListener(new CheckListener(position));
		return convertView;
	}

	/**
	 * Online nodes get the online DVR or camera icon plus visible defence and PTZ icons, each
	 * using its _h variant when the matching flag is set. Offline nodes get the offline icon, and
	 * both extra icons are hidden.
	 */
	void stateSetting(PlayNode node, ImageView imgType, ImageView imgIsPtz,
			ImageView imgIsDefence) {
		// 判断dvr 的状态
		if (node.isOnline()) { // 判断是否在线
			if (node.IsDvr()) {
				imgType.setBackgroundResource(R.drawable.dvr_online);
			} else {
				imgType.setBackgroundResource(R.drawable.camera_online);
			}
			imgIsDefence.setVisibility(View.VISIBLE);
			imgIsPtz.setVisibility(View.VISIBLE);
			if (node.isDefence()) {
				imgIsDefence.setBackgroundResource(R.drawable.list_defence_h);
			} else {
				imgIsDefence.setBackgroundResource(R.drawable.list_defence);
			}
			if (node.isPtz()) {
				imgIsPtz.setBackgroundResource(R.drawable.list_ptz_h);
			} else {
				imgIsPtz.setBackgroundResource(R.drawable.list_ptz);
			}
		} else {
			if (node.IsDvr()) {
				imgType.setBackgroundResource(R.drawable.dvr_offline);
			} else {
				imgType.setBackgroundResource(R.drawable.camera_offline);
			}
			imgIsDefence.setVisibility(View.GONE);
			imgIsPtz.setVisibility(View.GONE);
		}
	}

	public class OnClickListstener implements View.OnClickListener {
		PlayNode node;

		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(con, AcModifyDevice.class);
			Log.w("delete", "delete:" + node.getName() + ";---->id:"
					+ node.getDeviceId());
			// AcModifyDevice receives the node's dwNodeId under the key "position", not the list
			// index.
			it.putExtra("position", node.node.dwNodeId);
			con.startActivity(it);
		}
	}

	class ViewHolder {
		ImageView imgType;
		ImageView imgaArrow;
		TextView tv;

		ImageView imgIsPtz;
		ImageView imgIsDefence;
		CheckBox ck;
		AbsListView.LayoutParams lp;
		CheckBox ckSelect;
	}

	public class CheckListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the ck_favorite box takes this branch; any other checkbox with this listener is
			// handled as the play-selection box.
			if (buttonView.getId() == R.id.ck_favorite) {
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					// Favourites are stored as keys only: the device id maps to an empty string,
					// and unchecking removes the key.
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				// commit writes synchronously, so the preference is on disk before the callback
				// returns.
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
				// Checking a DVR also marks its children, which are looked up in AppMain's
				// app-wide list rather than in this adapter's list.
				if (node.IsDvr()) {
					setChildrenListToChoose(node, isChecked,
							appMain.getNodeList());
				}
				if (isChecked) {
					nodeList.get(position).isSelectToPlay = true;
				} else {
					nodeList.get(position).isSelectToPlay = false;
				}
			}
		}

		private void setChildrenListToChoose(PlayNode playNode,
				boolean isChecked, List<PlayNode> NodeList) {
			for (int i = 0; i < NodeList.size(); i++) {
				PlayNode temp = NodeList.get(i);
				// A child matches when its dwParentNodeId equals the DVR's dwNodeId, wherever it
				// sits in the list. The redraw afterwards shows the new selections.
				if (temp.node.dwParentNodeId == playNode.node.dwNodeId) {
					temp.isSelectToPlay = isChecked;
				}
			}
			DeviceManagerAdapter.this.notifyDataSetChanged();
		}
	}
}
