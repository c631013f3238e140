/*
 * Gates app entry on a stored privacy-policy consent, then shows a short countdown before opening
 * MainActivity. Without the "PrivacyPolicy" preference, onResume launches PrivacyDlgActivity for a
 * result. Agreement is saved and starts the splash; any other result finishes the activity. With
 * consent already stored, onResume posts startSplash after 100 ms. startSplash hides the countdown
 * and skip views and runs a timer; its end, or a tap on skip, calls intentToMain.
 */
package com.galbemex.seekbird.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.common.util.LogUtils;
import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.SpInfoHelper;
import com.galbemex.seekbird.utils.RxCountTimerUtil;
import com.galbemex.seekbird.utils.SPUtils;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements View.OnClickListener{
    private SPUtils mSpUtils;
    /**
     * Set before the dialog is launched, so later onResume calls neither relaunch it nor start a
     * second splash.
     */
    private boolean mPrivacyDlgShown;
    private boolean mUserRejectPrivacy;
    private boolean mPrivacyAgree;

    private TextView countTimerTv;
    private TextView skipTv;
    private ImageView splashIv;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        countTimerTv = findViewById(R.id.countTimer_tv);
        skipTv = findViewById(R.id.skip_tv);
        splashIv = findViewById(R.id.splash_iv);

        skipTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mSpUtils = SPUtils.getInstance(getApplicationContext());
        mPrivacyDlgShown = false;
        mUserRejectPrivacy = false;
        // Defaults to false when the key has never been written, so a first launch goes to the
        // dialog branch of onResume.
        mPrivacyAgree = mSpUtils.getBoolean("PrivacyPolicy",false);
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct())
                .init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There are three cases. With no consent and no dialog yet, the dialog is launched. With
        // consent, the splash starts only if the dialog was never shown, because after agreeing
        // onActivityResult has already called startSplash (it runs before onResume on return).
        // With no consent after the dialog, the activity finishes.
        if (!mPrivacyAgree && !mPrivacyDlgShown) {
            mPrivacyDlgShown = true;
            Intent intent = new Intent(this, PrivacyDlgActivity.class);
            startActivityForResult(intent,1000);
        } else if (mPrivacyAgree) {
            if (!mPrivacyDlgShown) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> startSplash(),100);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGD(TAG,"onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // 1000: privacy dialog request; 1001: user agreed to the privacy policy
        if (requestCode == 1000) {
            // Only agreement is persisted; a refusal or a cancel closes the app.
            if (resultCode != PrivacyDlgActivity.RESULT_AGREE) {
                mUserRejectPrivacy = true;
                finish();
            } else {
                mPrivacyAgree = true;
                // Once stored, the next launch takes the consent branch of onResume and skips the
                // dialog.
                mSpUtils.put("PrivacyPolicy",true);
                startSplash();
            }
        }
    }

    private void startSplash() {
        SpInfoHelper.getFirstLoad();
        countTimerTv.setVisibility(View.INVISIBLE);
        skipTv.setVisibility(View.INVISIBLE);
        // The countdown is always 1000 ms here rather than 5000 ms.
        countTimer(false);
    }

    private void countTimer(boolean load) {
        RxCountTimerUtil.create(getAct())
                .start(load ? 5000L : 1000L, TimeUnit.MILLISECONDS, new RxCountTimerUtil.IRxCountTimer() {
                    @Override
                    public void onStart(long time) {
                        // Each positive tick is shown with an "s" suffix, e.g. 3 becomes "3s"; a
                        // value of 0 or less leaves the previous text.
                        if (time > 0)
                            countTimerTv.setText(time + "s");
                        // From the tick reporting 1, skip stops accepting clicks and only onEnd
                        // leads on to MainActivity.
                        if (time == 1){
                            skipTv.setEnabled(false);
                        }
                    }

                    @Override
                    public void onEnd() {
                        LogUtils.LOGD(TAG, "countTimer: onEnd.");
                        intentToMain();
                    }

                    @Override
                    public void onThrowable(Throwable throwable) {
                        LogUtils.LOGD(TAG, "countTimer: onThrowable msg-> " + throwable.getMessage());
                    }
                });
    }

    private void intentToMain() {
        startActivity(new Intent(getAct(), MainActivity.class));
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_tv:
                intentToMain();
                break;
            default: break;
        }
    }
}
