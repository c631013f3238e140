/*
 * Shows the privacy policy or the user agreement in a WebView, chosen by the intent extra type: 0
 * gives the policy, and any other value gives the agreement. init sets the title from the type.
 * initData then configures the WebView and loads the Chinese page when the system language is zh,
 * and the English page otherwise. The WebView is resumed, paused and destroyed along with the
 * activity.
 */
package com.galbemex.seekbird.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.TitlebarHelper;

import java.util.Locale;

/**
 * 隐私协议
 */
public class PrivacyActivity extends BaseActivity {
    private WebView mWebView;

    private final String PRIVACY_URL = "https://policy.example/policy/privacypolicy.php";//中文隐私政策网址
    private final String AGREEMENT_URL = "https://policy.example/policy/agreement.php";//中文用户协议网址
    private final String PRIVACY_URL_EN = "https://policy.example/policy/privacypolicy-en.php";//英文隐私政策网址
    private final String AGREEMENT_URL_EN = "https://policy.example/policy/agreement-en.php";//英文用户协议网址

    private int mType;//0:隐私权  1：用户协议

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra defaults to 0, which shows the privacy policy.
        mType = getIntent().getIntExtra("type", 0);
        if (mType == 0) {
            TitlebarHelper.init(getAct(), getString(R.string.privacy_policy));
        } else {
            TitlebarHelper.init(getAct(), getString(R.string.user_agreement));
        }
    }

    @Override
    protected void initData() {
        initWebView();

        //获取系统语言
        String language = Locale.getDefault().getLanguage();
        // Only the language code is compared, so every Chinese locale variant gets the Chinese
        // page; for example, a zh_TW locale still yields zh.
        if ("zh".equals(language)) {//中文版
            loadUrl(mType == 0 ? PRIVACY_URL : AGREEMENT_URL);
        } else {
            loadUrl(mType == 0 ? PRIVACY_URL_EN : AGREEMENT_URL_EN);
        }
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct()).initColorTitle(R.color.c_FFFFFF);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mWebView is assigned only in initData, so these lifecycle calls check it for null first.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    private void loadUrl(String url) {
        if (url == null) {
            return;
        }
        // On the first load getUrl gives nothing matching, so loadUrl runs. Asking again for the
        // address already shown reloads the page instead.
        if (TextUtils.equals(url, mWebView.getUrl())) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(url);
        }
    }

    private void initWebView() {
        mWebView = findViewById(R.id.privacy_webview);
        // Cache and history are cleared before the settings are applied, so each opening starts
        // without pages from earlier visits.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        WebSettings settings = mWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用屏幕支持缩放
        settings.setSupportZoom(true);
        settings.setNeedInitialFocus(true);
        // Cached copies are used when present, with a fallback to the network. Right after the
        // clearCache above, the first load therefore comes from the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置编码格式
        settings.setDefaultTextEncodingName("GBK");
        //媒体可自动开始播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        //设置允许访问文件数据
        settings.setAllowFileAccess(true);

        //设置应用缓存
        settings.setAppCacheEnabled(true);
        // getDir creates or returns a private directory in the app's data folder, and the app
        // cache is kept there.
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(cacheDirPath);
        //滚动条覆盖在内容之上
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }
}
