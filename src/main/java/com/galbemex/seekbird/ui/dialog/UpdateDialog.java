/*
 * Shows an update dialog with a title, a version label, an info message and a download progress
 * bar with a percent text. initView binds the views. setProgressBarVisible shows either the
 * progress bar or the info text, never both. setProgressInfo moves the bar and its percent label
 * together.
 */
package com.galbemex.seekbird.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseDialog;

public class UpdateDialog extends BaseDialog {
    private TextView mTvDlgInfo, mTvVersion, mTvTitle, progress_tv;
    private ProgressBar mProgressBar;

    public UpdateDialog(FragmentActivity context) {
        super(context,R.style.dialog_style_bg);
    }

    @Override
    protected void initView(Dialog dialog, View view) {
        mTvVersion = findViewById(R.id.version_tv);
        progress_tv = findViewById(R.id.progress_tv);
        mProgressBar = findViewById(R.id.download_pb);
        mTvDlgInfo = findViewById(R.id.tv_dlg_info);
        mTvTitle = findViewById(R.id.tv_dlg_title);
    }

    /**
     * Touch-outside cancel stays off either way; only back-key cancel follows the flag.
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
     * @param version
     */
    public void setVersionInfo(String version) {
        // Wraps the version in full-width parentheses, e.g. "1.2" becomes "（1.2）".
        mTvVersion.setText("（" + version+"）");
    }

    /**
     * 设置进度条
     *
     * @param isVisible
     */
    public void setProgressBarVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden view gives up its space to the one shown.
        if (isVisible) {
            mProgressBar.setVisibility(View.VISIBLE);
            mTvDlgInfo.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTvDlgInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, 42 shows "42%" and sets the bar to 42; the bar clamps values outside its range,
     * but the label prints pro unchanged.
     */
    public void setProgressInfo(int pro) {
        progress_tv.setText(pro+"%");
        mProgressBar.setProgress(pro);
    }

    public void setDlgInfo(String dlgInfo) {
        mTvDlgInfo.setText(dlgInfo);
    }

    public void setDlgTitle(String dlgTitle){
        mTvTitle.setText(dlgTitle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update;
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
