/*
 * Stand-in for the XXPermissions library (not served by the registry). It checks the permissions
 * through the platform and asks for the missing ones through the activity's own result registry
 * (the system permission dialog), after the interceptor, if any, lets the request go on.
 */
package com.hjq.permissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks the asked permissions, calls onGranted at once when none is missing, and otherwise, once
 * the interceptor (if set) runs the Runnable, requests all of them through a result-registry entry
 * that unregisters itself on the answer.
 */
public final class XXPermissions {
    private final ComponentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private IPermissionInterceptor mInterceptor;

    private XXPermissions(ComponentActivity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        Runnable request = () -> launch(callback);
        if (mInterceptor != null) {
            mInterceptor.launchPermissionRequest(mActivity, missing, request);
        } else {
            request.run();
        }
    }

    private void launch(OnPermissionCallback callback) {
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = mActivity.getActivityResultRegistry().register("XXPermissions#" + System.nanoTime(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String permission : mPermissions) {
                        if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                                || Boolean.TRUE.equals(result.get(permission))) {
                            granted.add(permission);
                        } else {
                            denied.add(permission);
                        }
                    }
                    if (!granted.isEmpty()) {
                        callback.onGranted(granted, denied.isEmpty());
                    }
                    if (!denied.isEmpty()) {
                        // This stub always passes false for never, unlike XXPermissions, which
                        // reports true for permissions denied for good.
                        callback.onDenied(denied, false);
                    }
                });
        launcher[0].launch(mPermissions.toArray(new String[0]));
    }
}
