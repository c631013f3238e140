/*
 * Lists video files from the video folder in a three-column grid, newest first. It follows the
 * same sticky EventBus edit flow as the picture list, but reloads on code 5 and publishes its
 * selection through AlbumShowActivity.selectVideos. initData must create the adapter before
 * lazyLoad fills it. Each selection change posts a sticky code 6 event, and a tap opens
 * PreviewPvActivity with the list, position, folder and a true flag.
 */
package com.galbemex.seekbird.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseEventBean;
import com.galbemex.seekbird.base.BaseLazyLoadFragment;
import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.ui.activity.AlbumShowActivity;
import com.galbemex.seekbird.ui.activity.PreviewPvActivity;
import com.galbemex.seekbird.ui.adapter.PictureShowAdapter;
import com.galbemex.seekbird.ui.bean.FileInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoShowFragment extends BaseLazyLoadFragment {

    private RecyclerView video_rv;
    private PictureShowAdapter mAdapter;
    private List<FileInfoBean> dataList;
    /**
     * Set by lazyLoad from the video folder helper; empty before.
     */
    private String folderPath = "";
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_show;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        video_rv = mRootView.findViewById(R.id.video_rv);
    }

    @Override
    protected void initData() {
        initAdapter();
    }

    @Override
    protected void lazyLoad() {
        folderPath = FileInfoHelper.getVideoFileDir2(getContext());
        getFileInfo();
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void receiveStickyEvent(BaseEventBean baseEventBean) {
        super.receiveStickyEvent(baseEventBean);
        // Ignores events until initAdapter has created the adapter.
        if (mAdapter == null){
            return;
        }
        int code = baseEventBean.getCode();
        switch (code){
            case 1:
                mAdapter.setEditStatus(true);
                break;
            // Exits edit mode: the selection is cleared and all cells are redrawn.
            case 2:
                mAdapter.setEditStatus(false);
                mAdapter.checksItem.clear();
                mAdapter.notifyDataSetChanged();
                break;
            case 3:
                // Every loaded item goes into a fresh set that selectVideos then shares by
                // reference, so clearing checksItem later also clears it.
                mAdapter.checksItem = new HashSet<>(mAdapter.getData());
                mAdapter.notifyDataSetChanged();
                AlbumShowActivity.selectVideos = mAdapter.checksItem;
                EventBus.getDefault().postSticky(new BaseEventBean(6));
                break;
            case 5:
                // Code 5, not 4 as for pictures, triggers the reload here, with the selection
                // emptied first.
                mAdapter.checksItem.clear();
                getFileInfo();
                break;
        }
    }

    private void initAdapter() {
        GridLayoutManager layoutManager = new GridLayoutManager(getAct(), 3, GridLayoutManager.VERTICAL, false);
        video_rv.setLayoutManager(layoutManager);
        mAdapter = new PictureShowAdapter(getAct());
        video_rv.setAdapter(mAdapter);
        mAdapter.setAdapterCallback(new PictureShowAdapter.AdapterCallback() {
            @Override
            public void onClick(FileInfoBean picturesInfo, int position) {
                // Copied into an ArrayList for the preview; order matches the adapter, so position
                // still names the tapped file.
                ArrayList<FileInfoBean> list = new ArrayList<>(dataList);
                // true here where the picture list passes false.
                PreviewPvActivity.openActivity(getAct(),list,position,folderPath,true);
            }

            @Override
            public void onSelect(FileInfoBean picturesInfo, int position) {
                // Called on each selection change; shares the adapter's set with selectVideos and
                // posts code 6.
                AlbumShowActivity.selectVideos = mAdapter.checksItem;
                EventBus.getDefault().postSticky(new BaseEventBean(6));
            }
        });
    }

    private void getFileInfo(){
        // Shown and dismissed inside this call, since loading and sorting run synchronously in
        // between.
        showLoadingDialog("获取中...", false);
        dataList = FileInfoHelper.getFileInfo(folderPath);
        //按文件时间排列
        Collections.sort(dataList, new Comparator<FileInfoBean>() {
            @Override
            public int compare(FileInfoBean fileInfoBean, FileInfoBean t1) {
                // Newest first: times 50, 10, 70 sort to 70, 50, 10; ties keep their loaded order
                // since Collections.sort is stable.
                if (fileInfoBean.getFileMillTime() < t1.getFileMillTime()) {
                    return 1;
                } else if (fileInfoBean.getFileMillTime() > t1.getFileMillTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        if (dataList.size() == 0) {
            mAdapter.setList(new ArrayList<>());
            // Not attached to the parent; the parent only supplies layout params.
            View emptyView = LayoutInflater.from(getAct()).inflate(R.layout.view_empty, (ViewGroup)
                    video_rv.getParent(), false);
            mAdapter.setEmptyView(emptyView);
        } else {
            mAdapter.setList(dataList);
        }
        dismissLoadingDialog();
    }
}
