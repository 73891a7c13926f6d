package com.talvitix.free.framework.utils;

import android.util.Log;

/**
 * This class is helper for printing logs. It internally prints logs only when logging
 * has been enabled.
 */

public class BaseLogUtils
{
    /**
     * Created on first use without synchronization; logging stays off until enableLogging(true) is
     * called on it.
     */
    private static BaseLogUtils mInstance = null;
    private boolean isLoggingEnabled = false;

    /**
     * All callers share one instance, so one enableLogging call switches logging for the whole
     * process.
     */
    public static BaseLogUtils getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new BaseLogUtils();
        }
        return mInstance;
    }

    /**
     * This method will enable or disable logging. you must call this in application class level
     * or before the first activity.
     * @param value true to enable and false to disable.
     */
    public void enableLogging(boolean value)
    {
        isLoggingEnabled = value;
    }

    public void LogE(String appName, String log)
    {
        // While logging is disabled, messages are dropped, not held back.
        if(isLoggingEnabled)
        {
            Log.e(appName, log);
        }
    }

    public void LogD(String appName, String log)
    {
        if(isLoggingEnabled)
        {
            Log.d(appName, log);
        }
    }

    public void LogI(String appName, String log)
    {
        if(isLoggingEnabled)
        {
            Log.i(appName, log);
        }
    }
}
