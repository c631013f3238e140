/*
 * Writes one debug line per activity lifecycle event, made of the activity's simple class name and
 * the event word, under the tag "sb_ActivityLifecycle".
 */
package com.galbemex.seekbird.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galbemex.common.util.LogUtils;

/**
 * Logs every activity's lifecycle, for tracing the screens a user went through.
 */
public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * 20 characters, so makeLogTag does not shorten it.
     */
    private static final String TAG = LogUtils.makeLogTag("ActivityLifecycle");

    private void log(Activity activity, String event) {
        // For an activity of class Foo being paused, the line reads "Foo paused".
        LogUtils.LOGD(TAG, activity.getClass().getSimpleName() + " " + event);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        log(activity, "stopped");
    }

    /**
     * Saving instance state is not logged.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        log(activity, "destroyed");
    }
}
