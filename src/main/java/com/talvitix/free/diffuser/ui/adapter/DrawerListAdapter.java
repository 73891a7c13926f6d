/*
 * Adapts a list of drawer items to a ListView: the count and items come straight from the list it
 * was given, the row id is the position, and each row shows the item's drawable and name.
 */
package com.talvitix.free.diffuser.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.model.DrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: each shows its item's icon and name.
 */
public class DrawerListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DrawerItem> itemList;

	public DrawerListAdapter(Context context, ArrayList<DrawerItem> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public DrawerItem getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when the list has none to recycle; a recycled row is refilled
		// below, so no old icon or name stays. attachToRoot is false because the ListView adds the
		// row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_drawer_item, parent, false);
		}
		DrawerItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.img_drawer_item)).setImageDrawable(item.getDrawable());
		((TextView) convertView.findViewById(R.id.txt_drawer_item)).setText(item.getItemName());
		return convertView;
	}
}
