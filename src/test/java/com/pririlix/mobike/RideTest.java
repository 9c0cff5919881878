package com.pririlix.mobike;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.service.BluetoothLeService;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.SampleGattAttributes;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.backend.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the ride tests: riders the backend lets unlock, rides opened on the backend, the fixes of
 * Robolectric's LocationManager shadow and the Bluetooth lock's replies. The bikes a test's riders
 * still hold are given back afterwards, so that later tests find free ones.
 */
public abstract class RideTest extends AppTest {
    private final List<String> riders = new ArrayList<>();

    @After
    public void giveBikesBack() {
        App.exit = 1;
        synchronized (server) {
            for (Store.Bike b : server.store.bikes.values()) if (riders.contains(b.riderId)) b.riderId = null;
        }
    }

    /** A logged-in user with deposit and real name, and that balance. */
    protected Store.User rider(String mobile, double balance) {
        login(mobile);
        Store.User u;
        synchronized (server) {
            u = backendUser(mobile);
            u.deposit = u.verified = true;
            u.balance = balance;
            riders.add(u.userId);
        }
        relogin(u);
        return u;
    }

    /** A free bike in Beijing of the type ("1" code lock, "2" Bluetooth). */
    protected Store.Bike freeBike(String type) {
        synchronized (server) {
            for (Store.Bike b : server.store.bikes.values())
                if (b.riderId == null && type.equals(b.bikeType) && "北京市".equals(b.city)) return b;
        }
        throw new AssertionError("no free bike of type " + type);
    }

    /** A rider (balance 10) at a bike of the type, whose ride the backend opened minutes ago. */
    protected Store.User openRide(String mobile, String type, int minutesAgo) throws Exception {
        Store.User u = rider(mobile, 10);
        Store.Bike bike = freeBike(type);
        assertTrue(DataHandler.success(call("/home/createOrder", "bikeNo", bike.bikeNo)));
        synchronized (server) {
            u.orderStartTime -= minutesAgo * 60000L;
            server.store.trips.get(u.orderId).startTime = u.orderStartTime;
            u.longitude = "" + bike.location_x;
            u.latitude = "" + bike.location_y;
        }
        relogin(u);
        return u;
    }

    /** Sends a request for the app's user as the app does, and returns the backend's reply. */
    protected JsonObject call(String path, String... params) throws Exception {
        Map<String, String> mp = DataHandler.getNewParams(path);
        for (int i = 0; i < params.length; i += 2) mp.put(params[i], params[i + 1]);
        mp.put(CM.TOKEN, app.gettoken());
        mp.put(CM.USER_ID, app.getuserid());
        final JsonObject[] reply = new JsonObject[1];
        DataHandler.sendSilenceRequest(mp, app, json -> reply[0] = json);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Runs the main looper until the app starts an activity of that class; returns its intent. */
    protected Intent waitForStarted(final Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Home for the logged-in user located in Beijing (a city the server serves), usage guide seen. */
    protected MainActivity homeInBeijing() {
        app.getCurrentUser().setCity("北京市");
        app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit().putBoolean("use_guided", true).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** From home in Beijing, the unlock button opens the scanner, which reads that text. */
    protected void scanFromHome(String text) throws Exception {
        enableLocation();
        homeInBeijing().findViewById(R.id.bn_unlock).performClick();
        Activity scan = Robolectric.buildActivity(CaptureActivity.class, waitForStarted(CaptureActivity.class)).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
    }

    /** Location permission granted and GPS on. */
    protected void enableLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix now (by the looper's clock). */
    protected void fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The lock's GATT service: the app writes to WRITE, the lock notifies on NOTIFY. */
    protected static BluetoothGattService lock() {
        BluetoothGattService lock = new BluetoothGattService(SampleGattAttributes.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(SampleGattAttributes.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        lock.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        lock.addCharacteristic(notify);
        return lock;
    }

    /** The GATT connection the app opened last to that lock. */
    protected static BluetoothGatt gatt(String mac) {
        List<BluetoothGatt> all = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        return all.get(all.size() - 1);
    }

    /** The frame the app wrote last to the lock, as the lock reads it with its key. */
    protected static byte[] written(BluetoothGatt gatt, byte[] key) {
        return BluetoothLeService.Decrypt(shadowOf(gatt).getLatestWrittenBytes(), key);
    }

    /** The lock notifies the frame (zero padded to 16 bytes), encrypted with its key. */
    protected static void lockSays(BluetoothGatt gatt, byte[] key, int... frame) throws Exception {
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(SampleGattAttributes.NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.setValue(aes(frame(frame), key));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static byte[] frame(int... bytes) {
        byte[] f = new byte[16];
        for (int i = 0; i < bytes.length; i++) f[i] = (byte) bytes[i];
        return f;
    }

    protected static byte[] aes(byte[] plain, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return c.doFinal(plain);
    }

    /** The bytes of a comma list as the backend hands out lock keys and passwords. */
    protected static byte[] bytes(String list) {
        String[] s = list.split(",");
        byte[] b = new byte[s.length];
        for (int i = 0; i < s.length; i++) b[i] = Byte.parseByte(s[i]);
        return b;
    }
}
