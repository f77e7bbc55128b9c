/*
 * Lists image folders as rows with a cover thumbnail, the folder name, the picture count and a
 * check box marking the one selected folder. Each bound row stores its position as the view tag,
 * so the single click handler can select that row and report the position to the listener.
 * Selection is kept as an index, and changing it rebinds every row.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.FolderBean;

import java.io.File;
import java.util.List;

/**
 * 文件夹适配器
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> implements View.OnClickListener {

    private final List<FolderBean> folders;
    /**
     * Starts at 0, so the first folder shows as checked before any click.
     */
    private int selectedIndex = 0;
    private FolderClickListener listener;
    private RequestOptions options;
    private int thumbSize;

    public FolderAdapter(List<FolderBean> items) {
        folders = items;
        WindowManager winManager = (WindowManager) PictureSelector.context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        winManager.getDefaultDisplay().getSize(point);
        // Thumbnails are a third of the screen width, e.g. 360 px square on a 1080 px wide
        // display, center-cropped.
        thumbSize = point.x / 3;
        options = new RequestOptions().placeholder(AppResources.DrawableIds.default_picture_selector)
                .override(thumbSize, thumbSize).centerCrop();
    }

    public void setSelectedIndex(int index) {
        // Ignoring a repeat of the current index avoids a needless full rebind.
        if (selectedIndex == index) return;
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(FolderClickListener l) {
        listener = l;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_folder_selector, parent, false);
        view.setOnClickListener(this);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        // onClick reads this back; it is set on every bind because holders are reused at other
        // positions.
        holder.itemView.setTag(position);
        FolderBean item = folders.get(position);
        Glide.with(PictureSelector.context)
                .load(new File(item.coverPicture.imagePath)).apply(options).into(holder.thumbnail);
        holder.nameView.setText(item.folderName);
        // A null or empty picture list hides the count, and its text is then set to zero.
        holder.countView.setVisibility(item.pictures == null || item.pictures.isEmpty() ? View.GONE : View.VISIBLE);
        holder.countView.setText(item.pictures == null || item.pictures.isEmpty() ? "0张" : item.pictures.size() + "张");
        holder.checkBox.setChecked(selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onClick(View v) {
        // Selection is updated before the listener is told, so the listener sees the new index
        // already applied and every row rebound.
        setSelectedIndex((Integer) v.getTag());
        if (listener != null) listener.onItemClick(v, (Integer) v.getTag());
    }

    static final class FolderViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final TextView nameView;
        private final TextView countView;
        private final CheckBox checkBox;

        public FolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(AppResources.IdRes.iv);
            nameView = (TextView) itemView.findViewById(AppResources.IdRes.tv_name);
            countView = (TextView) itemView.findViewById(AppResources.IdRes.tv_count);
            checkBox = (CheckBox) itemView.findViewById(AppResources.IdRes.cb);
        }
    }

    public interface FolderClickListener {
        void onItemClick(View view, int position);
    }
}
