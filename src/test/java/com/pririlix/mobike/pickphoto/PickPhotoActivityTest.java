/*
 * Checks the photo picker against a content provider that answers MediaStore's image query with
 * prepared rows. The first test fills two rows that point at real PNG files, grants storage read
 * permission, waits for the grid to bind and picks a photo. The second test feeds in a denied
 * permission result and checks that no scan loader starts. The provider is registered under the
 * "media" authority before the activity is built, so the activity's query reaches these rows.
 */
package com.pririlix.mobike.pickphoto;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickPhotoActivityTest extends AppTest {

    /** MediaStore's provider, as far as the gallery's query goes */
    private static class MediaStoreRows extends ContentProvider {
        /**
         * The same cursor object is handed out for every query of the external images URI.
         */
        private final Cursor rows;

        MediaStoreRows(Cursor rows) {
            this.rows = rows;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any other URI gets null, so only a query of EXTERNAL_CONTENT_URI sees the rows. The
            // remaining methods are no-op answers that ContentProvider requires.
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) ? rows : null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 40x30 PNG into the app's cache dir and returns the file, so each row's DATA path
     * names a real image that can be decoded.
     */
    private File image(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void listsThePhotosAndReturnsThePickedOne() throws Exception {
        File newer = image("newer.png"), older = image("older.png");
        // the gallery's rows as MediaStore answers them, newest first
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED});
        // Rows are in descending DATE_ADDED order (200, then 100), so after the camera tile at 0
        // the newer file sits at adapter position 1 and the older one at position 2.
        rows.addRow(new Object[]{2, newer.getPath(), "b1", "Camera", 200});
        rows.addRow(new Object[]{1, older.getPath(), "b2", "Screenshots", 100});
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreRows(rows));
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");

        PickPhotoActivity activity = Robolectric.buildActivity(PickPhotoActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // The grid binds only after the asynchronous load, so the test waits for the last
        // position, 2, to have a view holder before reading the adapter.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.findViewHolderForAdapterPosition(2) != null;
            }
        });
        // the whole gallery: the camera tile, then the photos
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_take_photo).getVisibility());

        // Clicking the thumbnail at position 2 must return the older file: RESULT_OK with that
        // path as the result data, and the picker finishes.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.photo_thumbview).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(older.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedStorageReadLoadsNothing() {
        PickPhotoActivity activity = Robolectric.buildActivity(PickPhotoActivity.class).setup().get();
        // Request code 1 with PERMISSION_DENIED is passed straight in, and no permission is
        // granted in this test.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // no photo scan (loader 400) is started
        assertNull(activity.getSupportLoaderManager().getLoader(400));
    }
}
