/*
 * Counts down once per second on the main thread by feeding an Rx interval through a timer
 * callback. The countdown ends either by running out, which calls onEnd, or early and silently
 * once the activity is finishing.
 */
package com.galbemex.seekbird.utils;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Second-by-second countdown on the main thread; it stops by itself once its activity finishes.
 */
public class RxCountTimerUtil {

    public interface IRxCountTimer {
        /**
         * Each second, with the seconds left.
         */
        void onStart(long time);

        void onEnd();

        void onThrowable(Throwable throwable);
    }

    private final Activity mActivity;

    private RxCountTimerUtil(Activity activity) {
        mActivity = activity;
    }

    public static RxCountTimerUtil create(Activity activity) {
        return new RxCountTimerUtil(activity);
    }

    public void start(long time, TimeUnit unit, IRxCountTimer timer) {
        // Conversion truncates, so 1500 milliseconds counts as 1 second.
        long seconds = unit.toSeconds(time);
        // The first tick comes with no delay. take(seconds + 1) for 3 seconds gives ticks 0 to 3,
        // so onStart receives 3, 2, 1, 0 before completion. takeWhile ends the stream without an
        // error once the activity is finishing. The subscription is not kept, so finishing is the
        // only way to end it early.
        Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(seconds + 1)
                .takeWhile(tick -> !mActivity.isFinishing())
                .subscribe(tick -> timer.onStart(seconds - tick), timer::onThrowable, () -> {
                    // takeWhile also completes the stream, so this check keeps onEnd from running
                    // for a finishing activity.
                    if (!mActivity.isFinishing()) {
                        timer.onEnd();
                    }
                });
    }
}
