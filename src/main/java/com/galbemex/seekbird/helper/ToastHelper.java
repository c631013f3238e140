/*
 * Shows a short toast built from the custom toast_layout view, centered unless a gravity and
 * offsets are given. Only the latest toast is kept, and each new call cancels the previous one
 * before showing its own.
 */
package com.galbemex.seekbird.helper;

import android.app.Application;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.utils.ApplicationUtil;

public class ToastHelper {

    /**
     * Holds the last toast shown, so the next call can cancel it rather than queue behind it.
     */
    private static Toast toastView;

    public static void show(String msg, int gravity, int offX, int offY) {
        Application app = ApplicationUtil.getApp();
        if (toastView != null) {
            toastView.cancel();
        }
        toastView = new Toast(app);
        View toast = LayoutInflater.from(app).inflate(R.layout.toast_layout, null);
        TextView toastTv = toast.findViewById(R.id.toast_tv);
        toastTv.setText(msg);
        toastView.setGravity(gravity, offX, offY);
        toastView.setDuration(Toast.LENGTH_SHORT);
        toastView.setView(toast);
        toastView.show();
    }

    public static void show(String msg) {
        show(msg, Gravity.CENTER, 0, 0);
    }
}
