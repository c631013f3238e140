/*
 * Template base for the app's activities. onCreate runs a pre-create hook, then hides the title
 * bar, sets the subclass layout, registers with the default EventBus when the subclass opts in,
 * and calls init, the optional status-bar setup and initData in that order. Incoming BaseEventBean
 * events go to overridable receivers, and a single lazily built loading dialog is shown and hidden
 * on demand. EventBus teardown runs once, either in onPause when the activity is finishing or in
 * onDestroy, guarded by a flag.
 */
package com.galbemex.seekbird.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.galbemex.seekbird.ui.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全局Activity父类
 */
public abstract class BaseActivity extends FragmentActivity{
    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化方法
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 初始化数据,Activity创建完毕时会回调此方法
     */
    protected abstract void initData();

    protected String TAG = getClass().getSimpleName();
    /**
     * 是否已执行销毁处理
     */
    private boolean isDestroyed = false;
    private FragmentActivity mActivity = this;
    private LoadingDialog mLoadingDialog;

    /**
     * 在activity 即将创建完毕前调用
     */
    public void initBeforeCreate(Bundle savedInstanceState) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so overrides can act before the framework restores state
        // from savedInstanceState.
        initBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        initCreate(savedInstanceState);
    }

    private void initCreate(Bundle savedInstanceState) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is set only after the no-title feature request, because the window rejects
        // feature requests once content exists.
        setContentView(getLayoutId());
        //是否注册事件分发
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // init runs after registration, so events posted during init can already reach this
        // activity.
        init(savedInstanceState);

        if(immersionBarEnabled()){
            initImmersionBar();
        }

        initData();
    }

    public FragmentActivity getAct() {
        return mActivity;
    }


    /**
     * 是否先设置沉浸式
     * @return
     */
    public boolean immersionBarEnabled(){
        return true;
    }



    /**
     * 初始化状态栏
     */
    public void initImmersionBar() {

    }

    public boolean isRegisterEventBus() {
        return false;
    }

    /**
     * 接收事件
     *
     * @param messageEvent //ThreadMode.MAIN可以刷新ui
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(BaseEventBean messageEvent) {
        if (messageEvent != null) {
            receiveEvent(messageEvent);
        }
    }

    /**
     * 接收事件
     *
     * @param messageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEventBus(BaseEventBean messageEvent) {
        if (messageEvent != null) {
            receiveStickyEvent(messageEvent);
            // The sticky event is removed after handling, so later registrations do not receive it
            // again.
            EventBus.getDefault().removeStickyEvent(messageEvent);
        }
    }

    /**
     * 接收消息
     *
     * @param messageEvent ThreadMode.BACKGROUND不可刷新UI
     */
    public void receiveEvent(BaseEventBean messageEvent) {

    }

    public void receiveStickyEvent(BaseEventBean messageEvent) {

    }




    /**
     * ----------------对话框----------------
     */

    public void showLoadingDialog(String loadMsg, boolean cancelable) {
        if (TextUtils.isEmpty(loadMsg)) {
            loadMsg = "加载中...";
        }
        if (mLoadingDialog == null) {
            // Built once and reused. Later calls only update its message and cancel flag, and show
            // it if it is hidden.
            mLoadingDialog = new LoadingDialog(getAct());
        }
        mLoadingDialog.setMsg(loadMsg);
        mLoadingDialog.setCancelDialog(cancelable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            // No dismiss is done while the activity is finishing.
            if (mLoadingDialog.isShowing() && !isFinishing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismissLoadingDialog();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, teardown moves up to onPause, so events stop arriving before onDestroy,
        // which can come later.
        if (isFinishing()) {
            destroyOnce();
        }
    }

    private void destroyOnce() {
        // onPause and onDestroy can both call this for the same finish. The flag turns the second
        // call into a no-op.
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;
        if (isRegisterEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyOnce();
    }

}
