/*
 * Covers the repair report screen during an open ride. The first test picks the first report type,
 * types a remark and submits. The rider must then land on the main screen with the receipt toast,
 * the local user's order cleared and a balance of exactly 10.0. The backend must hold the report,
 * with the trip at status 1 and the rider's order cleared. The second test makes the submit fail,
 * then checks that photos picked before and after the failure add up to three in the photo list.
 */
package com.pririlix.mobike.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;

public class ReportRepairActivityTest extends RideTest {

    @Test
    public void aRepairReportEndsTheRideFreeAndGoesHome() throws Exception {
        Store.User rider = openRide("13720002001", "1", 45);
        String orderId = rider.orderId;
        enableLocation();
        ReportRepairActivity report = Robolectric.buildActivity(ReportRepairActivity.class).setup().get();
        final RecyclerView types = report.findViewById(R.id.recycler);
        // Report types load asynchronously, so the first row is tapped only once it exists.
        waitFor(() -> types.getChildCount() > 0);
        types.getChildAt(0).findViewById(R.id.bn_check).performClick();
        ((EditText) report.findViewById(R.id.et_remark)).setText("车锁打不开");
        report.findViewById(R.id.bn_report_repair).performClick();

        waitForStarted(MainActivity.class);
        assertEquals("您的反馈我们已经收到，我们会尽快处理~", ShadowToast.getTextOfLatestToast());
        // The order id comes back as an empty string, not null, once the ride is closed.
        assertEquals("", app.getCurrentUser().getOrderId());
        assertEquals(10.0, app.getCurrentUser().getBalance(), 0);
        synchronized (server) {
            Store.Report sent = server.store.reports.get(server.store.reports.size() - 1);
            assertEquals(orderId, sent.orderId);
            assertEquals("车锁坏了", sent.reportType);
            assertEquals("车锁打不开", sent.remark);
            assertEquals(1, server.store.trips.get(orderId).status);
            assertEquals("", rider.orderId);
        }
    }

    @Test
    public void aFailedUploadKeepsTheAddCellForMorePhotos() throws Exception {
        Store.User rider = openRide("13720002002", "1", 45);
        enableLocation();
        ReportRepairActivity report = Robolectric.buildActivity(ReportRepairActivity.class).setup().get();
        final RecyclerView types = report.findViewById(R.id.recycler);
        waitFor(() -> types.getChildCount() > 0);
        types.getChildAt(0).findViewById(R.id.bn_check).performClick();
        report.onActivityResult(CM.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p1.jpg")));
        synchronized (server) {
            // Clearing the token under the server's lock makes the next request come back as an
            // expired login, which the toast confirms.
            rider.token = null;
        }
        report.findViewById(R.id.bn_report_repair).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // The photo picked before the failed submit is kept, so these two bring the count to
        // three.
        report.onActivityResult(CM.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p2.jpg")));
        report.onActivityResult(CM.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p3.jpg")));
        // three photos, and the add cell gone
        assertEquals(3, ((RecyclerView) report.findViewById(R.id.photo_recycler)).getAdapter().getItemCount());
    }
}
