package com.talvitix.free.framework.database;

import com.talvitix.free.diffuser.database.DiffuserTable;

/**
 * This is the main class implementation for db related stuff.
 */

public interface DBManifest {
    //Please change the below values as per your app name.
    public static final String DATABASE_NAME = "lets_connect";
    /**
     * Schema version for the database named above; every table statement it creates is listed in
     * the array below.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Add any new query needs to be added here.
     */
    public static final String[] DB_SQL_CREATE_TABLE_QUERIES = {DiffuserTable.CREATE_TABLE};
}
