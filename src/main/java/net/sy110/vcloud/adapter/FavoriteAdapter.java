/*
 * List adapter for favourite devices: it reads straight from the list it was given, so the item
 * count and the rows follow that list's current content. getView reuses rows through a ViewHolder
 * tag and sets the online or offline icon and text from PlayNode.isOnline.
 */
package net.sy110.vcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.PlayNode;

/**
 * Rows of the favourites list: each node's name and whether it is online, in the order of the
 * list given.
 */
public class FavoriteAdapter extends BaseAdapter {

	private Context con;
	private LayoutInflater inflater;
	private List<PlayNode> nodeList;

	public FavoriteAdapter(Context con, List<PlayNode> nodeList) {
		this.con = con;
		this.nodeList = nodeList;
		inflater = LayoutInflater.from(con);
	}

	public void setNodeList(List<PlayNode> nodeList) {
		// No notifyDataSetChanged here; the caller has to call it for the list view to redraw.
		this.nodeList = nodeList;
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied; the list view supplies its own.
			convertView = inflater.inflate(R.layout.favorite_item, null);
			vh.imgState = (ImageView) convertView.findViewById(R.id.img_fav_state);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_fav_name);
			vh.tvState = (TextView) convertView.findViewById(R.id.tv_fav_state);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PlayNode node = nodeList.get(position);
		vh.tvName.setText(node.getName());
		// Both branches set the icon and the text, so a recycled row never keeps the previous
		// node's state.
		if (node.isOnline()) {
			vh.imgState.setImageResource(R.drawable.camera_online);
			vh.tvState.setText(con.getString(R.string.device_online));
		} else {
			vh.imgState.setImageResource(R.drawable.camera_offline);
			vh.tvState.setText(con.getString(R.string.device_offline));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgState;
		TextView tvName;
		TextView tvState;
	}
}
