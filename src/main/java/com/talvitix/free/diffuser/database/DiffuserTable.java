/*
 * Stores one row per app in a SQLite table and reads the rows back as AppModel lists sorted by app
 * name. Writes map each AppModel to ContentValues through getContentValues, and reads go through
 * getAllData, which turns each cursor row back into an AppModel. Update, existence check and
 * removal match rows by package name. App-type queries split rows into installed or system apps
 * (type 0), diffused (1) and protected (2). addOrUpdateApp is what keeps a package from being
 * stored twice.
 */
package com.talvitix.free.diffuser.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.framework.database.BaseTable;
import com.talvitix.free.framework.model.BaseModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiffuserTable extends BaseTable {

    private static final String TN_DIFFUSER = "tbl_diffuser_free";
    public static final String CN_IS_SYSTEM_APP = "col_system_app";
    public static final String CN_IS_NOTI_ENABLED = "col_is_noti_enabled";
    public static final String CN_APP_NAME = "col_app_name";
    public static final String CN_PACKAGE_NAME = "col_pckg_name";
    public static final String CN_VERSION_NAME = "col_version_name";
    public static final String CN_INSTALLED_LOC = "col_installed_loc";
    public static final String CN_PERMISSIONS = "col_permissions";
    public static final String CN_APP_TYPE = "col_app_type";
    /**
     * No key or unique constraint is declared, so one row per package holds only when writes go
     * through addOrUpdateApp or the update methods.
     */
    public static final String CREATE_TABLE = "create table " + TN_DIFFUSER + "("
            + CN_APP_NAME + " TEXT, "
            + CN_PACKAGE_NAME + " TEXT, "
            + CN_VERSION_NAME + " TEXT, "
            + CN_INSTALLED_LOC + " INTEGER, "
            + CN_PERMISSIONS + " TEXT, "
            + CN_IS_SYSTEM_APP + " INTEGER, "
            + CN_APP_TYPE + " INTEGER, "
            + CN_IS_NOTI_ENABLED + " INTEGER)";
    /**
     * Collator orders names by the default locale's rules rather than raw character codes; one
     * instance is created and shared by every sort.
     */
    private final static Comparator<AppModel> ALPHA_COMPARATOR = new Comparator<AppModel>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppModel object1, AppModel object2) {
            return sCollator.compare(object1.getAppName(), object2.getAppName());
        }
    };

    public DiffuserTable(Application pApplication) {
        super(pApplication, TN_DIFFUSER);
    }

    @Override
    protected ContentValues getContentValues(BaseModel pModel, boolean onlyUpdates) {
        AppModel appModel = (AppModel)pModel;
        ContentValues cv = new ContentValues();

        cv.put(CN_APP_NAME, appModel.getAppName());
        cv.put(CN_PACKAGE_NAME, appModel.getPackageName());
        cv.put(CN_VERSION_NAME, appModel.getVersionName());
        cv.put(CN_INSTALLED_LOC, appModel.getInstalledLocation());
        cv.put(CN_PERMISSIONS, appModel.getPermissionsString());
        cv.put(CN_IS_SYSTEM_APP, appModel.isSystemApp());
        cv.put(CN_APP_TYPE, appModel.getAppType());
        // Stored as 1 or 0; getAllData treats only 1 as enabled.
        cv.put(CN_IS_NOTI_ENABLED, appModel.isNotificationEnabled() ? 1 : 0);

        return cv;
    }

    @Override
    protected ArrayList<AppModel> getAllData(String pSelection, String[] pSelectionArgs) {
        ArrayList<AppModel> modelList = new ArrayList<AppModel>();
        Cursor cur = null;

        try {
            // Null columns select all columns, and a null selection returns every row.
            cur = mWritableDatabase.query(TN_DIFFUSER, null, pSelection, pSelectionArgs, null, null, null);

            while (cur.moveToNext()) {
                // Create empty AppModel and then set it's value from values of tables
                String pckgName = cur.getString(cur.getColumnIndex(CN_PACKAGE_NAME));
                AppModel appModel = new AppModel(pckgName);

                appModel.setAppName(cur.getString(cur.getColumnIndex(CN_APP_NAME)));
                appModel.setVersionName(cur.getString(cur.getColumnIndex(CN_VERSION_NAME)));
                appModel.setInstalledLocation(cur.getInt(cur.getColumnIndex(CN_INSTALLED_LOC)));
                appModel.setPermissionsString(cur.getString(cur.getColumnIndex(CN_PERMISSIONS)));
                // Any stored value other than 1 becomes false.
                appModel.setSystemApp(cur.getInt(cur.getColumnIndex(CN_IS_SYSTEM_APP)) == 1);
                appModel.setAppType(cur.getInt(cur.getColumnIndex(CN_APP_TYPE)));

                int notiInfo = cur.getInt(cur.getColumnIndex(CN_IS_NOTI_ENABLED));
                boolean isNotiEnabled = false;

                if (notiInfo == 1) {
                    isNotiEnabled = true;
                }

                appModel.setNotificationEnabled(isNotiEnabled);
                modelList.add(appModel);
            }

            // Sorting happens after all rows are read, so each call returns names in collation
            // order, e.g. "apple" before "Banana".
            Collections.sort(modelList, ALPHA_COMPARATOR);

        } catch (Exception e) {
            // Errors are logged, not thrown; the caller gets the rows collected so far, possibly
            // empty and unsorted, but never null.
            Log.e(TN_DIFFUSER, "getAllData()", e);

        } finally {
            // Runs on both success and failure so the cursor is released either way.
            closeCursor(cur);
        }

        return modelList;
    }

    /**
     * Add app to Diffuser database
     */
    public boolean addApp(AppModel appModel) {
        // Inserts without looking for an existing row, so calling it twice for one package stores
        // two rows.
        return insertData(appModel);
    }

    /**
     * Add all apps to database
     */
    public void addAllApps(List<AppModel> modelList) {
        // Null or empty input does nothing.
        if (modelList == null || modelList.size() <= 0)
            return;

        for (AppModel appModel : modelList) {
            // Each item costs a lookup query and then an insert or an update.
            addOrUpdateApp(appModel);
        }
    }

    /**
     * Update existing app in database
     */
    public int updateApp(AppModel appModel) {
        // Update where
        String adWhere = CN_PACKAGE_NAME + "=?";
        // Appending "" turns a null package name into the text "null" instead of a null bind
        // argument.
        String[] adWhereArgs = {appModel.getPackageName() + ""};

        // Prepare content value for update
        ContentValues cv = getContentValues(appModel, true);

        // Update fresh data
        return updateData(cv, adWhere, adWhereArgs);
    }

    /**
     * Update apps list in database
     */
    public void updateAppList(List<AppModel> appList) {
        for (AppModel appModel : appList) {
            updateApp(appModel);
        }
    }

    /**
     * Check whether app exists in database or not.
     */
    public boolean isAppExists(AppModel appModel) {
        boolean isAppExists = false;
        String adWhere = CN_PACKAGE_NAME + "=?";
        String[] adWhereArgs = {appModel.getPackageName() + ""};

        // Reuses the full read path, so rows are built and sorted just to test existence; a query
        // error reads as not found.
        ArrayList<AppModel> modelList = getAllData(adWhere, adWhereArgs);
        if (modelList != null && modelList.size() > 0) {
            isAppExists = true;
        }
        return isAppExists;
    }

    /**
     * Get system applications from DB, followed by the installed ones
     *
     * @return list of apps.
     */
    public ArrayList<AppModel> getSystemApps() {
        // Query where
        String adWhere = CN_IS_SYSTEM_APP + "=? AND " + CN_APP_TYPE + "=?";
        // Only system rows with app type 0; diffused or protected system apps are left out.
        String[] adWhereArgs = {"1", "0"};

        ArrayList<AppModel> modelList = getAllData(adWhere, adWhereArgs);
        // Installed apps are appended after the system ones, so the result is two sorted blocks
        // rather than one sorted list; e.g. system "Zeta" comes before installed "Alpha".
        modelList.addAll(getInstalledApps());
        return modelList;
    }

    /**
     * Get installed applications from DB
     *
     * @return list of apps.
     */
    public ArrayList<AppModel> getInstalledApps() {
        // Query where
        String adWhere = CN_IS_SYSTEM_APP + "=? AND " + CN_APP_TYPE + "=?";
        String[] adWhereArgs = {"0", "0"};

        // Non-system apps that still have app type 0.
        return getAllData(adWhere, adWhereArgs);
    }

    /**
     * Get all diffused applications from DB
     *
     * @return list of apps.
     */
    public ArrayList<AppModel> getDiffusedApps() {
        // Query where
        String adWhere = CN_APP_TYPE + "=?";
        String[] adWhereArgs = {"1"};

        return getAllData(adWhere, adWhereArgs);
    }

    public ArrayList<AppModel> getProtectedApps() {
        // Query where
        String adWhere = CN_APP_TYPE + "=?";
        String[] adWhereArgs = {"2"};

        return getAllData(adWhere, adWhereArgs);
    }

    /**
     * Add or update application to DB
     */
    public void addOrUpdateApp(AppModel appModel) {
        // The existence check and the write are separate queries with no transaction around them.
        if (isAppExists(appModel)) {
            updateApp(appModel);
        } else {
            addApp(appModel);
        }
    }

    /**
     * Remove an application from DB
     */
    public int removeApp(AppModel appModel) {
        // Delete where
        String adWhere = CN_PACKAGE_NAME + "=?";
        String[] adWhereArgs = {appModel.getPackageName() + ""};

        // Deletes every row with this package name, so duplicates left by addApp are removed too.
        return deleteData(adWhere, adWhereArgs);
    }

    /**
     * Get application list by app type
     */
    public ArrayList<AppModel> getAppList(int type) {
        // Query where
        String adWhere = CN_APP_TYPE + "=?";
        // Matches the fixed-type getters for the same number, e.g. getAppList(2) returns the same
        // rows as getProtectedApps.
        String[] adWhereArgs = {type + ""};

        return getAllData(adWhere, adWhereArgs);
    }

}
