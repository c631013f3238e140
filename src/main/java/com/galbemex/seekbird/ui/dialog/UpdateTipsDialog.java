/*
 * Shows an update prompt with a version name and its notes, an update button and a close icon.
 * initView binds the views and makes both clicks dismiss the dialog. The update click then calls
 * the DialogCallback set through setDialogCallback, when one is set.
 */
package com.galbemex.seekbird.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseDialog;

public class UpdateTipsDialog extends BaseDialog {
    private TextView versionName_tv, versionContent_tv, upd_tv;
    private ImageView close_iv;
    /**
     * Read at click time, so it may be set or replaced any time before the user taps update.
     */
    private DialogCallback callback;

    /**
     * Passing null means the update button only closes the dialog.
     */
    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Called only from the update button, after the dialog has been dismissed.
     */
    public interface DialogCallback {
        void onUpdClick();
    }

    public UpdateTipsDialog(FragmentActivity context) {
        super(context,R.style.dialog_style_bg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_tips;
    }

    @Override
    protected void initView(Dialog dialog, View view) {
        versionName_tv = findViewById(R.id.versionName_tv);
        versionContent_tv = findViewById(R.id.versionContent_tv);
        upd_tv = findViewById(R.id.upd_tv);
        close_iv = findViewById(R.id.close_iv);

        upd_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first, so the callback runs after the dialog is told to close.
                dismiss();
                if (callback != null) {
                    callback.onUpdClick();
                }
            }
        });

        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon never reaches the callback.
                dismiss();
            }
        });

    }

    /**
     * Both branches leave touch-outside cancel off; the flag controls back-key cancel only.
     */
    public void setCancelDialog(boolean enableCancel) {
        if (enableCancel) {
            setCancelable(enableCancel);
            setCanceledOnTouchOutside(!enableCancel);
        } else {
            setCancelable(enableCancel);
            setCanceledOnTouchOutside(enableCancel);
        }
    }

    /**
     * 设置版本信息
     *
     * @param versionName
     * @param versionContent
     */
    public void setVersionInfo(String versionName, String versionContent) {
        versionName_tv.setText(versionName);
        versionContent_tv.setText(versionContent);

    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }
}
