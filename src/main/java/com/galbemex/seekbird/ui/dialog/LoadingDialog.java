/*
 * Shows a centered dialog with a tip message from the dialog_loading layout; initView binds the
 * text view and setMsg writes into it.
 */
package com.galbemex.seekbird.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    /**
     * Null until initView runs, so setMsg must not be called before the view is bound.
     */
    public TextView dialogTips_tv;

    public LoadingDialog(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initView(Dialog dialog, View view) {
        dialogTips_tv = findViewById(R.id.dialogTips_tv);
    }

    public void setMsg(String msg) {
        dialogTips_tv.setText(msg);
    }

    /**
     * Touch-outside cancel is false in both branches: true makes only the back key cancel, false
     * turns off both.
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

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public int setGravity() {
        return Gravity.CENTER;
    }
}
