/*
 * Binds PlayNode entries to card-style rows showing name, online state, last alarm time and a
 * thumbnail. Thumbnails come from a Bitmap array kept index for index with the node list:
 * setNodeList resizes the array, and addBitmap fills its slots as images arrive. The settings
 * button shows a progress dialog and starts a GetDeviceinfoList thread. That thread either posts
 * the node straight to the hander Handler (directories) or queries the device through AppMain's
 * player client and posts the result. hander then closes the dialog and either opens
 * AcModifyDevice or shows a toast. Favourite checkboxes save device ids to the same preferences
 * file that FgFavorite names.
 */
package net.sy110.vcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sy110.vcloud.AcModifyDevice;
import net.sy110.vcloud.AppMain;
import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.PlayNode;
import net.sy110.vcloud.entity.Show;
import net.sy110.vcloud.fragment.FgFavorite;
import net.sy110.vcloud.ui.component.ShowProgress;

public class DeviceManagerAdapterNew extends BaseAdapter{


	private LayoutInflater inflater;

	private Context con;

	private List<PlayNode> nodeList;

	public TextView txtName;
	

	public TextView txtParameters;

	public TextView txtDelete;

	public static final int MODIFY_DIR_SUCCESS = 4;
	public static final int MODIFY_DIR_FIALED = 5;
	/**
	 * Shares hander's message codes with GET_OK (2) and GET_FAIL (3), so all the values must stay
	 * distinct.
	 */
	public static final int MODIFY_NAME = 6;

	public boolean parentIsDvr = false;

	private boolean showSelecter = false;

	int currentPosition;

	private SharedPreferences.Editor editor;

	AppMain appMain;

	private Drawable defaultImg;

	/**
	 * Thumbnails by row position: slot i belongs to nodeList.get(i), and null means defaultImg is
	 * shown.
	 */
	private Bitmap[] listMap;

	private ShowProgress pdLoading;
	/**
	 * The last device info fetched by GetDeviceinfoList. It is written on the worker thread and
	 * read in handleMessage for GET_OK.
	 */
	TDevNodeInfor info;
	private final int GET_OK = 2;
	private final int GET_FAIL = 3;
	public DeviceManagerAdapterNew(Context con) {

		this.con = con;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		defaultImg = con.getResources().getDrawable(R.drawable.default_img);
		appMain = (AppMain) con.getApplicationContext();
		editor = con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();
		Resources re= con.getResources();
		online=re.getDrawable(R.drawable.camera_online);
		offline=re.getDrawable(R.drawable.camera_offline);
		alarm=re.getDrawable(R.drawable.list_defence_h);
		disalarm=re.getDrawable(R.drawable.list_defence);
		// The bounds must be set here because setCompoundDrawables, unlike
		// setCompoundDrawablesWithIntrinsicBounds, draws with the bounds already on the drawable.
		online.setBounds(0, 0, online.getIntrinsicWidth(),
				online.getIntrinsicHeight());
		offline.setBounds(0, 0, offline.getIntrinsicWidth(),
				offline.getIntrinsicHeight());
		disalarm.setBounds(0, 0, disalarm.getIntrinsicWidth(),
				disalarm.getIntrinsicHeight());
		alarm.setBounds(0, 0, alarm.getIntrinsicWidth(),
				alarm.getIntrinsicHeight());
	}
	public Bitmap[] getListMap() {
		return listMap;
	}

	/**
	 * Requires listMap to be set first, by setNodeList or setListMap. A location at or past the
	 * end is ignored, e.g. location 5 with an array of length 5.
	 */
	public void addBitmap(int location,Bitmap bitmap){
		if (listMap.length>location) {
			listMap[location]= bitmap;
		}
	}
	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;
	}

	public List<PlayNode> getNodeList() {
		return this.nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList, boolean isRefresh) {
		this.nodeList = nodeList;
	
		
			// The first call creates the array at the list's size.
			if (listMap == null) {
				listMap = new Bitmap[nodeList.size()];
			}
			// On refresh, bitmaps are kept by index up to the shorter length. Going from 5 to 3
			// nodes keeps slots 0 to 2. Going from 3 to 5 keeps slots 0 to 2 and leaves 3 and 4
			// null.
			if (isRefresh) {
				Bitmap[] listTemp = new Bitmap[nodeList.size()];
				for (int i = 0; i < listTemp.length; i++) {
					if (i == listMap.length) {
						break;
					}
					if (listMap[i] != null) {
						listTemp[i] = listMap[i];
					}
				}
				listMap = listTemp.clone();

			} else {
				// Without refresh, every thumbnail is dropped and each row falls back to
				// defaultImg.
				listMap = new Bitmap[nodeList.size()];
			}
		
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
		return position;
	}

	/**
	 * A single holder field that each getView call replaces with a fresh one.
	 */
	private ViewHolder vh = new ViewHolder();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		PlayNode node = nodeList.get(position);
			// Every call inflates a new row and ignores convertView, so no holder state carries
			// over between rows.
			vh = new ViewHolder();
			View view = inflater.inflate(
					R.layout.device_manage_item_new, null);
			vh.tvName = (TextView) view.findViewById(R.id.show_name);
			vh.tvState = (TextView) view.findViewById(R.id.show_state);
			vh.tvAlarm = (TextView) view.findViewById(R.id.show_alarm);
			vh.btnSetting = (Button) view.findViewById(R.id.item_stting);
			vh.imgThumb = (ImageView) view.findViewById(R.id.item_img);
			vh.imgState = (ImageView) view.findViewById(R.id.video_img);
			view.setTag(vh);

		// For directories the title moves into tvState with the child count, e.g. "Floor1(4)", and
		// the name, alarm time and state badge are hidden.
		if (node.IsDirectory()) {
			vh.tvName.setVisibility(View.GONE);
			vh.tvAlarm.setVisibility(View.GONE);
			vh.imgState.setVisibility(View.GONE);
			vh.tvState.setText(node.getName() + "("
					+ node.getChildrenCount() + ")");
			vh.imgThumb.setScaleType(ImageView.ScaleType.CENTER);
			vh.imgThumb.setImageResource(R.drawable.camera_file);
		} else if (node.IsDvr()) {
			if (node.isOnline()) {//判断是否在线
				vh.tvState.setText(con.getString(R.string.device_online));
				vh.tvState.setCompoundDrawables(online, null, null, null);
				vh.imgThumb.setImageResource(R.drawable.dvrnvr_img);
			} else {
				vh.tvState.setText(con.getString(R.string.device_offline));
				vh.tvState.setCompoundDrawables(offline, null, null, null);
				vh.imgThumb.setImageResource(R.drawable.dvrnvr_img_off);
			}
			vh.tvName.setText(node.getName()+"");
			vh.tvAlarm.setVisibility(View.GONE);
			vh.imgState.setVisibility(View.GONE);
			vh.imgThumb.setScaleType(ImageView.ScaleType.CENTER);

		} else {
			// All other devices get their name, state, alarm time and thumbnail from stateSetting,
			// plus an online or offline badge.
			stateSetting(node, vh.tvName, vh.tvState, vh.tvAlarm,
					vh.imgThumb, position);// 设置显示状态
			
			vh.imgState.setBackgroundResource(node.isOnline()?R.drawable.img_state_online:R.drawable.img_state_offline);

		}
		vh.btnSetting.setOnClickListener(new OnClickListstener(node));
		// 收藏：文件夹不能收藏
		CheckBox ckFavorite = (CheckBox) view.findViewById(R.id.ck_favorite);
		// Directories hide the favourite box, but its checked state is still set from
		// node.isFavorite.
		ckFavorite.setVisibility(node.IsDirectory() ? View.GONE : View.VISIBLE);
		ckFavorite.setChecked(node.isFavorite);
		// The listener is attached after setChecked on a freshly inflated view, so setting the box
		// here does not write preferences.
		ckFavorite.setOnCheckedChangeListener(new CheckListener(position));
		return view;
	}

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone, creating a new
	 * formatter on every call.
	 */
	public String getTime(long time){
		Date date =new Date(time);
		SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return dateFormat.format(date);
	}
	private Drawable online;
	private Drawable offline;
	private Drawable alarm;
	private Drawable disalarm;
	void stateSetting(PlayNode node, TextView name, TextView state,
			TextView alarm, ImageView imgThumb, int position) {
		name.setText(node.getName() + "");
		state.setCompoundDrawablePadding(5);
		alarm.setCompoundDrawablePadding(5);
		if (node.isOnline()) {
			state.setText(con.getString(R.string.device_online));
			state.setCompoundDrawables(online, null, null, null);
		} else {
			state.setText(con.getString(R.string.device_offline));
			state.setCompoundDrawables(offline, null, null, null);
		}
		// A lasttime of 0 shows an empty alarm field; any other value is formatted by getTime.
		long lasttime = node.getLasttime();
		if (lasttime== 0) {
			alarm.setText("");
		} else {
			alarm.setText(getTime(lasttime));
		}
		// Falls back to defaultImg when there is no array or no bitmap at this slot. The position
		// must lie within listMap's length.
		if (listMap == null) {
			imgThumb.setImageDrawable(defaultImg);
		} else {
			if (listMap[position] != null) {
				imgThumb.setImageBitmap(listMap[position]);
			} else {
				imgThumb.setImageDrawable(defaultImg);
			}
		}
	}

	public class OnClickListstener implements View.OnClickListener {
		PlayNode node;

		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			// A new progress dialog is made on each click; hander dismisses it on each of its
			// three message paths.
			pdLoading=new ShowProgress(con);
			pdLoading.show();
			new GetDeviceinfoList(node).start();
		}
	}
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the adapter, and its
	 * messages are handled there.
	 */
	public Handler hander= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OK:
				pdLoading.dismiss();
				 // For GET_OK, info.iConnMode decides: NPC_D_MPI_MON_DEV_NODE_CONNECT_DER shows an
				 // unsupported-device toast, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD opens
				 // AcModifyDevice, and any other mode only closes the dialog.
				 if ( info.iConnMode  == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
					 	Show.toast(con, R.string.unsupport_device);
					 }else if ( info.iConnMode  == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
						 PlayNode node= (PlayNode) msg.obj;
						Intent it = new Intent(con, AcModifyDevice.class);
						Log.w("modify", "modify:" + node.getName() + ";---->id:"
								+ node.getDeviceId());
						it.putExtra("position", node.node.dwNodeId);
						con.startActivity(it);
					}
					
				break;
			case GET_FAIL:
				 pdLoading.dismiss();
				 Show.toast(con, con.getString(R.string.get_parameters_failed));
				break;
			// Directories arrive here without a device query and open AcModifyDevice directly with
			// the node's dwNodeId.
			case MODIFY_NAME:
				pdLoading.dismiss();
				 PlayNode node= (PlayNode) msg.obj;
				Intent it = new Intent(con, AcModifyDevice.class);
				Log.w("modify", "modify name :" + node.getName() + ";---->id:"
						+ node.getDeviceId());
				it.putExtra("position", node.node.dwNodeId);
				con.startActivity(it);
			}
			
		}
	};
	class GetDeviceinfoList extends Thread{
		
		PlayNode node ;
		
		public GetDeviceinfoList(PlayNode node) {
			this.node = node ;
		}
		
		@Override
		public void run() {
			// Directories skip the query entirely and go straight to MODIFY_NAME.
			if (node.IsDirectory()) {
				hander.sendMessage(Message.obtain(hander,MODIFY_NAME,node));
			}else{			 
			 // QueryDevNodeInfo runs on this worker thread; a null result becomes GET_FAIL.
			 info =	appMain.getPlayerclient().QueryDevNodeInfo(node.node);
			  if(info != null)                                                      
				{		   
					Log.w("info", "设备名："+info.sNodeName+"厂商："+info.dwVendorId+",设备类型："
							+info.devicetype+"，用户名:"+info.pDevUser+",UmeyeID :"+info.pDevId+"，地址："+info.pAddress+
							"连接模式："+info.iConnMode+"码流："+info.streamtype+"通道数："+info.iChNo);
					// The info is handed to AcModifyDevice through its static field before GET_OK
					// is posted, so the activity finds it when it starts.
					AcModifyDevice.info = info;
					
					Message message =new Message();
					message.what=GET_OK;
					// The node travels in obj so the GET_OK case can read its dwNodeId.
					message.obj =node;
					hander.sendMessage(message);
				}
				else
				{	
					hander.sendEmptyMessage(GET_FAIL);
				}
			}
			super.run();
		}
	}
	class ViewHolder {
		ImageView imgState;
		TextView  tvAlarm;
		TextView tvState;
		TextView tvName;
		ImageView imgThumb ;
		Button btnSetting ;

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
				// commit writes synchronously before the callback returns.
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
				if (node.IsDvr()) {
					// Checking a DVR also marks its children, which are looked up in AppMain's
					// app-wide list rather than in this adapter's list.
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
				// A child matches when its dwParentNodeId equals the DVR's dwNodeId. The redraw
				// afterwards shows the new selections.
				if (temp.node.dwParentNodeId == playNode.node.dwNodeId) {
					temp.isSelectToPlay = isChecked;
				}
			}
			DeviceManagerAdapterNew.this.notifyDataSetChanged();
		}
	}
}
