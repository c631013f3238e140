/*
 * Stand-in for the XXPermissions library (not served by the registry): runs before the system
 * permission request, e.g. to show why the permissions are needed.
 */
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {
    /**
     * Call request.run() to go on to the system request; not calling it drops the request.
     */
    void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request);
}
