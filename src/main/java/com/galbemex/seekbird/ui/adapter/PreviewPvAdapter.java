/*
 * Builds one swipeable page per album file. The pager creates each page when it needs it and drops
 * it again later. Each page shows the file's bitmap, loaded with a 1080-pixel target. The isVideo
 * flag applies to the whole list, so one adapter holds only pictures or only videos. In video mode
 * every page also gets a play button that opens the player and passes the file path as the
 * "videoFile" extra.
 */
package com.galbemex.seekbird.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.ui.activity.VPlayerActivity;
import com.galbemex.seekbird.ui.bean.FileInfoBean;

import java.util.List;

/**
 * One page per picture or video; a tap on a video opens the player.
 */
public class PreviewPvAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<FileInfoBean> mFileList;
    private final boolean mIsVideo;

    public PreviewPvAdapter(Context context, List<FileInfoBean> fileList, boolean isVideo) {
        mContext = context;
        mFileList = fileList;
        mIsVideo = isVideo;
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated without attaching it, so the explicit addView below is the only
        // attach; destroyItem later removes it.
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_preview_pv, container, false);
        // The bitmap is decoded here, on the calling thread, every time a page is built; a null
        // result leaves the image empty.
        String path = mFileList.get(position).getFilePath();
        ((ImageView) page.findViewById(R.id.preview_iv)).setImageBitmap(Thumbnails.load(path, 1080));
        if (mIsVideo) {
            View play = page.findViewById(R.id.play_iv);
            play.setVisibility(View.VISIBLE);
            // The path is captured per page, so each button opens its own file.
            play.setOnClickListener(v -> mContext.startActivity(
                    new Intent(mContext, VPlayerActivity.class).putExtra("videoFile", path)));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so after the list
        // shrinks no page is kept for a removed file.
        return POSITION_NONE;
    }
}
