/*
 * Checks that a parked-bike photo picked on the upload screen ends up stored with its trip on the
 * backend. The test starts from an open ride, finishes the order through a backend call, writes a
 * small JPEG into the cache, and opens the upload screen with the trip id as its string extra. The
 * upload button starts disabled. Tapping the photo opens a pick dialog whose first item starts the
 * photo picker for a result, and the file URI is fed back as that result. Once the success toast
 * shows, the screen must be finishing and the trip's first photo URL must name an upload holding
 * data.
 */
package com.pririlix.mobike.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.pickphoto.PickPhotoActivity;
import com.pririlix.mobike.ui.PickPhotoDialog;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadBikeActivityTest extends RideTest {

    @Test
    public void thePickedPhotoIsStoredWithTheTrip() throws Exception {
        Store.User rider = openRide("13720001751", "1", 0);
        final String tripId = rider.orderId;
        // The order is finished before the screen opens, so the photo goes to a trip that is
        // already closed.
        call("/home/finishOrder", "orderId", tripId);
        File photo = new File(app.getCacheDir(), "parked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64×48 bitmap compressed as JPEG gives the file real image bytes, so the stored
            // upload can be checked for a non-zero length.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadBikeActivity upload = Robolectric.buildActivity(UploadBikeActivity.class,
                new Intent(app, UploadBikeActivity.class).putExtra(CM.ExtraString, tripId)).setup().get();
        assertFalse(upload.findViewById(R.id.bn_upload).isEnabled());

        upload.findViewById(R.id.bike_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PickPhotoDialog choose = (PickPhotoDialog) upload.getSupportFragmentManager().getFragments().get(0);
        ListView album = choose.getDialog().findViewById(R.id.select_dialog_listview);
        album.performItemClick(album.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(PickPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        upload.findViewById(R.id.bn_upload).performClick();

        waitFor(() -> "上传成功，感谢您的配合！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(upload.isFinishing());
        // The store is read under the server's lock, since the backend writes it from its own
        // thread.
        synchronized (server) {
            String url = server.store.trips.get(tripId).photos.get(0);
            // The upload key is the last path segment of the photo URL, e.g. a URL ending in
            // /files/abc.jpg looks up "abc.jpg".
            assertTrue(server.store.uploads.get(url.substring(url.lastIndexOf('/') + 1)).data.length > 0);
        }
    }
}
