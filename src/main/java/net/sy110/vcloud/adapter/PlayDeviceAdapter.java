/*
 * Gallery adapter for the play screen. setNodeList and setCurrentNodeId replace their state and
 * redraw at once, while addBitmap only stores a thumbnail under a position and waits for the next
 * redraw. getView looks the thumbnail up by that same position, so thumbnails have to be added
 * again whenever the order of the node list changes.
 */
package net.sy110.vcloud.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sy110.vcloud.R;
import net.sy110.vcloud.entity.PlayNode;

/**
 * Items of the play screen's device gallery: a thumbnail (or the default picture) and the name.
 * The item whose node id was given to setCurrentNodeId is highlighted. Thumbnails are kept by
 * position, so they line up with the node list given to setNodeList.
 */
public class PlayDeviceAdapter extends BaseAdapter {

	private Activity con;
	private LayoutInflater inflater;
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	/** 缩略图, 按位置保存; addBitmap 在后台线程调用 */
	private Map<Integer, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Starts at -1, so no item is highlighted before setCurrentNodeId unless some node has the id
	 * -1.
	 */
	private int currentNodeId = -1;
	/**
	 * Read once from the gallery_item_width dimension; every item gets this width.
	 */
	private int itemWidth;

	public PlayDeviceAdapter(Activity con) {
		this.con = con;
		inflater = LayoutInflater.from(con);
		itemWidth = con.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	public void setCurrentNodeId(int nodeId) {
		this.currentNodeId = nodeId;
		notifyDataSetChanged();
	}

	/**
	 * thumb may be null: the item then shows the default picture.
	 */
	public void addBitmap(int position, Bitmap thumb) {
		// Does not call notifyDataSetChanged, so a background thread can call it; the thumbnail
		// appears only when that item is next drawn.
		bitmaps.put(position, thumb);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.play_device_item, null);
			// Gallery items take Gallery.LayoutParams; the width is fixed and the height follows
			// the content.
			convertView.setLayoutParams(new Gallery.LayoutParams(itemWidth,
					Gallery.LayoutParams.WRAP_CONTENT));
			vh.imgThumb = (ImageView) convertView.findViewById(R.id.img_play_thumb);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_play_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PlayNode node = nodeList.get(position);
		Bitmap thumb = bitmaps.get(position);
		if (thumb != null) {
			vh.imgThumb.setImageBitmap(thumb);
		} else {
			vh.imgThumb.setImageResource(R.drawable.default_img);
		}
		vh.tvName.setText(node.getName());
		// This compares the wrapped node id, so every node in the list must have a non-null node.
		convertView.setBackgroundResource(node.node.dwNodeId == currentNodeId
				? R.drawable.ui_gallery_item_current : R.drawable.ui_gallery_item);
		return convertView;
	}

	class ViewHolder {
		ImageView imgThumb;
		TextView tvName;
	}
}
