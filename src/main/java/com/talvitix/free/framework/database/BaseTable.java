/*
 * Gives each table a writable database and plain insert, update and delete on its own table name.
 * All tables share one static helper, which builds the schema from DBManifest's create queries
 * when the database file is first made; subclasses turn models into ContentValues and read rows
 * back.
 */
package com.talvitix.free.framework.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvitix.free.framework.model.BaseModel;

import java.util.ArrayList;

/**
 * This is the base of every table in the database that DBManifest names.
 */
public abstract class BaseTable {
    /**
     * One helper per application, so every table shares the same connection.
     */
    private static DBHelper mDBHelper = null;

    protected SQLiteDatabase mWritableDatabase;

    private final String mTableName;

    public BaseTable(Application pApplication, String pTableName) {
        mTableName = pTableName;
        mWritableDatabase = getHelper(pApplication).getWritableDatabase();
    }

    /**
     * Synchronized so two tables built at once share one helper. A new helper replaces the old one
     * when a different Application asks, so each application instance gets a connection on its own
     * context.
     */
    private static synchronized DBHelper getHelper(Application pApplication) {
        if (mDBHelper == null || mDBHelper.mApplication != pApplication) {
            mDBHelper = new DBHelper(pApplication);
        }
        return mDBHelper;
    }

    protected abstract ContentValues getContentValues(BaseModel pModel, boolean onlyUpdates);

    protected abstract ArrayList<? extends BaseModel> getAllData(String pSelection, String[] pSelectionArgs);

    /**
     * @return true if the row was inserted.
     */
    public boolean insertData(BaseModel pModel) {
        // SQLiteDatabase.insert returns -1 on failure; the subclass is asked for the full row,
        // with onlyUpdates false.
        return mWritableDatabase.insert(mTableName, null, getContentValues(pModel, false)) != -1;
    }

    /**
     * @return the number of rows updated.
     */
    public int updateData(ContentValues pValues, String pWhereClause, String[] pWhereArgs) {
        return mWritableDatabase.update(mTableName, pValues, pWhereClause, pWhereArgs);
    }

    /**
     * @return the number of rows deleted.
     */
    public int deleteData(String pWhereClause, String[] pWhereArgs) {
        return mWritableDatabase.delete(mTableName, pWhereClause, pWhereArgs);
    }

    protected void closeCursor(Cursor pCursor) {
        // Skips a null or already closed cursor, so callers can run this in a finally block
        // whatever happened before.
        if (pCursor != null && !pCursor.isClosed()) {
            pCursor.close();
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {
        private final Application mApplication;

        DBHelper(Application pApplication) {
            super(pApplication, DBManifest.DATABASE_NAME, null, DBManifest.DATABASE_VERSION);
            mApplication = pApplication;
        }

        @Override
        public void onCreate(SQLiteDatabase pDatabase) {
            // Runs the create queries in the order DBManifest lists them, once, when the database
            // file is first made.
            for (String _query : DBManifest.DB_SQL_CREATE_TABLE_QUERIES) {
                pDatabase.execSQL(_query);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {
        }
    }
}
