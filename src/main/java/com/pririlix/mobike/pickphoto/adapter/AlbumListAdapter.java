/*
 * Feeds the album-folder list: each row is inflated once and then reused, and shows the folder's
 * name, its photo count, its cover loaded by Glide from a file Uri, and a check mark on the
 * selected row. setNewData replaces the whole list and changeSelect moves the mark; both refresh
 * the view, and getSelected reports the marked position.
 */
package com.pririlix.mobike.pickphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pririlix.mobike.R;
import com.pririlix.mobike.pickphoto.model.LocalMedia;
import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;
import com.pririlix.mobike.pickphoto.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录列表：封面、名称、张数，选中项打勾
 */
public class AlbumListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount is 0 before any data arrives; setNewData keeps it non-null by
     * turning a null list into an empty one.
     */
    private List<LocalMediaFolder> mData = new ArrayList<>();
    /**
     * Position of the checked row, 0 (the first folder) until changeSelect is called; a position
     * with no matching row just leaves every check mark hidden.
     */
    private int mSelected;

    public AlbumListAdapter(Context context) {
        mContext = context;
    }

    public void setNewData(List<LocalMediaFolder> data) {
        // The given list is kept as it is, not copied, so the adapter reads whatever that list
        // holds at each refresh.
        mData = data == null ? new ArrayList<LocalMediaFolder>() : data;
        notifyDataSetChanged();
    }

    public void changeSelect(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return mSelected;
    }

    /**
     * 每行的高度(px)
     */
    public int getAlbumFolderHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.album_folder_height);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LocalMediaFolder getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation; every view below is set again so nothing from the previous
        // folder stays on screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_folder, parent, false);
        }
        LocalMediaFolder folder = getItem(position);
        // Counts only real photos: a folder holding the camera entry plus 3 images shows 3张, not
        // 4.
        int count = 0;
        for (LocalMedia media : folder.getMedias()) {
            // "拍照"入口不计数
            if (media.getId() >= 0) {
                count++;
            }
        }
        ((TextView) convertView.findViewById(R.id.album_name)).setText(folder.getName());
        ((TextView) convertView.findViewById(R.id.album_count)).setText(count + "张");
        convertView.findViewById(R.id.album_checked).setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
        ImageView cover = convertView.findViewById(R.id.album_cover);
        // The cover path becomes a file Uri through UriUtil; when loading fails, default_image is
        // shown instead.
        Glide.with(mContext).load(UriUtil.generatorUri(folder.getCoverPath(), "file"))
                .centerCrop().error(R.drawable.default_image).into(cover);
        return convertView;
    }
}
