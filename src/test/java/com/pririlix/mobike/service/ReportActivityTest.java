/*
 * Reports a broken bike by scanning its code. A logged-in rider opens the report screen, waits for
 * the report types to load, and checks the second type. The scan button must start the capture
 * screen for a result, with the pick action and the scan request code. A scanned address without a
 * b parameter leaves the bike number field at its "scan the bike body QR code" prompt, while one
 * with b=100003 fills it. Submitting shows the thanks toast and finishes the screen, and the
 * backend's newest report holds the bike number and the chosen type.
 */
package com.pririlix.mobike.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.utils.CM;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportActivityTest extends RideTest {

    @Test
    public void aScannedBikeNumberIsReported() throws Exception {
        login("13720002101");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        final RecyclerView types = report.findViewById(R.id.report_options);
        // More than one row is needed, because the second row is tapped next.
        waitFor(() -> types.getChildCount() > 1);
        types.getChildAt(1).findViewById(R.id.bn_check).performClick();

        report.findViewById(R.id.bn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, scan.intent.getAction());
        assertEquals(CM.PICK_SCAN, scan.requestCode);
        // a code that is no bike's leaves the bike number unset
        shadowOf(report).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("s_c_r_u", "http://127.0.0.1/app?id=100003"));
        assertEquals("扫描车身二维码", ((TextView) report.findViewById(R.id.et_bike_no)).getText().toString());
        report.findViewById(R.id.bn_scan).performClick();
        scan = shadowOf(report).getNextStartedActivityForResult();
        shadowOf(report).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("s_c_r_u", "http://127.0.0.1/app?b=100003"));
        // The label reads "faulty bike number:" and the number 100003 is shown split as "100 003",
        // while the backend receives it unspaced.
        assertEquals("故障车辆编号：100 003", ((TextView) report.findViewById(R.id.et_bike_no)).getText().toString());

        report.findViewById(R.id.bn_sure).performClick();
        waitFor(() -> "感谢反馈，我们会尽快处理！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(report.isFinishing());
        synchronized (server) {
            // The newest report is the last one in the list, read under the server's lock.
            Store.Report sent = server.store.reports.get(server.store.reports.size() - 1);
            assertEquals("100003", sent.bikeNo);
            assertEquals("刹车失灵", sent.reportType);
        }
    }
}
