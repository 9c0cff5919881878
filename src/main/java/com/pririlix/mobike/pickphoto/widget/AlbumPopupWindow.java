/*
 * Shows the album folder list as a full-width modal popup under an anchor view, backed by an
 * AlbumListAdapter that also tracks the selected folder. show sizes the popup before displaying
 * it, so the anchor view must be set first.
 */
package com.pririlix.mobike.pickphoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

import com.pririlix.mobike.pickphoto.adapter.AlbumListAdapter;
import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;
import com.pririlix.mobike.utils.YUtils;

import java.util.List;

/**
 * Album Directory PopupWindow
 */

public class AlbumPopupWindow extends ListPopupWindow {

    private AlbumListAdapter albumAdapter;
    private int screenHeight;
    private int defaultHeight;

    public AlbumPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public AlbumPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlbumPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        albumAdapter = new AlbumListAdapter(context);
        setAdapter(albumAdapter);
        screenHeight = YUtils.getScreenHeight(context);
        // The screen width serves as the capped list height, so a capped popup is square.
        defaultHeight = YUtils.getScreenWidth(context);
        albumAdapter.changeSelect(0);
        setWidth(context.getResources().getDisplayMetrics().widthPixels);
        setModal(true);
    }

    public void addData(List<LocalMediaFolder> photoDirectories) {
        albumAdapter.setNewData(photoDirectories);
    }

    public LocalMediaFolder getItem(int position) {
        return albumAdapter.getItem(position);
    }

    public void setSelectedIndex(int position) {
        albumAdapter.changeSelect(position);
    }

    public int getSelectedIndex() {
        return albumAdapter.getSelected();
    }

    @Override
    public void show() {
        measureHeight();
        super.show();
    }

    private void measureHeight() {
        int top_location = getAnchorView().getBottom() + getVerticalOffset();
        int realHeight = top_location + defaultHeight;
        int height_item = albumAdapter.getAlbumFolderHeight();
        int totalHeight = height_item * albumAdapter.getCount();

        int distance = height_item / 2;

        // The height is capped only when the list overflows the cap by at least half an item and
        // the capped popup still fits on screen. For example, with 100 px items and a 1080 px
        // width, 12 folders give 1200 px, 120 over the cap, so the popup is capped at 1080 if
        // anchor bottom 200 plus 1080 is within the screen height. With 11 folders the list is
        // only 20 over, so the popup wraps its content.
        if (totalHeight - defaultHeight >= distance && realHeight <= screenHeight) {
            setHeight(defaultHeight);
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
