/*
 * Walks a smart-lock unlock from a scanned code to a started order. The scan opens
 * UnLockBlueToothActivity, the shadow GATT connection exposes the lock's service, and the test
 * plays the lock's side, answering each frame the app writes until RideTimingActivity opens.
 * Frames are compared through frame and written with the bike's key, and the bike's password bytes
 * p appear in the last frame the app writes.
 */
package com.pririlix.mobike.scan;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.service.BluetoothLeService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class UnLockBlueToothActivityTest extends RideTest {

    @Test
    public void aScannedSmartLockOpensByTokenStatusAndPasswordThenTheOrderStarts() throws Exception {
        Store.User rider = rider("13720001401", 0);
        Store.Bike bike = freeBike("2");
        byte[] key = bytes(bike.lockKey), p = bytes(bike.pass);
        Robolectric.buildService(BluetoothLeService.class).create();

        scanFromHome("http://127.0.0.1/app?b=" + bike.bikeNo);
        // The started intent is replayed into the activity, which then connects to the bike's
        // address.
        Robolectric.buildActivity(UnLockBlueToothActivity.class, waitForStarted(UnLockBlueToothActivity.class)).setup();
        BluetoothGatt gatt = gatt(bike.mac);
        shadowOf(gatt).addDiscoverableService(lock());
        shadowOf(gatt).notifyConnection(bike.mac);
        // 300 ms of main-looper time lets the app discover the service and write its first frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertArrayEquals(frame(6, 1, 1, 1), written(gatt, key));

        // The lock answers with the four bytes 0x11 0x22 0x33 0x44, and each later frame the app
        // writes ends with those same bytes.
        lockSays(gatt, key, 6, 2, 7, 0x11, 0x22, 0x33, 0x44);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(frame(5, 0x0E, 1, 1, 0x11, 0x22, 0x33, 0x44), written(gatt, key));
        lockSays(gatt, key, 5, 0x0F, 1, 1);
        // This frame carries the bike's six password bytes, followed by the lock's four bytes.
        assertArrayEquals(frame(5, 1, 6, p[0], p[1], p[2], p[3], p[4], p[5], 0x11, 0x22, 0x33, 0x44), written(gatt, key));
        lockSays(gatt, key, 5, 2, 1, 0);

        // After the lock's last answer the order opens and the ride screen starts, with bike type
        // "2" and the same order id on both sides.
        waitForStarted(RideTimingActivity.class);
        assertEquals("2", app.getCurrentUser().getBikeType());
        synchronized (server) {
            assertFalse(rider.orderId.isEmpty());
            assertEquals(rider.orderId, app.getCurrentUser().getOrderId());
            assertEquals(rider.userId, bike.riderId);
        }
    }
}
