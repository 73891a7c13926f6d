/*
 * Lists installed apps and lets the user choose whether system apps are shown. onCreate makes the
 * preference store and table. onActivityCreated then builds an empty list and an adapter bound to
 * it and hides the list before the base class calls getAppListData. That method fills the list
 * from the database when the table already has system apps. Otherwise it starts an AppListLoader,
 * whose onLoadFinished queries the table again instead of using the delivered data. The
 * show-system-apps menu item flips a saved flag and reloads.
 */
package com.talvitix.free.diffuser.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.loader.AppListLoader;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.persistance.DiffuserSharedPreference;
import com.talvitix.free.diffuser.ui.adapter.AppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsFragment extends DiffuserBaseFragment implements LoaderManager.LoaderCallbacks<List<AppModel>> {

    private static final String TAG = InstalledAppsFragment.class.getSimpleName();

    /**
     * Preference key for the show-system-apps toggle, read when building the menu and when
     * loading.
     */
    private static final String SHOW_SYSTEM_APPS = "show_system_apps";

    private static InstalledAppsFragment mInstance = null;

    /**
     * Wraps mAppList. The list is cleared and refilled in place, so the adapter keeps pointing at
     * it, and notifyDataSetChanged is enough to redraw.
     */
    private AppListAdapter mAdapter = null;

    private ArrayList<AppModel> mAppList = null;

    private DiffuserSharedPreference pref = null;

    private DiffuserTable table = null;

    public InstalledAppsFragment() {

    }

    public static InstalledAppsFragment getInstance() {
        if (null == mInstance) {

            mInstance = new InstalledAppsFragment();
        }
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are made here because onActivityCreated, which comes later, triggers
        // getAppListData, and that method reads both.
        pref = new DiffuserSharedPreference(getActivity());
        table = new DiffuserTable(getActivity().getApplication());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Must precede super.onActivityCreated, because that call runs getAppListData, which
        // clears mAppList and notifies mAdapter.
        mAppList = new ArrayList<AppModel>();

        mAdapter = new AppListAdapter(InstalledAppsFragment.this, mAppList);

        setEmptyText(getString(R.string.no_applications));

        setListAdapter(mAdapter);

        // Keeps the progress view up until getAppListData or the loader callback shows the list.
        setListShown(false);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<List<AppModel>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<AppModel>> loader, List<AppModel> data) {

        // The data argument is not used; the list is rebuilt by re-reading the table.
        mAppList.clear();

        getAppListData();

        // Animates the reveal only when the fragment is resumed; otherwise it appears at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppModel>> loader) {
        // Empties the shared list so the adapter holds no items from the reset loader.
        mAppList.clear();
        mAdapter.notifyDataSetChanged();
    }

    public String getTitle() {
        return "Installed Apps";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        getActivity().getMenuInflater().inflate(R.menu.installed_apps_frag_menu, menu);

        // Only the first menu item is checked for the toggle id; its checkmark mirrors the saved
        // preference.
        MenuItem item = menu.getItem(0);

        if (item.getItemId() == R.id.action_show_system_apps) {
            item.setChecked(pref.getBoolean(SHOW_SYSTEM_APPS));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if (item.getItemId() == R.id.action_show_system_apps) {

            // Hides the list for the reload; the database path of getAppListData shows it again.
            setListShown(false);

            // Flips the checkmark and saves the new state. For example, an unchecked item becomes
            // checked and stores true, so the next load keeps the system-app list.
            if (item.isChecked()) {
                item.setChecked(false);
                pref.setBoolean(SHOW_SYSTEM_APPS, false);
            } else {
                item.setChecked(true);
                pref.setBoolean(SHOW_SYSTEM_APPS, true);
            }

            getAppListData();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void getAppListData() {

        mAppList.clear();

        ArrayList<AppModel> list = null;

        // A non-empty system-app list stands for a filled table. When the preference is true that
        // list is shown; when false it is swapped for getInstalledApps. Null or empty goes to the
        // loader.
        if (null != (list = table.getSystemApps()) && list.size() > 0) {

            if (!pref.getBoolean(SHOW_SYSTEM_APPS)) {
                list = table.getInstalledApps();
            }

            mAppList.addAll(list);
            mAdapter.notifyDataSetChanged();
            setListShown(true);

        } else {
            // Starts loader id 0 with no arguments, with this fragment receiving the callbacks.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onAppListUpdated() {
        getAppListData();
    }
}
