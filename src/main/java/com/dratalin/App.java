/*
 * Application entry that publishes itself through static accessors and owns the shared Gson and
 * main-thread Handler. attachBaseContext wraps the base context with the stored locale before
 * anything else runs. onCreate then publishes the instance, starts logging and logcat capture, and
 * installs the global crash handler, in that order. Code that calls instance() before onCreate
 * gets null.
 */
package com.dratalin;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

/**
 * 功能描述：应用入口，全局 Context、Gson 与构建渠道
 */
public class App extends Application {

    /** The build flavor: this build carries the FacePass engine. */
    private static final String FLAVOR = "facepass";

    /**
     * Assigned in onCreate, so both instance() and AppContext.instance() return null before then.
     */
    private static App sInstance;

    private final Gson gson = new Gson();

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static App instance() {
        return sInstance;
    }

    /**
     * The same application, for callers that reach it as {@code App.AppContext.instance()}.
     */
    public static final class AppContext {
        private AppContext() {
        }

        public static App instance() {
            return sInstance;
        }
    }

    public Gson getGson() {
        return gson;
    }

    /** The main-thread handler. */
    public Handler getHandler() {
        return handler;
    }

    public String getFlavor() {
        return FLAVOR;
    }

    public boolean isDebug() {
        // True when the installed package is debuggable. The result is passed to AppLogger in
        // onCreate.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before super attaches it, so resources loaded
        // later use the chosen locale.
        super.attachBaseContext(LocaleHolder2.Companion.refreshContextLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so that the logger and crash handler set up below can already reach
        // App.instance().
        sInstance = this;
        AppLogger.getInstance().init(isDebug(), "dratalin");
        LogcatHelper.Companion.getInstance().start();
        Thread.setDefaultUncaughtExceptionHandler(new GlobalUncaughtHandler());
    }
}
