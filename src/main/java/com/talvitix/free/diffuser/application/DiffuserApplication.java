/*
 * Keeps one process-wide registry of WidgetView objects, keyed by app widget id and built when the
 * application starts. onCreate stores the instance and enables logging from the build flag. It
 * then rebuilds the registry from the ids that the AppWidgetManager reports for WidgetProvider.
 * Other code reaches the registry through getInstance, then updateWidget, getView and
 * deleteWidget, which all read or change the same static table.
 */
package com.talvitix.free.diffuser.application;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.talvitix.free.diffuser.BuildConfig;
import com.talvitix.free.diffuser.provider.WidgetProvider;
import com.talvitix.free.diffuser.provider.WidgetView;
import com.talvitix.free.diffuser.utils.LogUtils;
import com.talvitix.free.framework.application.BaseApplication;

import java.util.Hashtable;

public class DiffuserApplication extends BaseApplication {
    private       final  String       TAG         = DiffuserApplication.class.getSimpleName ();
    /**
     * Static and shared by every method below; Hashtable rejects null keys and null values.
     */
    private static final Hashtable<Integer, WidgetView> widgetViews = new Hashtable<Integer, WidgetView> ();
    private static DiffuserApplication mInstance = null;

    ///////////////////////////////////////////////////////////////////////////
    // BASE APPLICATION OVERRIDDEN METHODS
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        LogUtils.LogD (TAG, "(++)onCreate");
        super.onCreate ();

        // Must be set before updateAllWidgets, which takes its context from mInstance.
        mInstance = this;

        // Enable logging in debug mode
        LogUtils.enableLogging (BuildConfig.DEBUG);
        updateAllWidgets ();

        LogUtils.LogD (TAG, "(++)onCreate");
    }

    ///////////////////////////////////////////////////////////////////////////
    // BASIC METHODS ARE AS BELOW
    ///////////////////////////////////////////////////////////////////////////
    public static DiffuserApplication getInstance() {
        // Null until onCreate has run, so callers must not use it earlier.
        return mInstance;
    }


    private void updateAllWidgets() {
        AppWidgetManager man = AppWidgetManager.getInstance(mInstance);

        // Remove all earlier record of widgets.
        widgetViews.clear ();

        int[] ids = man.getAppWidgetIds(new ComponentName(mInstance, WidgetProvider.class));

        for (int id : ids) {
            updateWidget(id);
        }
    }

    /**
     * Creates a view only when none exists, so repeat calls for the same id keep the existing
     * view.
     */
    public void updateWidget(int widgetId) {
        if (!widgetViews.containsKey(widgetId)) {
            WidgetView widgetView = new WidgetView(mInstance.getApplicationContext(), widgetId);
            widgetViews.put (widgetId, widgetView);
        }
    }

    public void deleteWidget(int widgetId) {
        if (widgetViews.containsKey(widgetId)) {
            widgetViews.remove (widgetId);
        }
    }

    /**
     * Creates and caches a view on first request, so an unknown id still yields a view rather than
     * null.
     */
    public WidgetView getView(int widgetId) {
        if (!widgetViews.containsKey(widgetId)) {
            WidgetView widgetView = new WidgetView(mInstance.getApplicationContext(), widgetId);
            widgetViews.put (widgetId, widgetView);
        }
        return widgetViews.get(widgetId);
    }
}
