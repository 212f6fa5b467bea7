/*
 * Shows a list of BatteryBean items as rows with the app icon, the app name and a selected or
 * unselected check image. Rows are recycled through convertView, with a ViewHolder kept in the
 * view tag, so the child views are looked up only when a row is first inflated. The adapter holds
 * the list it was given rather than a copy.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.entity.BatteryBean;

import java.util.List;

public class BatteryListAdapter extends BaseAdapter{
	/**
	 * May be null; getCount then reports 0.
	 */
	List<BatteryBean>items;
	private Context context;

	public BatteryListAdapter(Context context, List<BatteryBean> items) {
		super();
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Does not check for a null list, unlike getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder 	viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.battery_kill_list_item_authenticfrag, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.battery_kill_item_name);
			viewHolder.iconView = (ImageView)convertView.findViewById(R.id.battery_kill_item_icon);
			viewHolder.checkView = (ImageView)convertView.findViewById(R.id.battery_kill_item_select);
			convertView.setTag(viewHolder);
		}else{
			// The holder was stored in the tag when this row was first inflated.
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.iconView.setImageDrawable(items.get(position).getAppIcon());
		viewHolder.nameView.setText(items.get(position).getAppName());
		// Both branches set the image, so a recycled row never keeps the previous item's check
		// state.
		if (items.get(position).getIsSelected()) {
			viewHolder.checkView.setImageResource(R.drawable.selected);
		}else{
			viewHolder.checkView.setImageResource(R.drawable.unselected);
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView nameView;
		ImageView iconView;
		ImageView checkView;
	}
}
