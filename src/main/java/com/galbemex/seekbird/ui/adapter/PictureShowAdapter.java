/*
 * Two view types: file items, or one empty view when the list is empty and an empty view is set.
 * setList, setEmptyView and setEditStatus each rebind the whole list. A tap in edit mode toggles
 * the bean in checksItem, rebinds that row and calls onSelect; otherwise the tap calls onClick.
 */
package com.galbemex.seekbird.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.ui.bean.FileInfoBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of album files; in edit mode a tap selects an item instead of opening it. With no items
 * the empty view, if set, takes the grid's place.
 */
public class PictureShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;

    public interface AdapterCallback {
        void onClick(FileInfoBean picturesInfo, int position);

        void onSelect(FileInfoBean picturesInfo, int position);
    }

    /**
     * Public, so callers read the selection directly. Membership uses FileInfoBean's equals and
     * hashCode, and nothing in this adapter clears the set.
     */
    public Set<FileInfoBean> checksItem = new HashSet<>();
    private final Context mContext;
    private List<FileInfoBean> mData = new ArrayList<>();
    private View mEmptyView;
    private boolean mEditStatus = false;
    private AdapterCallback mCallback;

    public PictureShowAdapter(Context context) {
        mContext = context;
    }

    /**
     * Registers the callback of the item taps.
     */
    public void setAdapterCallback(AdapterCallback callback) {
        mCallback = callback;
    }

    public void setList(List<FileInfoBean> list) {
        // The list is kept by reference, so later changes by the caller show after the next
        // notify.
        mData = list;
        notifyDataSetChanged();
    }

    public List<FileInfoBean> getData() {
        return mData;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setEditStatus(boolean editStatus) {
        mEditStatus = editStatus;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list with an empty view gives 1; without one, 0; five files give 5.
        return mData.isEmpty() && mEmptyView != null ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list only position 0 exists, and only when an empty view is set.
        return mData.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // A view can have only one parent, and adding it while it still has one throws
            // IllegalStateException. mEmptyView is not null here, because this type is reached
            // only when the count counted the empty view.
            if (mEmptyView.getParent() != null) {
                ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            }
            return new RecyclerView.ViewHolder(mEmptyView) {
            };
        }
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_picture_show, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The empty view's holder has nothing to bind.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        ItemHolder item = (ItemHolder) holder;
        FileInfoBean bean = mData.get(position);
        item.thumb.setImageBitmap(Thumbnails.load(bean.getFilePath(), 240));
        item.play.setVisibility(Thumbnails.isVideo(bean.getFilePath()) ? View.VISIBLE : View.GONE);
        item.select.setVisibility(mEditStatus ? View.VISIBLE : View.GONE);
        // The checkbox keeps its state even while hidden, so leaving and re-entering edit mode
        // shows the same selection.
        item.select.setChecked(checksItem.contains(bean));
        item.itemView.setOnClickListener(v -> {
            // Read at tap time, because the position from bind time goes stale after inserts or
            // removals.
            int pos = holder.getAdapterPosition();
            if (mEditStatus) {
                // remove returns false when the bean was not selected, and the bean is then added;
                // two taps on one file select it and then clear it.
                if (!checksItem.remove(bean)) {
                    checksItem.add(bean);
                }
                // Rebinds just this row so its checkbox shows the new state.
                notifyItemChanged(pos);
                if (mCallback != null) {
                    mCallback.onSelect(bean, pos);
                }
            } else if (mCallback != null) {
                mCallback.onClick(bean, pos);
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView play;
        final CheckBox select;

        ItemHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb_iv);
            play = view.findViewById(R.id.play_iv);
            select = view.findViewById(R.id.select_cb);
        }
    }
}
