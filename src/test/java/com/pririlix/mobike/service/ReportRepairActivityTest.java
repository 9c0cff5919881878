package com.pririlix.mobike.service;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.home.MainActivity;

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
        waitFor(() -> types.getChildCount() > 0);
        types.getChildAt(0).findViewById(R.id.bn_check).performClick();
        ((EditText) report.findViewById(R.id.et_remark)).setText("车锁打不开");
        report.findViewById(R.id.bn_report_repair).performClick();

        waitForStarted(MainActivity.class);
        assertEquals("您的反馈我们已经收到，我们会尽快处理~", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getUser_2().getOrderId());
        assertEquals(10.0, app.getUser_2().getBalance(), 0);
        synchronized (server) {
            Store.Report sent = server.store.reports.get(server.store.reports.size() - 1);
            assertEquals(orderId, sent.orderId);
            assertEquals("车锁坏了", sent.reportType);
            assertEquals("车锁打不开", sent.remark);
            assertEquals(1, server.store.trips.get(orderId).status);
            assertEquals("", rider.orderId);
        }
    }
}
