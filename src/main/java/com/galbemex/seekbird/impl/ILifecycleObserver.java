/*
 * Lets implementers write only onLifecycleChanged; the default onStateChanged forwards each event
 * to it.
 */
package com.galbemex.seekbird.impl;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Lifecycle observer that gets every event of its owner through onLifecycleChanged.
 */
public interface ILifecycleObserver extends LifecycleEventObserver {
    void onLifecycleChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event);

    /**
     * The lifecycle library calls this for every event of each owner that the observer is added
     * to.
     */
    @Override
    default void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        onLifecycleChanged(source, event);
    }
}
