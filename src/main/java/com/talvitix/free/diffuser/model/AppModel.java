/*
 * Holds one application's details for the app list: name, package, system flag, install location,
 * requested permissions, version name, type, notification flag and a cached icon. Objects come
 * from a PackageInfo during AppListLoader's scan, from a bare package name, or back from the JSON
 * that getJsonObject writes with DiffuserTable column names as keys. On the scan path loadLabel
 * must be called, because it stores the Context that getIcon and setADBCommandOutput(int) use
 * later. Objects built without an ApplicationInfo have no APK file, so getIcon looks their icon up
 * by package name instead.
 */
package com.talvitix.free.diffuser.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.loader.AppListLoader;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.model.BaseModel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel extends BaseModel {

    /**
     * appType holds one of the APP_TYPE_* values, and mInstalledLocation one of the APP_LOCATION_*
     * values, or APP_LOCATION_UNDEFINED until a constructor sets it.
     */
    public static final int APP_LOCATION_UNDEFINED = -1;
    public static final int APP_TYPE_INSTALLED = 0;
    public static final int APP_TYPE_DIFFUSED = 1;
    public static final int APP_TYPE_PROTECTED = 2;

    public static final int APP_LOCATION_SYSTEM = 0;
    public static final int APP_LOCATION_INTERNAL = 1;
    public static final int APP_LOCATION_EXTERNAL = 2;
    /**
     * Separator used when the permission array is stored as one string.
     */
    private static final String PERMISSION_SPLITTER = ",";
    private final String TAG = AppModel.class.getSimpleName();
    private boolean isAppDiffused = false;
    private boolean isSystemApp = false;
    private boolean isNotificationEnabled = true;
    private int appType = APP_TYPE_INSTALLED;

    private Context mContext = null;

    private final ApplicationInfo mInfo;
    private final File mApkFile;
    private String mAppLabel = null;
    private String mPackageLabel = null;
    private Drawable mIcon = null;
    /**
     * Whether the APK file existed when loadLabel or getIcon last checked; this decides whether
     * those methods reload.
     */
    private boolean mMounted = false;
    private String[] mPermissions = null;
    private String mVersionName = null;
    private String mADBCommandOutput;
    private int mInstalledLocation = APP_LOCATION_UNDEFINED;

    public AppModel(AppListLoader loader, ApplicationInfo info) {
        mInfo = info;

        mApkFile = new File(info.sourceDir);

        // Sets isSystemApp when the FLAG_SYSTEM bit is on.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
            isSystemApp = true;
        }
    }

    /**
     * Carries only a package name: mInfo and mApkFile stay null, so getIcon resolves the icon
     * through the package manager by name.
     */
    public AppModel(String pckgName) {
        mInfo = null;
        mApkFile = null;

        mPackageLabel = pckgName;
    }

    public AppModel(AppListLoader loader, PackageInfo pckgInfo) {
        this(loader, pckgInfo.applicationInfo);

        mPermissions = pckgInfo.requestedPermissions;
        mVersionName = pckgInfo.versionName;

        if (isSystemApp) {
            mInstalledLocation = APP_LOCATION_SYSTEM;
        } else {
            // Non-system apps are classed by APK path: /data/app/x/base.apk counts as internal,
            // and a path such as /mnt/asec/x/pkg.apk counts as external.
            if (mApkFile.getAbsolutePath().startsWith("/data/")) {
                mInstalledLocation = APP_LOCATION_INTERNAL;
            } else {
                mInstalledLocation = APP_LOCATION_EXTERNAL;
            }
        }
    }

    public AppModel(ApplicationInfo info) {
        this(null, info);
    }

    /**
     * Rebuilds an object from getJsonObject's output. It starts from the package-name constructor,
     * so it has no ApplicationInfo or APK file, and a missing required key throws JSONException.
     */
    public AppModel(JSONObject jsonObj) throws JSONException {
        this("");

        mAppLabel = jsonObj.getString(DiffuserTable.CN_APP_NAME);
        appType = jsonObj.getInt(DiffuserTable.CN_APP_TYPE);
        mInstalledLocation = jsonObj.getInt(DiffuserTable.CN_INSTALLED_LOC);
        isNotificationEnabled = jsonObj
                .getBoolean(DiffuserTable.CN_IS_NOTI_ENABLED);
        isSystemApp = jsonObj.getBoolean(DiffuserTable.CN_IS_SYSTEM_APP);
        mPackageLabel = jsonObj.getString(DiffuserTable.CN_PACKAGE_NAME);
        setPermissionsString(jsonObj.getString(DiffuserTable.CN_PERMISSIONS));
        // getJsonObject drops the key when there is no version name.
        mVersionName = jsonObj.optString(DiffuserTable.CN_VERSION_NAME, null);
    }

    public ApplicationInfo getApplicationInfo() {
        return mInfo;
    }

    public void setAppName(String appLabel) {
        this.mAppLabel = appLabel;
    }

    public String getAppName() {
        return mAppLabel;
    }

    public void setPackageName(String pckgName) {
        this.mPackageLabel = pckgName;
    }

    public String getPackageName() {
        return mPackageLabel;
    }

    public void setSystemApp(boolean value) {
        this.isSystemApp = value;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public void setNotificationEnabled(boolean isNotificationEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    /**
     * Joins the permissions with a trailing separator: {A, B} gives "A,B,", and a null or empty
     * array gives an empty string.
     */
    public String getPermissionsString() {
        String permissionString = "";
        if (getPermissions() != null && getPermissions().length > 0) {
            for (String permission : getPermissions()) {
                permissionString += permission;
                permissionString += PERMISSION_SPLITTER;
            }
        }
        return permissionString;
    }

    public void setPermissions(String[] mPermissions) {
        this.mPermissions = mPermissions;
    }

    public void setPermissionsString(String permissionString) {
        // String.split drops trailing empty strings, so "A,B," splits back to {A, B}; an empty
        // string gives a one-element array holding the empty string.
        mPermissions = permissionString.split(PERMISSION_SPLITTER);
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

    public int getInstalledLocation() {
        return mInstalledLocation;
    }

    /**
     * @return	A formatted string representing the installation location type
     */
    public String getInstalledLocationDirectory() {
        String appLocation;
        // Any value other than system or internal, APP_LOCATION_UNDEFINED included, maps to the
        // external label.
        if (mInstalledLocation == APP_LOCATION_SYSTEM) {
            appLocation = DiffuserApplication.getInstance().getString(
                    R.string.app_location_system);
        } else if (mInstalledLocation == APP_LOCATION_INTERNAL) {
            appLocation = DiffuserApplication.getInstance().getString(
                    R.string.app_location_internal);
        } else {
            appLocation = DiffuserApplication.getInstance().getString(
                    R.string.app_location_external);
        }

        return appLocation;
    }

    public void setInstalledLocation(int mInstalledLocation) {
        this.mInstalledLocation = mInstalledLocation;
    }

    /**
     * Reads mContext, so loadLabel must already have run on objects that have an APK file.
     */
    public Drawable getIcon() throws PackageManager.NameNotFoundException {
        if (mApkFile == null) {
            return getIconFromPackageName();
        }

        // With no cached icon, the icon is loaded only if the APK file exists; otherwise the app
        // is marked unmounted and null is returned.
        if (mIcon == null) {
            if (mApkFile.exists()) {
                mIcon = mContext.getPackageManager().getApplicationIcon(mInfo);
                return mIcon;
            } else {
                mMounted = false;
            }
        } else if (!mMounted) {
            // If the app wasn't mounted but is now mounted, reload
            // its icon.
            if (mApkFile.exists()) {
                mMounted = true;
                mIcon = mContext.getPackageManager().getApplicationIcon(mInfo);
                return mIcon;
            }
        } else {
            // The cached icon of a mounted app is reused without checking the file.
            return mIcon;
        }

        return mIcon;
    }

    /**
     * Returns a drawable to represent the application icon
     * 
     * @return  Drawable
     * @throws PackageManager.NameNotFoundException
     */
    private Drawable getIconFromPackageName() throws PackageManager.NameNotFoundException {
        // Starts from the platform's default app icon and swaps in the installed package's icon
        // when a package name is known; getApplicationIcon throws NameNotFoundException if that
        // package is not installed.
        Drawable drawable = DiffuserApplication.getInstance().getResources()
                .getDrawable(android.R.drawable.sym_def_app_icon);
        if (!TextUtils.isEmpty(mPackageLabel)) {
            drawable = DiffuserApplication.getInstance().getPackageManager()
                    .getApplicationIcon(mPackageLabel);
        }
        return drawable;
    }

    @Override
    public String toString() {
        String detail = "";
        detail += "Application Name: " + mAppLabel + "\n";
        detail += "Package Name: " + mPackageLabel;

        return detail;
    }

    public void loadLabel(Context context) {

        mContext = context;

        // Skips the reload when a package name is already known and the APK was present at the
        // last check.
        if (mPackageLabel == null || !mMounted) {
            // With the APK missing, the label still comes from ApplicationInfo and the app is
            // marked unmounted.
            if (!mApkFile.exists()) {
                mMounted = false;
                mPackageLabel = mInfo.packageName;

                mAppLabel = (String) mInfo.loadLabel(context.getPackageManager());
            } else {
                mMounted = true;

                CharSequence label = mInfo.loadLabel(context.getPackageManager());

                // Uses the package name when no label is available.
                mAppLabel = label != null ? label.toString() : mInfo.packageName;
                mPackageLabel = mInfo.packageName;
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getADBCommandOutput() {
        return mADBCommandOutput;
    }

    public void setADBCommandOutput(String mADBCommandOutput) {
        this.mADBCommandOutput = mADBCommandOutput;
    }

    public void setADBCommandOutput(int resId) {
        // Resolves the string only once loadLabel has set a Context; before that the call leaves
        // the output unchanged.
        if (mContext != null) {
            mADBCommandOutput = mContext.getString(resId);
        }
    }

    public boolean isAppDiffused() {
        return isAppDiffused;
    }

    public void setAppDiffused(boolean isAppDiffused) {
        this.isAppDiffused = isAppDiffused;
    }

    public JSONObject getJsonObject() {
        LogUtils.LogD(TAG, "(++)getJsonObject");

        LogUtils.LogD(TAG, "mPackageLabel");

        // Writes the keys that the JSON constructor reads. A JSONException stops any further puts,
        // and the object is returned with only the keys added so far.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(DiffuserTable.CN_APP_NAME, mAppLabel);
            jsonObj.put(DiffuserTable.CN_APP_TYPE, appType);
            jsonObj.put(DiffuserTable.CN_INSTALLED_LOC, mInstalledLocation);
            jsonObj.put(DiffuserTable.CN_IS_NOTI_ENABLED, isNotificationEnabled);
            jsonObj.put(DiffuserTable.CN_IS_SYSTEM_APP, isSystemApp);
            jsonObj.put(DiffuserTable.CN_PACKAGE_NAME, mPackageLabel);
            jsonObj.put(DiffuserTable.CN_PERMISSIONS, getPermissionsString());
            jsonObj.put(DiffuserTable.CN_VERSION_NAME, mVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.LogD(TAG, "(--)getJsonObject");
        return jsonObj;
    }
}
