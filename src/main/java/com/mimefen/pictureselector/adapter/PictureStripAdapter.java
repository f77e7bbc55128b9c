/*
 * Shows pictures as fixed 180 by 180 pixel thumbnails, with a stroke overlay on each picture whose
 * checked flag is set. The adapter only reads that flag, so the caller marks a picture and then
 * notifies the adapter to move the border. Clicks report the row position, read from the view tag,
 * to the listener.
 */
package com.mimefen.pictureselector.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.PictureBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片集带边框适配器
 */
public class PictureStripAdapter extends RecyclerView.Adapter<PictureStripAdapter.StripViewHolder> implements View.OnClickListener {

    private List<PictureBean> pictures;
    private RequestOptions options;
    private StripClickListener listener;

    public PictureStripAdapter(List<PictureBean> items) {
        // A null list becomes an empty one, so binding and counting never see null.
        if (items == null) {
            pictures = new ArrayList<>();
        } else {
            pictures = items;
        }
        options = new RequestOptions().placeholder(AppResources.DrawableIds.default_picture_selector)
                .override(180, 180).centerCrop();
    }

    @Override
    public StripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_rv_picture_show, parent, false);
        view.setOnClickListener(this);
        return new StripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StripViewHolder holder, int position) {
        // onClick reads this back to report the position; it is set on every bind because holders
        // are reused.
        holder.itemView.setTag(position);
        PictureBean item = pictures.get(position);
        Glide.with(PictureSelector.context).load(new File(item.imagePath)).apply(options).into(holder.thumbnail);
        // Reused holders hide the stroke again when the new picture is unchecked.
        holder.strokeView.setVisibility(item.checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) listener.onItemClick(v, (Integer) v.getTag());
    }

    public void setOnItemClickListener(StripClickListener l) {
        listener = l;
    }

    static final class StripViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final View strokeView;

        public StripViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(AppResources.IdRes.iv);
            strokeView = itemView.findViewById(AppResources.IdRes.iv_stroke);
        }
    }

    public interface StripClickListener {
        void onItemClick(View view, int position);
    }
}
