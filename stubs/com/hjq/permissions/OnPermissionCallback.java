/*
 * Stand-in for the XXPermissions library (not served by the registry): the result callback of a
 * permission request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * The permissions that were granted; all is true when every asked permission was.
     */
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
