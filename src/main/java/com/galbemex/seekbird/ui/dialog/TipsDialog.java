/*
 * Shows a dialog styled with dialog_style_bg from the dialog_tips layout, with a content text and
 * cancel and confirm labels; initView binds the three public text views and each setter writes
 * text into one of them.
 */
package com.galbemex.seekbird.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseDialog;

public class TipsDialog extends BaseDialog {

    /**
     * All three are null until initView runs, so the setters need it to have run first.
     */
    public TextView contentTv, cancelTv, sureTv;

    public TipsDialog(FragmentActivity context) {
        super(context, R.style.dialog_style_bg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initView(Dialog dialog, View view) {
        contentTv = findViewById(R.id.dialog_content_tv);
        cancelTv = findViewById(R.id.dialog_cancel_tv);
        sureTv = findViewById(R.id.dialog_sure_tv);
    }

    public void setContentTips(String content) {
        contentTv.setText(content);
    }

    public void setCancelText(String cancelText) {
        cancelTv.setText(cancelText);
    }

    public void setSureText(String sureText){
        sureTv.setText(sureText);
    }


}
