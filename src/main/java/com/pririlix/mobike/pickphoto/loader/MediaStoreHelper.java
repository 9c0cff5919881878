/*
 * Starts a media scan through the activity's support LoaderManager and passes the loader's folder
 * list back to a caller. getMediaDirs derives a loader id from the requested type and restarts
 * that loader with a fresh MediaLoaderCallback. The callback creates the loader; when the cursor
 * arrives, it converts it through MediaCursorAdapter and reports it with the type that loader was
 * created for.
 */
package com.pririlix.mobike.pickphoto.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;
import com.pririlix.mobike.utils.CM;

import java.util.List;

public class MediaStoreHelper {

    /**
     * load media dirs
     *
     * @param activity
     * @param args
     * @param resultCallback
     */
    public static void getMediaDirs(final FragmentActivity activity, Bundle args,
                                    final MediaResultCallback resultCallback) {
        LoaderManager loaderManager = activity.getSupportLoaderManager();
        // The id keeps scans of different types apart: photo (4) uses 400, video (2) uses 200 and
        // audio (1) uses 100, and a missing type falls back to 1, giving 100.
        int loaderId = args.getInt(CM.TYPE, 1) * 100;
        // restartLoader drops any running load with the same id, so asking for a type again
        // reloads instead of reusing an old result.
        loaderManager.restartLoader(loaderId, args,
                new MediaLoaderCallback(activity, resultCallback));
    }


    /**
     * onMediaResult reports the type of the scan that the loader was created for.
     */
    private static class MediaLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        private Context mContext;
        private MediaResultCallback mCallback;
        private int type;

        public MediaLoaderCallback(Context context,
                                   MediaResultCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Every id gets the same ImageLoader; the type in args is only reported back.
            type = args.getInt(CM.TYPE, 1);
            return new ImageLoader(mContext, false);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader instanceof MediaCursorAdapter) {
                MediaCursorAdapter mc = (MediaCursorAdapter) loader;
                List<LocalMediaFolder> list = mc.getFromCursor(data);
                if (mCallback != null) {
                    mCallback.onMediaResult(list, type);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

}
