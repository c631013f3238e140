/*
 * Shows a tips dialog about the missing camera Wi-Fi. Cancel only closes it; confirm closes it and
 * opens the system Wi-Fi settings.
 */
package com.galbemex.seekbird.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galbemex.seekbird.R;

/**
 * Tells the user to join the camera's Wi-Fi and leads to the Wi-Fi settings.
 */
public class ConnectTipsDialog extends TipsDialog {

    public ConnectTipsDialog(FragmentActivity context) {
        super(context);
    }

    @Override
    protected void initView(Dialog dialog, View view) {
        // The base setup runs first, so the text and click handlers set below are applied after
        // it.
        super.initView(dialog, view);
        setContentTips(getContext().getString(R.string.wifi_none_tips));
        setSureText(getContext().getString(R.string.go_settings));
        cancelTv.setOnClickListener(v -> dismiss());
        sureTv.setOnClickListener(v -> {
            // The dialog is closed before the settings screen starts, so it is not left open
            // behind it.
            dismiss();
            getAct().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });
    }
}
