/*
 * Recreates an Activity: on API 28 and later through recreate(), below that through reflective
 * access to Activity's mToken and mMainThread and to ActivityThread methods resolved once at class
 * load. recreateActivity registers an ActivityLifecycleWatcher, posts the token to it on the main
 * thread, triggers the relaunch, then posts the watcher's removal. If the original instance is
 * destroyed without having started, the watcher's first pause from an activity holding that token
 * calls scheduleStopActivity. That method queues a performStopActivity call at the front of the
 * main queue.
 */
package com.dratalin;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class ActivityRecreateHelper {

    /**
     * Resolved once at class initialization; when null, every ActivityThread method lookup below
     * also yields null.
     */
    public static final Class<?> ACTIVITY_THREAD_CLASS = loadActivityThreadClass();
    public static final Field mainThreadField = findMainThreadField();
    public static final Field tokenField = findTokenField();
    /**
     * Static fields initialize in textual order, so ACTIVITY_THREAD_CLASS is already set here;
     * this lookup only happens on API 26 and 27.
     */
    public static final Method requestRelaunchMethod = findRequestRelaunchMethod(ACTIVITY_THREAD_CLASS);
    public static final Method performStopWithReasonMethod = findPerformStopWithReasonMethod(ACTIVITY_THREAD_CLASS);
    public static final Method performStopMethod = findPerformStopMethod(ACTIVITY_THREAD_CLASS);
    /**
     * Tasks posted here run on the main thread in posting order, except the one
     * scheduleStopActivity puts at the front.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static boolean isAffectedSdk() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    public static Class<?> loadActivityThreadClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Field findMainThreadField() {
        try {
            Field field = Activity.class.getDeclaredField("mMainThread");
            field.setAccessible(true);
            return field;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Field findTokenField() {
        try {
            Field field = Activity.class.getDeclaredField("mToken");
            field.setAccessible(true);
            return field;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Schedules a stop of the Activity at the front of the main message queue, if its token
     * matches the given one.
     *
     * @param target The internal token identifying the Activity to schedule a stop for.
     * @param hint The Activity whose token and ActivityThread are read.
     * @return true if the stop call was scheduled.
     */
    public static boolean scheduleStopActivity(Object target, Activity hint) {
        // The token check is by reference; true means the task was posted, not that the stop
        // succeeded, and false covers a different token or a failed reflective read.
        try {
            final Object actualToken = tokenField.get(hint);
            if (actualToken != target) {
                return false;
            }
            final Object activityThread = mainThreadField.get(hint);
            // Front of queue, so the stop runs before any message already waiting on the main
            // thread.
            MAIN_HANDLER.postAtFrontOfQueue(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Prefers the overload that takes a reason String, falling back to
                                // the two-argument one.
                                if (performStopWithReasonMethod != null) {
                                    performStopWithReasonMethod.invoke(
                                            activityThread, actualToken, false, "AppCompat recreation");
                                } else {
                                    performStopMethod.invoke(activityThread, actualToken, false);
                                }

                            } catch (RuntimeException e) {
                                // Only a plain "Unable to stop" RuntimeException is rethrown; others are ignored.
                                if (e.getClass() == RuntimeException.class
                                        && e.getMessage() != null
                                        && e.getMessage().startsWith("Unable to stop")) {
                                    throw e;
                                }
                            } catch (Throwable t) {
                                // Swallow everything else.
                            }
                        }
                    });
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Three-argument performStopActivity(IBinder, boolean, String); null if absent.
     */
    public static Method findPerformStopWithReasonMethod(Class<?> activityThreadClass) {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            Method method =
                    activityThreadClass.getDeclaredMethod(
                            "performStopActivity", IBinder.class, boolean.class, String.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Recreates the given Activity.
     *
     * @param target The Activity to recreate.
     * @return true if the call was made successfully.
     */
    public static boolean recreateActivity(final Activity target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            target.recreate();
            return true;
        }
        // Check that we have all the prerequisites to relaunch and perform our preferred mitigation.
        if (isAffectedSdk() && requestRelaunchMethod == null) {
            return false;
        }
        // The watcher will need a stop method, so without either overload it gives up before
        // touching the activity.
        if (performStopWithReasonMethod == null && performStopMethod == null) {
            return false;
        }

        try {
            final Object token = tokenField.get(target);
            // Without a token or main thread there is nothing to match, so it returns before
            // registering anything.
            if (token == null) {
                return false;
            }
            final Object activityThread = mainThreadField.get(target);
            if (activityThread == null) {
                return false;
            }

            final Application application = target.getApplication();
            // Registered before the relaunch so it sees the old instance's destruction and the
            // pauses that follow.
            final ActivityLifecycleWatcher watcher = new ActivityLifecycleWatcher(target);
            application.registerActivityLifecycleCallbacks(watcher);

            // Hand the token to the watcher on the main thread.
            MAIN_HANDLER.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            watcher.token = token;
                        }
                    });
            try {
                // On API 26 and 27, ask ActivityThread to relaunch the activity directly,
                // with default values for the other arguments.
                if (isAffectedSdk()) {
                    // Passes the token, then null lists, a zero int, false, two null
                    // Configurations and two false flags for the nine resolved parameters.
                    requestRelaunchMethod.invoke(
                            activityThread, token, null, null, 0, false, null, null, false, false);
                } else {
                    target.recreate();
                }
            } finally {
                // Unregister the watcher once the queued work has run.
                MAIN_HANDLER.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                application.unregisterActivityLifecycleCallbacks(watcher);
                            }
                        });
            }
            return true;

        } catch (Throwable t) {
            return false;
        }
    }

    public static Method findPerformStopMethod(Class<?> activityThreadClass) {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            Method method =
                    activityThreadClass.getDeclaredMethod(
                            "performStopActivity", IBinder.class, boolean.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Null outside API 26 and 27, where recreateActivity never calls it.
     */
    public static Method findRequestRelaunchMethod(Class<?> activityThreadClass) {
        if (!isAffectedSdk() || activityThreadClass == null) {
            return null;
        }
        try {
            Method method =
                    activityThreadClass.getDeclaredMethod(
                            "requestRelaunchActivity",
                            IBinder.class,
                            List.class,
                            List.class,
                            int.class,
                            boolean.class,
                            Configuration.class,
                            Configuration.class,
                            boolean.class,
                            boolean.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Follows one Activity instance through application-wide lifecycle callbacks and, after it is
     * destroyed, schedules a stop for the paused activity holding the saved token.
     */
    public static final class ActivityLifecycleWatcher
            implements Application.ActivityLifecycleCallbacks {

        /**
         * Written on the main thread by recreateActivity's posted task; cleared once a stop is
         * scheduled.
         */
        public Object token;

        public boolean started = false;
        public boolean destroyed = false;
        /**
         * Keeps the stop to at most one per watcher.
         */
        public boolean relaunched = false;

        public Activity activity;


        public ActivityLifecycleWatcher(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityPaused(Activity activity) {
            // Example: the old instance is destroyed, setting destroyed; the new instance pauses
            // holding the same token, so a stop is posted, relaunched becomes true and later
            // pauses are ignored. A started original blocks this entirely.
            if (destroyed && !relaunched && !started && scheduleStopActivity(token, activity)) {
                relaunched = true;
                // The token is no longer needed.
                token = null;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Identity comparison, so starting any other activity, including a new instance,
            // leaves started false.
            if (this.activity == activity) {
                started = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (this.activity == activity) {
                this.activity = null;
                destroyed = true;
            }
        }
    }
}
