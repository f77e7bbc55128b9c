/*
 * Shows pictures as a grid of square thumbnails and tracks which ones are selected. In mode 984
 * each cell shows a check box and up to 9 pictures may be chosen; in any other mode the box is
 * hidden and the limit is 1. Check-box clicks change selectedPictures and report the whole list to
 * the selection listener. Clicks on the cell report its position, taken from the view tag, to the
 * item listener.
 */
package com.mimefen.pictureselector.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.PictureBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> implements View.OnClickListener {

    private final List<PictureBean> pictures;
    private final int mode;
    private final RequestOptions thumbOptions;
    private final RelativeLayout.LayoutParams checkLayoutParams;
    private final int thumbSize;
    /**
     * Public and mutable. Clearing or changing it shows in the check boxes only after the next
     * bind, e.g. through refresh.
     */
    public final List<PictureBean> selectedPictures = new ArrayList<>();
    private PictureSelectedListener pictureListener;
    private ItemClickListener itemClickListener;
    private int maxSelect;

    public PictureAdapter(List<PictureBean> items, int mode) {
        // A null list is replaced with an empty one so that counting and binding never see null.
        if (items == null) {
            pictures = new ArrayList<>();
        } else {
            pictures = items;
        }
        this.mode = mode;
        // 984 为多选模式，最多可选 9 张
        if (this.mode == 984) {
            maxSelect = 9;
        } else {
            maxSelect = 1;
        }
        WindowManager winManager = (WindowManager) PictureSelector.context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        winManager.getDefaultDisplay().getSize(point);
        // The cell size is a quarter of the screen width, e.g. 270 px on a 1080 px display. It is
        // used both as the decode size and as the cell height.
        thumbSize = point.x / 4;
        thumbOptions = new RequestOptions().override(thumbSize, thumbSize).centerCrop();
        // The same params object is set on every holder's container.
        checkLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbSize);
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_picture_selector, parent, false);
        view.setOnClickListener(this);
        return new PictureViewHolder(view, checkLayoutParams);
    }

    @Override
    public void onBindViewHolder(final PictureViewHolder holder, int position) {
        holder.itemView.setTag(position);
        final PictureBean item = pictures.get(position);
        Glide.with(PictureSelector.context).load(new File(item.imagePath)).apply(thumbOptions).into(holder.thumbnail);
        holder.checkBox.setVisibility(mode == 984 ? View.VISIBLE : View.GONE);
        // Restores the box state of a reused holder from the selection list.
        holder.checkBox.setChecked(selectedPictures.contains(item));
        // Replaced on each bind so the listener holds the item this holder now shows.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when this runs, so a newly checked box with the list
                // full is undone. With 9 selected in mode 984, ticking a tenth unchecks it and
                // shows the limit message. Unchecking always passes, because isChecked is then
                // false.
                if (selectedPictures.size() >= maxSelect && holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    Toast.makeText(PictureSelector.context,
                            "您一次最多选择" + maxSelect + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    if (holder.checkBox.isChecked()) {
                        selectedPictures.add(item);
                    } else {
                        selectedPictures.remove(item);
                    }
                    if (pictureListener != null) {
                        pictureListener.onPictureSelected(selectedPictures, item, holder.checkBox.isChecked());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    /**
     * Rebinds every row, e.g. after the pictures list was refilled or the selection replaced.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPictures.clear();
    }

    public void setOnPictureSelectedListener(PictureSelectedListener listener) {
        pictureListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Fires only for the row; the check box handles its own clicks.
        if (itemClickListener != null) itemClickListener.onItemClick(v, (Integer) v.getTag());
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final RelativeLayout container;
        private final CheckBox checkBox;

        private PictureViewHolder(View itemView, ViewGroup.LayoutParams params) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(AppResources.IdRes.cb);
            thumbnail = (ImageView) itemView.findViewById(AppResources.IdRes.iv);
            container = (RelativeLayout) itemView.findViewById(AppResources.IdRes.fl);
            container.setLayoutParams(params);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface PictureSelectedListener {
        void onPictureSelected(List<PictureBean> selectedPictures, PictureBean item, boolean selected);
    }
}
