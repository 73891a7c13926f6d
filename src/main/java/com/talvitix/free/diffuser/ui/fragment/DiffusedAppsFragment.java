/*
 * Lists the apps the database holds as diffused. The fragment sets its empty text and shows the
 * list before the base class asks for data. Each load or update builds a fresh adapter from a new
 * table query. The add action asks MainActivity to open the installed-apps screen.
 */
package com.talvitix.free.diffuser.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.ui.activity.MainActivity;
import com.talvitix.free.diffuser.ui.adapter.AppListAdapter;

import java.util.ArrayList;

public class DiffusedAppsFragment extends DiffuserBaseFragment {

    private static DiffusedAppsFragment mInstance = null;

    public DiffusedAppsFragment() {

    }

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call, so all callers share one fragment.
     */
    public static DiffusedAppsFragment getInstance() {
        if (null == mInstance) {
            mInstance = new DiffusedAppsFragment();
        }
        return mInstance;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        setEmptyText(getString(R.string.no_applications));
        setListShown(true);
        // The base class runs getAppListData inside this super call, so the empty text and visible
        // list are already in place when the adapter arrives.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater, not the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.diffused_apps_frag_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if (item.getItemId() == R.id.action_add) {
            ((MainActivity) getActivity()).showInstalledAppsFragment();
        } else {
            // Items other than add go to the superclass, whose result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public String getTitle() {
        return "Diffused Apps";
    }

    @Override
    public void getAppListData() {

        // A new table object is made on each load, bound to the application context.
        DiffuserTable table = new DiffuserTable(getActivity().getApplication());

        ArrayList<AppModel> appList = table.getAppList(AppModel.APP_TYPE_DIFFUSED);//get apps to be diffused from database

        // A null result leaves the current adapter untouched; an empty one shows the empty text.
        if (null != appList) {
            AppListAdapter adapter = new AppListAdapter(DiffusedAppsFragment.this, appList);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onAppListUpdated() {
        getAppListData();
    }
}
