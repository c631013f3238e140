/*
 * Base dialog whose constructor inflates the subclass layout, applies width, height, gravity,
 * animation and cancel settings read from overridable hooks, and then hands the dialog and its
 * root view to initView. It observes the host activity's lifecycle so that a dialog still showing
 * when the host is destroyed gets dismissed. show is ignored once the host is finishing. Because
 * every hook runs from the constructor, overrides see subclass fields before their initialisers
 * have run.
 */
package com.galbemex.seekbird.base;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.impl.ILifecycleObserver;

/**
 * Dialog基类
 */
public abstract class BaseDialog extends Dialog implements ILifecycleObserver {
    protected View rootView = null;
    private FragmentActivity mActivity;

    public BaseDialog(FragmentActivity mActivity) {
        super(mActivity,R.style.loading_dialog_style);
        init(mActivity);
    }

    public BaseDialog(FragmentActivity mActivity, int themeResId) {
        super(mActivity, themeResId);
        init(mActivity);
    }

    private void init(FragmentActivity activity) {
        // With a null activity nothing is built: rootView stays null and initView is not called.
        if (activity == null) {
            return;
        }
        this.mActivity = activity;
        //为actvity做生命周期监听
        getAct().getLifecycle().addObserver(this);

        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // The content width comes from getWidth and the content height wraps. The window below is
        // sized separately.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, layoutParams
        );
        //设置用户是否可通过按返回键取消
        setCancelable(isCancelable());
        //设置点击窗外是否取消对话框
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());

        //获取窗口大小等属性
        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        // The window itself spans the full width, and only its height is taken from
        // getWindowHeight.
        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mParams.height = getWindowHeight();
        mWindow.setAttributes(mParams);
        //设置Window的外部位置
        mWindow.setGravity(setGravity());
        //将动画应用于Window
        mWindow.setWindowAnimations(setAnimationStyle());
        initView(this, rootView);
    }

    protected abstract void initView(Dialog dialog, View view);

    /**
     * 获取对话框的布局器
     *
     * @return 布局器id
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * 对话框相对于当前设备的宽度
     *
     * @return
     */
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 设置对话框的高度  为了适配异形屏问题
     */
    public int getWindowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }


    /**
     * 是否可以取消
     *
     * @return
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * 是否可以点击外部取消
     *
     * @return
     */
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * 设置对话框的弹出方式
     *
     * @return
     */
    public int setGravity() {
        return Gravity.CENTER;
    }


    /**
     * 设置对话框的动画
     *
     * @return
     */
    public int setAnimationStyle() {
        return 0;
    }


    public FragmentActivity getAct() {
        return mActivity;
    }

    public BaseDialog setOnClickListener(int[] ids, View.OnClickListener listener) {
        if (listener != null && ids != null && ids.length != 0) {
            int len = ids.length;
            for (int i = 0; i < len; i++) {
                // Each id must exist in the dialog's content, since the result of findViewById is
                // used directly.
                findViewById(ids[i]).setOnClickListener(listener);
            }
        }
        return this;
    }

    @Override
    public void show() {
        // A null host, as when the dialog is built without an activity, still lets show go ahead.
        if (getAct() != null && getAct().isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void onLifecycleChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            //接收关联的宿主销毁事件 且当前dlg在显示就关掉,避免造成泄露
            if (isShowing()) {
                dismiss();
                // Observer removal happens here, after a dialog that was still showing has been
                // dismissed.
                lifecycleOwner.getLifecycle().removeObserver(this);
            }
        }
    }
}
