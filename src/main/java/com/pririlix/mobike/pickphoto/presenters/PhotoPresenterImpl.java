/*
 * Runs one loader scan per media type set in a bit mask and forwards each folder list to the
 * caller's callback, headed by a synthetic "all" folder. initialized must run before
 * getPhotosByLoader, because it builds the MyMediaResult that every scan reports to. The caller's
 * callback is held only weakly, so results are dropped once it has been collected. For a
 * single-type scan each result is passed on directly; for a multi-type scan the first result is
 * kept in data and merged with the next one.
 */
package com.pririlix.mobike.pickphoto.presenters;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pririlix.mobike.pickphoto.loader.MediaResultCallback;
import com.pririlix.mobike.pickphoto.loader.MediaStoreHelper;
import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;
import com.pririlix.mobike.utils.CM;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoPresenterImpl {

    /**
     * The flags are distinct bits, so they can be ORed into one choice; for example, photo plus
     * video is 6.
     */
    public final static int SCAN_AUDIO = 1;
    public final static int SCAN_VIDEO = 2;
    public final static int SCAN_PHOTO = 4;
    private FragmentActivity context;
    private WeakReference<MediaResultCallback> callbackRef;
    /**
     * The first folder list of a multi-type scan, held until another result arrives to be merged
     * with it.
     */
    private List<LocalMediaFolder> data;
    private MyMediaResult callback;

    public PhotoPresenterImpl(FragmentActivity context, MediaResultCallback callback) {
        callbackRef = new WeakReference<MediaResultCallback>(callback);
        this.context = context;
    }

    public void initialized(int choice) {
        callback = new MyMediaResult(choice);
        getPhotosByLoader(choice);
    }

    public void getPhotosByLoader(int choice) {
        // Each set bit starts its own loader. With choice 6 the photo scan is requested before the
        // video scan, but their results may arrive in either order.
        if ((choice & SCAN_PHOTO) > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt(CM.TYPE, SCAN_PHOTO);
            MediaStoreHelper.getMediaDirs(context, bundle, callback);
        }
        if ((choice & SCAN_VIDEO) > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt(CM.TYPE, SCAN_VIDEO);
            MediaStoreHelper.getMediaDirs(context, bundle, callback);
        }
        if ((choice & SCAN_AUDIO) > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt(CM.TYPE, SCAN_AUDIO);
            MediaStoreHelper.getMediaDirs(context, bundle, callback);
        }
    }

    private class MyMediaResult implements MediaResultCallback {
        private int choice;

        public MyMediaResult(int type) {
            choice = type;
        }

        @Override
        public void onMediaResult(List<LocalMediaFolder> directories, int type) {
            // Taken when choice equals type or the two share no bits; a scan of several types
            // goes to the merging branch below.
            if (choice == type | (choice & type) <= 0) {
                LocalMediaFolder allMedia = new LocalMediaFolder();
                allMedia.setBucketId("all");
                allMedia.setName("图库");
                // An empty result in this branch ends without notifying the caller.
                if (directories.size() < 1) {
                    return;
                }
                for (int i = 0; i < directories.size(); i++) {
                    allMedia.getMedias().addAll(directories.get(i).getMedias());
                }
                // The cover is the first media item of the first folder that has any, since the
                // folders were appended in order.
                allMedia.setCoverPath(allMedia.getMedias().get(0).getPath());

                directories.add(0, allMedia);
                if (callbackRef.get() != null) {
                    callbackRef.get().onMediaResult(directories, type);
                }
            } else {
                if (data == null) {
                    data = directories;
                } else {
                    List<LocalMediaFolder> allList = null;
                    LocalMediaFolder allMedia = new LocalMediaFolder();
                    allMedia.setBucketId("all");
                    allMedia.setName("图库");
                    // When both lists are empty, the caller still gets a list holding only the
                    // empty "all" folder.
                    if (data.isEmpty() && directories.isEmpty()) {
                        data.add(allMedia);
                        if (callbackRef.get() != null) {
                            callbackRef.get().onMediaResult(data, type);
                        }
                        return;
                    }
                    // If only one list is non-empty, it is used alone; only when both have folders
                    // is directories appended onto data.
                    if (data.isEmpty()) {
                        allList = directories;
                    }
                    if (directories.isEmpty()) {
                        allList = data;
                    }
                    if (allList == null) {
                        data.addAll(directories);
                        allList = data;
                    }
                    for (int i = 0; i < allList.size(); i++) {
                        allMedia.getMedias().addAll(allList.get(i).getMedias());
                    }
                    allMedia.setCoverPath(allMedia.getMedias().get(0).getPath());
                    allList.add(0, allMedia);
                    if (callbackRef.get() != null) {
                        callbackRef.get().onMediaResult(allList, type);
                    }
                }
            }
        }
    }
}
