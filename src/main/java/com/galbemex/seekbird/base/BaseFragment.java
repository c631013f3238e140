/*
 * Template base for the app's fragments, following the activity base. The view is inflated in
 * onCreateView, and once the host activity exists, EventBus registration (when opted in), init and
 * initData run in that order. Lifecycle and visibility callbacks are passed on to a
 * BarImmersionProxy built with this fragment, and the fragment supplies the IBarImmersion hooks
 * immersionBarEnabled and initImmersionBar. Events and a reusable loading dialog work as in the
 * activity base, with EventBus teardown in onDestroy.
 */
package com.galbemex.seekbird.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galbemex.seekbird.impl.immersion.BarImmersionProxy;
import com.galbemex.seekbird.impl.immersion.IBarImmersion;
import com.galbemex.seekbird.ui.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements IBarImmersion {
    protected String LOG_TAG = getClass().getSimpleName();
    protected View mRootView;
    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化
     * @param savedInstanceState
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 是否绑定父布局
     * 默认绑定
     * @return
     */
    public boolean isBindParentLayout() {
        // With true, the layout is inflated against its container to get layout parameters but is
        // not attached. With false, it is inflated with no parent, so root layout attributes that
        // depend on a parent are dropped.
        return true;
    }


    private FragmentActivity mActivity;
    private LoadingDialog mLoadingDialog;
    /**
     * 沉浸式
     */
    private BarImmersionProxy mBarImmersionProxy = new BarImmersionProxy(this);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached so that getAct and the loading dialog have the host. It stays null until attach.
        mActivity = getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called after super, so getUserVisibleHint already returns the new value.
        mBarImmersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBarImmersionProxy.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so init and initData can rely on mRootView and on the host
        // activity.
        initCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBarImmersionProxy.onDestroy();
        // Unregistering happens in onDestroy rather than onDestroyView, so a registered fragment
        // keeps receiving events while its view is gone.
        if(isRegisterEventBus() && EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mBarImmersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBarImmersionProxy.onConfigurationChanged(newConfig);
    }

    public FragmentActivity getAct() {
        return mActivity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initCreateView(inflater,container,savedInstanceState);
        // mRootView is replaced on every view creation, so it refers to the current view.
        return mRootView;
    }

    private void initCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(isBindParentLayout()){
            mRootView = inflater.inflate(getLayoutId(),container,false);
        }else{
            mRootView = inflater.inflate(getLayoutId(),null);
        }
    }

    private void initCreate(@Nullable Bundle savedInstanceState) {
        //注册eventbus
        if(isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        init(savedInstanceState);
        initData();
    }


    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    @Override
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
            // Removed after handling, so the event is not delivered again on later registrations.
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
            // Call only after onAttach. Before that, the cached host is still null.
            mLoadingDialog = new LoadingDialog(mActivity);
        }
        mLoadingDialog.setMsg(loadMsg);
        mLoadingDialog.setCancelDialog(cancelable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            // Dismisses only while a host exists and is not finishing. Otherwise the dialog is
            // left as it is.
            if (mLoadingDialog.isShowing() && getAct() != null && !getAct().isFinishing()) {
                mLoadingDialog.dismiss();
            }
        }
    }
}
