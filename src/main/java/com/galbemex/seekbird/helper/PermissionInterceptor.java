package com.galbemex.seekbird.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.galbemex.seekbird.R;
import com.hjq.permissions.IPermissionInterceptor;

import java.util.List;

/**
 * Shows why the permissions are needed before the system asks for them; the request goes on only
 * when the user confirms.
 */
public class PermissionInterceptor implements IPermissionInterceptor {
    private final String mRationale;

    public PermissionInterceptor(String rationale) {
        mRationale = rationale;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request) {
        new AlertDialog.Builder(activity)
                .setMessage(mRationale)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> request.run())
                .show();
    }
}
