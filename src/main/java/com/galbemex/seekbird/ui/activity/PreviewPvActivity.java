/*
 * Full-screen pager that previews a list of photos or videos and deletes the file on the shown
 * page. openActivity puts the list into the SaveDataHelper slot under the key fileList and passes
 * the start index, folder path and media kind as intent extras. initData reads the slot back and
 * builds the adapter. The current index follows page changes and selects the file that the delete
 * button removes. A successful delete posts a sticky event with one code for videos and another
 * for images. onDestroy clears the slot only when the activity is really finishing.
 */
package com.galbemex.seekbird.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.base.BaseEventBean;
import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.SaveDataHelper;
import com.galbemex.seekbird.helper.TitlebarHelper;
import com.galbemex.seekbird.helper.ToastHelper;
import com.galbemex.seekbird.ui.adapter.PreviewPvAdapter;
import com.galbemex.seekbird.ui.bean.FileInfoBean;
import com.galbemex.seekbird.utils.IntentPageUtil;
import com.galbemex.seekbird.widget.PreviewViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 预览图片或视频
 */
public class PreviewPvActivity extends BaseActivity implements View.OnClickListener {
    private PreviewViewPager previewPv_vp;
    private PreviewPvAdapter mAdapter;
    private ArrayList<FileInfoBean> fileList;
    private LinearLayout delete_ll;

    /**
     * Overwritten from the extras in initData and by later page changes. It keeps the value 1 only
     * when no list was stored.
     */
    private int current = 1;
    private boolean isVideo = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_pv;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitlebarHelper.init(getAct(), "");
        previewPv_vp = findViewById(R.id.previewPv_vp);
        delete_ll = findViewById(R.id.delete_ll);
        delete_ll.setOnClickListener(this);
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct()).initColorTitle(R.color.c_FFFFFF);
    }

    @Override
    protected void initData() {
        // The list comes from the shared SaveDataHelper slot, not from the intent extras. The cast
        // is unchecked.
        fileList = (ArrayList<FileInfoBean>) SaveDataHelper.getInstance().getData("fileList");
        // With no stored list the pager gets no adapter, so the screen stays empty and deleteFile
        // does nothing, because the list size is 0.
        if (fileList == null) {
            fileList = new ArrayList<>();
        } else {
            current = getIntent().getIntExtra("current", 0);
            isVideo = getIntent().getBooleanExtra("isVideo", false);

            mAdapter = new PreviewPvAdapter(getAct(), fileList, isVideo);
            previewPv_vp.setAdapter(mAdapter);
            previewPv_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    current = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Jumps to the tapped item; for example, current = 3 shows the fourth file.
            previewPv_vp.setCurrentItem(current);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared slot once the preview closes, so the next preview cannot pick up a
        // stale list; an instance recreated on rotation still reads it.
        if (isFinishing()) {
            SaveDataHelper.getInstance().clearData("fileList");
        }
        fileList = null;
    }

    public static void openActivity(Activity activity, ArrayList<FileInfoBean> fileList, int current, String folderPath, boolean isVideo) {
        // The list goes into the shared slot rather than the bundle. folderPath is passed along
        // but is not read in this class.
        SaveDataHelper.getInstance().saveData("fileList", fileList);

        Bundle bundle = new Bundle();
        bundle.putInt("current", current);
        bundle.putString("folderPath", folderPath);
        bundle.putBoolean("isVideo", isVideo);

        new IntentPageUtil.Builder(activity).setTagActivity(PreviewPvActivity.class).setBundleData(bundle)
                .isReuseInstance(false).create();
    }

    private void deleteFile() {
        if (fileList != null && fileList.size() > 0) {
            // Deletes the file at the current index. The list and pager change only when the
            // callback reports success.
            FileInfoHelper.deleteOneFile(fileList.get(current), new FileInfoHelper.IFileOperation() {
                @Override
                public void onResult(boolean success, int errorType, int errorCode) {
                    if (success) {
                        if (isVideo) {
                            EventBus.getDefault().postSticky(new BaseEventBean<>(5));
                        } else {
                            EventBus.getDefault().postSticky(new BaseEventBean<>(4));
                        }

                        fileList.remove(current);
                        mAdapter.notifyDataSetChanged();
                        // Setting the adapter again returns the pager to page 0, so current is
                        // reset to 0 to match it.
                        previewPv_vp.setAdapter(mAdapter);
                        current = 0;

                        ToastHelper.show("删除成功");
                        // With the last file gone there is nothing left to preview, so the screen
                        // closes.
                        if (fileList.size() == 0) {
                            finish();
                        }
                    } else {
                        ToastHelper.show("删除失败");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_ll:
                deleteFile();
                break;

            default:
                break;
        }
    }
}
