/*
 * Queries MediaStore for external JPEG and PNG images, plus GIF when asked, newest first, and
 * turns the cursor into folders keyed by bucket id, in the order each bucket first appears.
 * Because rows arrive newest first, each folder's cover and first image are its newest.
 * getFromCursor then puts a camera entry (id -1) at the front of the first folder, creating a lone
 * 拍照 folder when no images exist, so the result always holds at least one folder.
 */
package com.pririlix.mobike.pickphoto.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.pririlix.mobike.pickphoto.model.LocalMedia;
import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询系统图库的图片（新的在前），按所在目录分组
 */
public class ImageLoader extends CursorLoader implements MediaCursorAdapter {

    /**
     * Columns requested from MediaStore; getFromCursor looks them up by name, so their order here
     * does not matter.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * @param showGif 是否包含gif
     */
    public ImageLoader(Context context, boolean showGif) {
        // The selection and its arguments grow together: with showGif the clause gets a third
        // placeholder and the array a third MIME type, so the counts always match (3 and 3, or 2
        // and 2).
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : ""),
                showGif ? new String[]{"image/jpeg", "image/png", "image/gif"}
                        : new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public List<LocalMediaFolder> getFromCursor(Cursor cursor) {
        // LinkedHashMap keeps buckets in first-seen order, so the folder of the newest image comes
        // first.
        Map<String, LocalMediaFolder> folders = new LinkedHashMap<>();
        if (cursor != null) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            // 重新加载时会收到同一个cursor，须从头读
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                // Rows without a file path are skipped entirely and create no folder.
                if (path == null) {
                    continue;
                }
                String bucketId = cursor.getString(bucketIdIndex);
                LocalMediaFolder folder = folders.get(bucketId);
                if (folder == null) {
                    folder = new LocalMediaFolder();
                    folder.setBucketId(bucketId);
                    folder.setName(cursor.getString(bucketNameIndex));
                    // Under the DESC sort, the first row seen for a bucket is its newest image, so
                    // it becomes the cover.
                    folder.setCoverPath(path);
                    folders.put(bucketId, folder);
                }
                folder.getMedias().add(new LocalMedia(cursor.getLong(idIndex), path));
            }
        }
        List<LocalMediaFolder> list = new ArrayList<>(folders.values());
        // "拍照"入口（id为-1）放在最新图片所在目录的第一位；图库为空时单独成一个目录。
        // 它借用该目录封面的路径，PhotoPresenterImpl取"图库"封面（第一项的路径）时仍得到真实图片
        if (list.isEmpty()) {
            LocalMediaFolder camera = new LocalMediaFolder();
            camera.setBucketId("camera");
            camera.setName("拍照");
            // The empty cover path also becomes the path of the camera entry added below.
            camera.setCoverPath("");
            list.add(camera);
        }
        LocalMediaFolder first = list.get(0);
        // Inserted at index 0 after the loop, so a newest folder with images A, B becomes [camera,
        // A, B], and the adapter still counts 2 for it.
        first.getMedias().add(0, new LocalMedia(-1, first.getCoverPath()));
        return list;
    }
}
