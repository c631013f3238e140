/*
 * An album screen that switches between a picture fragment and a video fragment in one container
 * and offers a select-and-delete mode. It talks to the fragments through sticky EventBus events
 * that carry integer codes. It posts codes on entering or leaving select mode, on select all, and
 * after a delete, and it reacts to code 6 by recounting the selection. The chosen items live in
 * the public static sets selectPictures and selectVideos; this class reads them to update the
 * title and delete button and hands them to FileInfoHelper to delete. currentPosition decides
 * which set and which event code apply.
 */
package com.galbemex.seekbird.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.base.BaseEventBean;
import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.ToastHelper;
import com.galbemex.seekbird.ui.bean.FileInfoBean;
import com.galbemex.seekbird.ui.fragment.PictureShowFragment;
import com.galbemex.seekbird.ui.fragment.VideoShowFragment;
import com.galbemex.seekbird.widget.CustomRadioGroup;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AlbumShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only in setFragment, and it chooses which set selectStatus counts and deleteFile
     * deletes.
     */
    private int currentPosition = 1;    //当前显示页 1 图片   2 视频
    /**
     * True while in select mode. editStatus flips it, and the back key uses it to leave select
     * mode instead of closing the screen.
     */
    private boolean editFlag = false;   //编辑状态
    /**
     * These sets are static, so they outlive a single fragment; this class only reads them and
     * nulls them in onDestroy.
     */
    public static Set<FileInfoBean> selectPictures; //选择的图片
    public static Set<FileInfoBean> selectVideos;   //选择的视频

    private ImageView back_iv;
    private TextView selectAll_tv;
    private TextView title_tv;
    private TextView select_tv;
    private LinearLayout operation1_ll;
    private LinearLayout operation2_ll;
    private CustomRadioGroup pv_rg;
    private RadioButton picture_rb;
    private RadioButton video_rb;
    private CheckBox delete_cb;

    private PictureShowFragment psFragment;
    private VideoShowFragment vsFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_show;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        back_iv = findViewById(R.id.back_iv);
        selectAll_tv = findViewById(R.id.selectAll_tv);
        title_tv = findViewById(R.id.title_tv);
        select_tv = findViewById(R.id.select_tv);
        operation1_ll = findViewById(R.id.operation1_ll);
        operation2_ll = findViewById(R.id.operation2_ll);
        pv_rg = findViewById(R.id.pv_rg);
        picture_rb = findViewById(R.id.picture_rb);
        video_rb = findViewById(R.id.video_rb);
        delete_cb = findViewById(R.id.delete_cb);

        back_iv.setOnClickListener(this);
        selectAll_tv.setOnClickListener(this);
        select_tv.setOnClickListener(this);
        picture_rb.setOnClickListener(this);
        video_rb.setOnClickListener(this);
        delete_cb.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setFragment(1);
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct())
                .initColorTitle(R.color.c_FFFFFF);
    }

    /**
     * Hides both fragments, then shows or creates the one for index. If a fragment object exists
     * but is no longer added, it is removed and replaced by a new one rather than shown.
     */
    private void setFragment(int index) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            hideFragment(fragmentTransaction);
            switch (index) {
                case 1:
                    if (psFragment == null) {
                        psFragment = new PictureShowFragment();
                        // The first visit to a page adds its fragment, and later visits only show
                        // it, so it keeps its state while hidden.
                        fragmentTransaction.add(R.id.frameLayout_fl, psFragment);
                    } else if (psFragment.isAdded()) {
                        fragmentTransaction.show(psFragment);
                    } else {
                        fragmentTransaction.remove(psFragment);
                        psFragment = new PictureShowFragment();
                        fragmentTransaction.add(R.id.frameLayout_fl, psFragment);
                    }
                    // Checking the radio button keeps the tab in line with the page, including the
                    // initial setFragment(1) from initData.
                    pv_rg.check(R.id.picture_rb);
                    break;
                case 2:
                    if (vsFragment == null) {
                        vsFragment = new VideoShowFragment();
                        fragmentTransaction.add(R.id.frameLayout_fl, vsFragment);
                    } else if (vsFragment.isAdded()) {
                        fragmentTransaction.show(vsFragment);
                    } else {
                        fragmentTransaction.remove(vsFragment);
                        vsFragment = new VideoShowFragment();
                        fragmentTransaction.add(R.id.frameLayout_fl, vsFragment);
                    }
                    pv_rg.check(R.id.video_rb);
                    break;
            }
            // commitAllowingStateLoss lets the switch go through even after the state has been
            // saved, at the cost of losing it if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even if the transaction threw, so it follows the request rather than what is on
        // screen.
        currentPosition = index;
    }

    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (psFragment != null) {
            fragmentTransaction.hide(psFragment);
        }
        if (vsFragment != null) {
            fragmentTransaction.hide(vsFragment);
        }
    }

    /**
     * 更改编辑状态
     */
    private void editStatus(boolean isDelete) {
        // Toggles select mode. Leaving it restores the normal bar and posts code 2. Entering it
        // shows the select-all bar and posts code 1, unless isDelete is true, which only affects
        // this entering branch.
        if (editFlag) {
            select_tv.setText(R.string.select);
            title_tv.setText(R.string.photo_album);
            back_iv.setVisibility(View.VISIBLE);
            selectAll_tv.setVisibility(View.GONE);
            operation1_ll.setVisibility(View.VISIBLE);
            operation2_ll.setVisibility(View.GONE);
            editFlag = false;
            EventBus.getDefault().postSticky(new BaseEventBean<>(2));
        } else {
            select_tv.setText(R.string.cancel);
            title_tv.setText(R.string.select_item);
            back_iv.setVisibility(View.GONE);
            selectAll_tv.setVisibility(View.VISIBLE);
            operation1_ll.setVisibility(View.GONE);
            operation2_ll.setVisibility(View.VISIBLE);
            editFlag = true;
            if (!isDelete) {
                EventBus.getDefault().postSticky(new BaseEventBean<>(1));
            }
        }
        // In both branches the delete button ends unchecked and disabled, and selectStatus enables
        // it once something is selected.
        delete_cb.setChecked(false);
        delete_cb.setEnabled(false);
    }

    /**
     * 选择状态改变
     */
    private void selectStatus() {
        // Runs on event code 6. With a non-empty set for the current page, the delete button is
        // enabled and the title shows the count: three pictures gives the already_select text
        // followed by 3. An empty or null set disables the button.
        if (currentPosition == 1) {
            if (selectPictures != null && selectPictures.size() > 0) {
                delete_cb.setChecked(true);
                delete_cb.setEnabled(true);
                title_tv.setText(getString(R.string.already_select) + selectPictures.size());
            } else {
                delete_cb.setChecked(false);
                delete_cb.setEnabled(false);
                title_tv.setText(R.string.select_item);
            }
        } else if (currentPosition == 2) {
            if (selectVideos != null && selectVideos.size() > 0) {
                delete_cb.setChecked(true);
                delete_cb.setEnabled(true);
                title_tv.setText(getString(R.string.already_select) + selectVideos.size());
            } else {
                delete_cb.setChecked(false);
                delete_cb.setEnabled(false);
                title_tv.setText(R.string.select_item);
            }
        }
    }

    /**
     * 删除文件
     */
    private void deleteFile() {
        if (currentPosition == 1) {
            // On success or failure, the callback leaves select mode and posts code 4 (code 5 for
            // videos). A failure toast appears only when errorType is 0.
            FileInfoHelper.deleteFile(selectPictures, new FileInfoHelper.IFileOperation() {
                @Override
                public void onResult(boolean isSuccess, int errorType, int errorCode) {
                    if (isSuccess) {
                        ToastHelper.show(getString(R.string.delete_success));
                    } else if (errorType == 0) {
                        ToastHelper.show(getString(R.string.delete_failed));
                    }
                    editStatus(true);
                    EventBus.getDefault().postSticky(new BaseEventBean<>(4));
                }
            });
        } else if (currentPosition == 2) {
            FileInfoHelper.deleteFile(selectVideos, new FileInfoHelper.IFileOperation() {
                @Override
                public void onResult(boolean isSuccess, int errorType, int errorCode) {
                    if (isSuccess) {
                        ToastHelper.show(getString(R.string.delete_success));
                    } else if (errorType == 0) {
                        ToastHelper.show(getString(R.string.delete_failed));
                    }
                    editStatus(true);
                    EventBus.getDefault().postSticky(new BaseEventBean<>(5));
                }
            });
        }
    }

    @Override
    public void receiveStickyEvent(BaseEventBean eventBean) {
        super.receiveStickyEvent(eventBean);
        // Only code 6 is handled here; any other code goes only to the base class.
        switch (eventBean.getCode()) {
            case 6:
                selectStatus();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back while selecting leaves select mode and returns false; otherwise the
                // activity finishes and the key is consumed.
                if (editFlag) {
                    editStatus(false);
                    return false;
                } else {
                    finish();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sets are static, so clearing them here keeps this screen's selection from being seen
        // by the next instance.
        selectPictures = null;
        selectVideos = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.selectAll_tv:
                // This class only posts code 3; the select-all work is left to whoever receives
                // it.
                EventBus.getDefault().postSticky(new BaseEventBean<>(3));
                break;
            case R.id.select_tv:
                editStatus(false);
                break;
            case R.id.picture_rb:
                setFragment(1);
                break;
            case R.id.video_rb:
                setFragment(2);
                break;
            case R.id.delete_cb:
                // The delete control is enabled only while something is selected (see
                // selectStatus), so a click here starts the deletion for the current page.
                deleteFile();
                break;
        }
    }
}
