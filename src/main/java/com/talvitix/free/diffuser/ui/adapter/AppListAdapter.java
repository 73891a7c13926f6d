/*
 * Backs a list of apps with rows showing icon, name and package, and gives each row a popup menu
 * whose entries depend on which fragment owns the adapter. Menu actions change an app's type,
 * persist it through DiffuserTable, drop it from the shared list, redraw the rows and call
 * MainActivity.broadcastAppListUpdated so other listeners learn of the change. Adding to the
 * diffused or protected group is first checked against a count of stored entries. Diffusing hands
 * the app to AdbUtils with the fragment as output listener, and the other actions launch the app
 * or show dialogs.
 */
package com.talvitix.free.diffuser.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.ui.activity.DiffuserBaseActivity;
import com.talvitix.free.diffuser.ui.activity.MainActivity;
import com.talvitix.free.diffuser.ui.fragment.DiffusedAppsFragment;
import com.talvitix.free.diffuser.ui.fragment.ProtectedAppsFragment;
import com.talvitix.free.diffuser.utils.AdbUtils;
import com.talvitix.free.diffuser.utils.AppUtils;
import com.talvitix.free.framework.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so the removals done by the menu actions also change the
	 * caller's list.
	 */
	private ArrayList<AppModel> mAppList;
	/**
	 * Opened once on the application object and reused for every read and update made from the
	 * menu.
	 */
	private DiffuserTable diffuserTable;
	/**
	 * Its runtime type picks the popup menu, and diffuseApp casts it to
	 * AdbUtils.AdbCommandOutputListener, so it must implement that interface.
	 */
	private Fragment mFragment;
	private final int FREE_VERSION_LIMIT = 10;
	
	public AppListAdapter(Fragment fragment, ArrayList<AppModel> appList) {
		mFragment = fragment;
		mAppList = appList;
		// The fragment must be attached here; the activity stored as context must also pass the
		// MainActivity and DiffuserBaseActivity casts made by the menu actions.
		this.context = mFragment.getActivity();
		
		diffuserTable = new DiffuserTable(mFragment.getActivity().getApplication());
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public AppModel getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when an app is removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up only for a fresh row; recycled rows reuse the holder kept in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_app_detail_item, parent, false);

			holder = new ViewHolder();
			holder.mAppIconImageView = (ImageView) convertView.findViewById(R.id.img_app_icon);
			holder.mAppNameTextView = (TextView) convertView.findViewById(R.id.txt_app_name);
			holder.mPkgNameTextView = (TextView) convertView.findViewById(R.id.txt_package_name);
			holder.mAppMenuImageView = (ImageView) convertView.findViewById(R.id.img_menu_item);

			// store holder with the view.
			convertView.setTag(holder);
		} else {
			// restore the holder.
			holder = (ViewHolder) convertView.getTag();
		}

		final AppModel appModel = getItem(position);
		try {
			// On NameNotFoundException the icon is cleared, so a recycled row never keeps the
			// previous app's icon.
			holder.mAppIconImageView.setImageDrawable(appModel.getIcon());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			holder.mAppIconImageView.setImageDrawable(null);
		}

		// With no app name the package goes in the name field and the second line is blanked, e.g.
		// name "" and package "com.example.x" shows "com.example.x" over an empty line. Both
		// branches set both fields to overwrite text left by a recycled row.
		if (!TextUtils.isEmpty(appModel.getAppName())) {
			holder.mAppNameTextView.setText(appModel.getAppName());
			holder.mPkgNameTextView.setText(appModel.getPackageName());
		} else {
			holder.mAppNameTextView.setText(appModel.getPackageName());
			holder.mPkgNameTextView.setText("");
		}
		
		// Replaced on each bind so the menu of a recycled row acts on the app now shown, not the
		// one it was first built for.
		holder.mAppMenuImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(v, appModel);
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView mAppIconImageView;
		private TextView mPkgNameTextView;
		private TextView mAppNameTextView;
		private ImageView mAppMenuImageView;
	}
	
	/**
	 * Builds the popup from one of three menus and routes the item ids of all of them through one
	 * listener; an id not in the switch does nothing.
	 */
	private void showPopupWindow(View view, final AppModel app) {
		PopupMenu popup = new PopupMenu(context, view);

		// DiffusedAppsFragment and ProtectedAppsFragment get their own menus; any other fragment
		// gets the installed-apps menu.
		if (mFragment instanceof DiffusedAppsFragment) {
			popup.getMenuInflater().inflate(R.menu.diffused_app_popup_menu, popup.getMenu());
		} else if (mFragment instanceof ProtectedAppsFragment) {
			popup.getMenuInflater().inflate(R.menu.protected_app_popup_menu, popup.getMenu());
		} else {
			popup.getMenuInflater().inflate(R.menu.installed_app_popup_menu, popup.getMenu());
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_diffuse_now:
					diffuseApp(app);
					break;
				case R.id.action_launch_diffused_app:
					launchApp(app);
					break;
				case R.id.action_remove_diffused_app:
				case R.id.action_remove_protected_app:
					removeDiffusedOrProtectedApp(app);
					break;
				case R.id.action_add_to_diffused_apps:
					addToDiffusedApps(app);
					break;
				case R.id.action_add_to_protected_apps:
					addToProtectedApps(app);
					break;
				case R.id.action_details:
					showDetailsDialog(context, app);
					break;
				}
				return false;
			}
		});

		popup.show();
	}
	
	/**
	 * Reads the current diffused or protected rows from the table and returns true only when their
	 * count equals FREE_VERSION_LIMIT; a null result counts as under it. E.g. 9 stored apps gives
	 * false, 10 gives true.
	 */
	private boolean isReachedFreeVersionLimit(boolean isDiffusedList) {
		ArrayList<AppModel> appList = null;
		if (isDiffusedList) {
			appList = diffuserTable.getDiffusedApps();
		} else {
			appList = diffuserTable.getProtectedApps();
		}

		if ((appList != null) && (appList.size() == FREE_VERSION_LIMIT)) {
			return true;
		} else {
			return false;
		}
	}
	
	private void addToDiffusedApps(final AppModel app) {
		// The limit check runs before the system-app warning, so at the limit the upgrade dialog
		// shows and nothing changes.
		if ( isReachedFreeVersionLimit(true) ) {
			//User have reached the free versions limits
			showUpgrateToProDialog();
		} else if ( app.isSystemApp() ) {
				// System apps need confirmation: the type change happens only in the positive
				// button's handler, and the negative button leaves the app as it was.
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(context.getString(R.string.warning_title));
				alert.setMessage(context.getString(R.string.warning_msg));
				alert.setPositiveButton(context.getString(R.string.system_app_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.setAppType(AppModel.APP_TYPE_DIFFUSED);
						diffuserTable.updateApp(app);
						mAppList.remove(app);
						notifyDataSetChanged();
						((MainActivity) context).broadcastAppListUpdated();
						UiUtils.showToast(context, app.getAppName()+" "+context.getString(R.string.added_to_diffused_apps));
					}
				});
				alert.setNegativeButton(context.getString(R.string.system_app_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { }
				});
				alert.show();
		} else {
			// The type is set on the model before updateApp so the stored row gets it; the app
			// then leaves this list and the rows are redrawn before other listeners are told.
			app.setAppType(AppModel.APP_TYPE_DIFFUSED);
			diffuserTable.updateApp(app);
			mAppList.remove(app);
			notifyDataSetChanged();
			((MainActivity) context).broadcastAppListUpdated();
			UiUtils.showToast(context, app.getAppName()+" "+context.getString(R.string.added_to_diffused_apps));
		}
	}
	
	/**
	 * Non-cancelable dialog on the shared custom layout, its message the limit text and upgrade
	 * text joined by a newline; OK only closes it, the other button calls AppUtils.upgradeToPro.
	 */
	private void showUpgrateToProDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.layout_custom_dialog, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);
		txtTitle.setText(context.getString(R.string.upgrade));
		String errorDisc = context.getString(R.string.only_10_apps_allowed);
		errorDisc += "\n";
		errorDisc += context.getString(R.string.upgrade_desc);
		txtMessage.setText(errorDisc);
		alert.setView(view);
		alert.setCancelable(false);
		alert.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alert.setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppUtils.upgradeToPro(context);
			}
		});
		alert.show();
	}
	
	/**
	 * Same flow as the non-system path of addToDiffusedApps, checked against the protected count.
	 */
	private void addToProtectedApps(AppModel app) {
		if ( isReachedFreeVersionLimit(false) ) {
			//User have reached the free versions limits
			showUpgrateToProDialog();
		} else {
			app.setAppType(AppModel.APP_TYPE_PROTECTED);
			diffuserTable.updateApp(app);
			mAppList.remove(app);
			notifyDataSetChanged();
			((MainActivity) context).broadcastAppListUpdated();
			UiUtils.showToast(context, app.getAppName()+" "+context.getString(R.string.added_to_protected_apps));
		}
	}
	
	/**
	 * Shows progress, then starts a force stop through AdbUtils, whose output reaches the fragment
	 * as the registered listener; an IOException is only printed.
	 */
	private void diffuseApp(AppModel app) {
		try {
			((DiffuserBaseActivity) context).showProgress();
			// Registered again here, as the event service may have taken the listener.
			AdbUtils.getInstance().registerADBCommandOutputListener((AdbUtils.AdbCommandOutputListener) mFragment);
			AdbUtils.getInstance().forceStop(context.getApplicationContext(), app);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void launchApp(AppModel app) {
		PackageManager pm = context.getPackageManager();
		// Null when the package has no launchable activity, which gets the same error dialog as a
		// failed start.
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName()); 
		if ( intent == null ) {
			showNoIntentFoundDialog(app);
		} else {
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				// The launch intent could not be started, so show the same error dialog.
				showNoIntentFoundDialog(app);
			}
		}
	}
	
	/**
	 * Names the app, or its package when the name is null; the second button mails the app name
	 * and version through UiUtils.sendMail.
	 */
	private void showNoIntentFoundDialog(final AppModel app) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.layout_custom_dialog, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);
		txtTitle.setText(context.getString(R.string.error_title));
		String errorDisc = context.getString(R.string.unable_to_launch_app);
		errorDisc += " ";
		errorDisc += (app.getAppName() != null) ? app.getAppName() : app.getPackageName();
		txtMessage.setText(errorDisc);
		alert.setView(view);
		alert.setCancelable(false);
		alert.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alert.setNegativeButton(context.getString(R.string.report_error), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String appDetail = AppUtils.getAppNameAndVersion(context);
				UiUtils.sendMail(context, appDetail, "");
			}
		});
		alert.show();
	}
	
	private void showDetailsDialog(Context context, AppModel app)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_app_detail_dialog,null);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		TextView txtAppName = (TextView) view.findViewById(R.id.txt_app_name);
		TextView txtPckgName = (TextView) view.findViewById(R.id.txt_package_name);
		TextView txtVersionName = (TextView) view.findViewById(R.id.txt_version_name);
		TextView txtInstalledLoc = (TextView) view.findViewById(R.id.txt_installed_loc);
		TextView txtSystemApp = (TextView) view.findViewById(R.id.txt_system_app);
		TextView txtPermissions = (TextView) view.findViewById(R.id.txt_permissions);
		TextView txtPermissionsDetail = (TextView) view.findViewById(R.id.txt_permissions_detail);
		
		txtTitle.setText(app.getAppName());
		txtAppName.setText(app.getAppName());
		txtPckgName.setText(app.getPackageName());
		txtVersionName.setText(app.getVersionName());
		txtInstalledLoc.setText(app.getInstalledLocationDirectory());
		txtSystemApp.setText((app.isSystemApp()) ? context.getString(R.string.system_app_yes) : context.getString(R.string.system_app_no));
		
		// Each permission loses the "android.permission." prefix and gets a newline, e.g.
		// "android.permission.INTERNET" becomes "INTERNET\n".
		String permission = "";
		for (String per : app.getPermissions()) {
			permission += per.replace("android.permission.", "");
			permission += "\n";
		}
		
		// An empty list leaves "", and a single entry that reduces to nothing leaves "\n"; either
		// shows the N/A label and hides the detail view, otherwise the reverse.
		if (TextUtils.isEmpty(permission) || permission.equalsIgnoreCase("\n")) {
			txtPermissions.setText(context.getString(R.string.n_a));
			txtPermissionsDetail.setVisibility(View.GONE);
		} else {
			txtPermissionsDetail.setText(permission);
			txtPermissions.setVisibility(View.GONE);
		}
		
		
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		
		builder.show();
	}

	/**
	 * APP_TYPE_INSTALLED clears either the diffused or the protected state, so one handler serves
	 * both remove actions.
	 */
	private void removeDiffusedOrProtectedApp(AppModel app) {
		app.setAppType(AppModel.APP_TYPE_INSTALLED);
		diffuserTable.updateApp(app);
		mAppList.remove(app);
		notifyDataSetChanged();
		((MainActivity) context).broadcastAppListUpdated();
	}
}
