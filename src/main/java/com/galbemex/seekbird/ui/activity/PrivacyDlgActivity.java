/*
 * A consent screen with four tappable views. The privacy and agreement links open PrivacyActivity
 * and leave this screen open below it. Agree and disagree each set their own result code and close
 * the screen, and the caller reads the code in onActivityResult.
 */
package com.galbemex.seekbird.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;

/**
 * First-run privacy consent: result 1001 when the user agrees, 1002 when the user refuses.
 */
public class PrivacyDlgActivity extends BaseActivity implements View.OnClickListener {
    public static final int RESULT_AGREE = 1001;
    public static final int RESULT_REJECT = 1002;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_dlg;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A tap outside the window does not close the screen.
        setFinishOnTouchOutside(false);
        findViewById(R.id.privacy_tv).setOnClickListener(this);
        findViewById(R.id.agreement_tv).setOnClickListener(this);
        findViewById(R.id.agree_tv).setOnClickListener(this);
        findViewById(R.id.disagree_tv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean immersionBarEnabled() {
        // false turns this screen's status bar setup off.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_tv:
            case R.id.agreement_tv:
                Intent intent = new Intent(this, PrivacyActivity.class);
                // The "type" extra is 0 for the privacy text and 1 for the agreement.
                intent.putExtra("type", v.getId() == R.id.privacy_tv ? 0 : 1);
                startActivity(intent);
                break;
            case R.id.agree_tv:
                // 1001 is not RESULT_OK, so callers must compare with these constants. Leaving by
                // Back sets no result and returns RESULT_CANCELED.
                setResult(RESULT_AGREE);
                finish();
                break;
            case R.id.disagree_tv:
                setResult(RESULT_REJECT);
                finish();
                break;
        }
    }
}
