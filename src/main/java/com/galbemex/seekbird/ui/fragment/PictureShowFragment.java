/*
 * Lists picture files from one folder in a three-column grid, newest first, and joins a shared
 * edit and selection flow driven by sticky EventBus events. initData builds the adapter, and
 * lazyLoad resolves the folder and loads the list, which needs the adapter to exist. Event codes
 * switch edit mode, clear or select all, and reload. Each selection change is published by putting
 * the adapter's checksItem set into AlbumShowActivity.selectPictures and posting a sticky code 6
 * event.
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

public class PictureShowFragment extends BaseLazyLoadFragment {

    private RecyclerView picture_rv;
    private PictureShowAdapter mAdapter;
    private List<FileInfoBean> dataList;
    /**
     * Empty until lazyLoad sets it; the preview receives it along with the list.
     */
    private String folderPath = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picture_show;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        picture_rv = mRootView.findViewById(R.id.picture_rv);
    }

    @Override
    protected void initData() {
        initAdapter();
    }


    @Override
    protected void lazyLoad() {
        folderPath = FileInfoHelper.getPictureFileDir2(getContext());
        getFileInfo();
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void receiveStickyEvent(BaseEventBean baseEventBean) {
        super.receiveStickyEvent(baseEventBean);
        // Events arriving before initAdapter has created the adapter are ignored here.
        if (mAdapter == null) {
            return;
        }
        int code = baseEventBean.getCode();
        switch (code) {
            case 1:
                mAdapter.setEditStatus(true);
                break;
            // Leaving edit mode also drops the selection and redraws every cell.
            case 2:
                mAdapter.setEditStatus(false);
                mAdapter.checksItem.clear();
                mAdapter.notifyDataSetChanged();
                break;
            case 3:
                // A new set of every loaded item; selectPictures then holds that same set object,
                // not a copy, so later clears of checksItem empty it too.
                mAdapter.checksItem = new HashSet<>(mAdapter.getData());
                mAdapter.notifyDataSetChanged();
                AlbumShowActivity.selectPictures = mAdapter.checksItem;
                EventBus.getDefault().postSticky(new BaseEventBean(6));
                break;
            case 4:
                // Reloads with nothing selected; in this switch only code 4 reloads.
                mAdapter.checksItem.clear();
                getFileInfo();
                break;
        }
    }

    private void initAdapter() {
        GridLayoutManager layoutManager = new GridLayoutManager(getAct(), 3, GridLayoutManager.VERTICAL, false);
        picture_rv.setLayoutManager(layoutManager);
        mAdapter = new PictureShowAdapter(getAct());
        picture_rv.setAdapter(mAdapter);
        mAdapter.setAdapterCallback(new PictureShowAdapter.AdapterCallback() {
            @Override
            public void onClick(FileInfoBean picturesInfo, int position) {
                // The preview takes an ArrayList; the copy keeps the sorted order, so position
                // points at the tapped item.
                ArrayList<FileInfoBean> list = new ArrayList<>(dataList);
                PreviewPvActivity.openActivity(getAct(),list,position,folderPath,false);
            }

            @Override
            public void onSelect(FileInfoBean picturesInfo, int position) {
                AlbumShowActivity.selectPictures = mAdapter.checksItem;
                EventBus.getDefault().postSticky(new BaseEventBean(6));
            }
        });
    }

    private void getFileInfo() {
        // The dialog is shown and dismissed within this one call, with the read and sort done
        // synchronously between them.
        showLoadingDialog("获取中...", false);
        dataList = FileInfoHelper.getFileInfo(folderPath);
        //按文件时间排列
        Collections.sort(dataList, new Comparator<FileInfoBean>() {
            @Override
            public int compare(FileInfoBean fileInfoBean, FileInfoBean t1) {
                // Descending by time, e.g. 100, 300, 200 become 300, 200, 100; Collections.sort is
                // stable, so equal times keep the order getFileInfo returned.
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
            // Inflated with the grid's parent only for layout params, without attaching it.
            View emptyView = LayoutInflater.from(getAct()).inflate(R.layout.view_empty, (ViewGroup)
                    picture_rv.getParent(), false);
            mAdapter.setEmptyView(emptyView);
        } else {
            mAdapter.setList(dataList);
        }
        dismissLoadingDialog();
    }
}
