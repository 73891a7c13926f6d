/*
 * Lists apps with a checkbox showing whether their notifications are enabled. Tapping the checkbox
 * or the whole row flips the model's flag, sets the checkbox to match and writes the model back
 * through a DiffuserTable opened on the application instance. The list is held by reference, so
 * flag changes are seen on the caller's models too.
 */
package com.talvitix.free.diffuser.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;

import java.util.List;

public class NotificationFilterAdapter extends BaseAdapter {
	private Context context;
	private List<AppModel> itemList;
	
	public NotificationFilterAdapter(Context context, List<AppModel> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public AppModel getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only fresh rows are inflated and given a holder; the tag read below serves both new and
		// recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_notification_filter_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_app_icon);
			holder.txtAppTitle = (TextView) convertView.findViewById(R.id.txt_app_title);
			holder.txtAppPackage = (TextView) convertView.findViewById(R.id.txt_app_pckg_title);
			holder.chkState = (CheckBox) convertView.findViewById(R.id.chk_notification_state);
			convertView.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final AppModel model = getItem(position);
		
		holder.txtAppTitle.setText(model.getAppName());
		holder.txtAppPackage.setText(model.getPackageName());
		// Text, checked state and icon are set on each bind so a recycled row shows this model,
		// not its last one.
		holder.chkState.setChecked(model.isNotificationEnabled());
		
		try {
			holder.imgIcon.setImageDrawable(model.getIcon());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			holder.imgIcon.setImageDrawable(null);
		}
		
		// Both listeners pass the negated current flag; a checkbox click has already toggled the
		// box, and handleClickEvent sets it to that same value, so box and model agree.
		holder.chkState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickEvent(model, holder, !model.isNotificationEnabled());
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickEvent(model, holder, !model.isNotificationEnabled());
			}
		});
		
		return convertView;
	}

	/**
	 * Updates the model first, then the checkbox, then storage; a new DiffuserTable is created on
	 * every click.
	 */
	private void handleClickEvent(AppModel model, final ViewHolder holder, boolean newState) {
		model.setNotificationEnabled(newState);
		holder.chkState.setChecked(newState);
		
		//Save notification state in the DB.
		DiffuserTable diffuserTable = new DiffuserTable(DiffuserApplication.getInstance());
		diffuserTable.updateApp(model);
	}
	
	private static class ViewHolder {
		private TextView txtAppTitle;
		private TextView txtAppPackage;
		private CheckBox chkState;
		private ImageView imgIcon;
	}
}
