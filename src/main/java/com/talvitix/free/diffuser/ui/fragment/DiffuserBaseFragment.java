/*
 * Shared base for the app-list fragments. It loads each subclass's data through getAppListData
 * once the activity exists. While resumed it listens on the AdbUtils singleton and reports each
 * command's result to the user. Subclasses supply getAppListData and react to list changes through
 * onAppListUpdated.
 */
package com.talvitix.free.diffuser.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.intf.AppListUpdateListener;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.ui.activity.DiffuserBaseActivity;
import com.talvitix.free.diffuser.utils.AdbUtils;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.ui.fragment.BaseListFragment;
import com.talvitix.free.framework.utils.UiUtils;

public abstract class DiffuserBaseFragment extends BaseListFragment implements AppListUpdateListener, AdbUtils.AdbCommandOutputListener {

    private static final String TAG = DiffuserBaseFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears both the divider drawable and its height so rows sit flush.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        // Runs after super, so subclasses that set up state before calling super see it in place
        // when their data loads.
        getAppListData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the removal in onPause, so only a resumed fragment receives
        // command results.
        AdbUtils.getInstance().registerADBCommandOutputListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdbUtils.getInstance().unregisterADBCommandOutputListener(this);
    }

    /**
     * The cast requires a host activity of type DiffuserBaseActivity; any other host throws
     * ClassCastException.
     */
    protected void showProgress() {
        ((DiffuserBaseActivity) getActivity()).showProgress();
    }

    protected void dismissProgress() {
        ((DiffuserBaseActivity) getActivity()).dismissProgress();
    }

    public abstract void getAppListData();

    @Override
    public void onCommandExecuted(AppModel app, boolean isSuccess) {
        // The progress indicator is dismissed before any check, whatever the outcome or app name.
        dismissProgress();

        // TextUtils.isEmpty is true for null as well as "", so a result for an app with no name is
        // reported to no one.
        if (!TextUtils.isEmpty(app.getAppName())) {

            if (isSuccess) {
                LogUtils.LogD(TAG, "COMMAND EXECUTED SUCCESSFULLY");
            }

            if (isSuccess) {
                LogUtils.LogD(TAG, TAG + "onCommandExecuted");
                UiUtils.showToast(getActivity(), app.getAppName() + " " + getString(R.string.diffused_successfully));
            } else {
                // A failure shows the command output in a dialog only when isFragmentAlive is
                // true; otherwise it falls back to a toast.
                if (isFragmentAlive()) {
                    UiUtils.showDialog(getActivity(), app.getADBCommandOutput());
                } else {
                    UiUtils.showToast(getActivity(), app.getADBCommandOutput());
                }
            }
        }
    }
}
