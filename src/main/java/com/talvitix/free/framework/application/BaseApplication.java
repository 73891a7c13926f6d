package com.talvitix.free.framework.application;

import android.app.Application;

/**
 * This is the main base application class of the framework.
 */
public class BaseApplication extends Application {
}
