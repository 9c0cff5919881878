/*
 * Owns the single GATT link to the lock and reports each stage of it over broadcasts. connect
 * closes any old link and starts connectGatt; a connected state starts service discovery, and a
 * successful discovery turns on the notify characteristic before ACTION_GATT_SERVICES_DISCOVERED
 * is announced. writeCharacteristic works only after that point, because it needs the discovered
 * service; before then it logs and returns. Every notification is forwarded as
 * ACTION_BLE_REAL_DATA. mBluetoothGatt is shared by the callback steps and the public methods, and
 * close clears it on connect and on destroy.
 */
package com.pririlix.mobike.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pririlix.mobike.App;
import com.pririlix.mobike.utils.HexUtils;
import com.pririlix.mobike.utils.SampleGattAttributes;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * GATT client of the Bluetooth lock. It registers itself with App when created, so screens reach it
 * through App.getBluetoothLeService(); RideTimingActivity also binds it. Frames are 16 plain bytes
 * that are AES encrypted with SampleGattAttributes.key before they are written; the lock's
 * notifications are broadcast still encrypted, as hex, and the screens decrypt them with Decrypt.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Handed to every bound client; getService returns the same instance that App also holds.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Bluetooth is set up before the service registers with App, so a screen that reaches it
        // through App finds the adapter already looked up (or null on devices without Bluetooth).
        initBluetooth();
        App.getInstance(this).setBluetoothLeService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Releases the GATT client so the link does not outlive the service.
        close();
        super.onDestroy();
    }

    /** Returns false when the device has no Bluetooth. */
    public boolean initBluetooth() {
        // The manager is looked up once and reused, while the adapter is read again on each call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Drops any earlier link and connects to the lock; the outcome arrives as a broadcast.
     */
    public boolean connect(String mac) {
        if (mBluetoothAdapter == null || mac == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Closing first keeps one link at a time; a second connect to the same mac starts a fresh
        // client instead of reusing the old one.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        // autoConnect false makes a direct connection attempt; the return value only says whether
        // the attempt started, and the outcome comes through mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // This only disconnects: the client stays open until close, and
            // ACTION_GATT_DISCONNECTED follows from the callback.
            mBluetoothGatt.disconnect();
        }
    }

    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /** Encrypts one plain 16-byte frame and writes it to the lock. */
    public void writeCharacteristic(byte[] frame) {
        // Both lookups run before the check, so a missing link and a frame the cipher rejects (for
        // example 15 bytes, not a multiple of 16 under NoPadding) end in the same log, and nothing
        // is sent.
        BluetoothGattCharacteristic characteristic = getCharacteristic(mBluetoothGatt, SampleGattAttributes.WRITE);
        byte[] value = crypt(Cipher.ENCRYPT_MODE, frame, SampleGattAttributes.key);
        if (characteristic == null || value == null) {
            Log.w(TAG, "writeCharacteristic: not connected to the lock");
            return;
        }
        characteristic.setValue(value);
        // The write is queued by the Bluetooth stack; its result is not reported back to callers.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /** AES/ECB without padding; null when the block or key does not fit. */
    public static byte[] Decrypt(byte[] block, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, block, key);
    }

    /**
     * A new Cipher is made on every call, so the static helpers share no state; any failure, such
     * as a key that is not 16, 24 or 32 bytes long, is logged and turned into null.
     */
    private static byte[] crypt(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "crypt", e);
            return null;
        }
    }

    private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID uuid) {
        // A null gatt or an undiscovered service yields null instead of throwing, and the callers
        // treat that as not ready.
        BluetoothGattService service = gatt == null ? null : gatt.getService(SampleGattAttributes.SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    /** Turns on the lock's notifications, locally and in its CCC descriptor. */
    private void enableNotification(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, SampleGattAttributes.NOTIFY);
        if (characteristic == null) {
            Log.w(TAG, "the lock's notify characteristic was not found");
            return;
        }
        // Enabling notification locally only routes notifications to the callback; the lock sends
        // them after its CCC descriptor is written below.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
        // A lock without this descriptor is left with local enabling only.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // status is not checked here; the new state alone decides which broadcast goes out.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(SampleGattAttributes.ACTION_GATT_CONNECTED);
                // Discovery starts on every connection, so notifications are enabled again after
                // each reconnect.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(SampleGattAttributes.ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableNotification(gatt);
                broadcastUpdate(SampleGattAttributes.ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(SampleGattAttributes.ACTION_BLE_REAL_DATA);
            // The value is read inside this callback and copied into the intent as a hex string,
            // so receivers get a snapshot of it rather than the characteristic itself.
            intent.putExtra(SampleGattAttributes.EXTRA_DATA, HexUtils.bytesToHexString(characteristic.getValue()));
            sendBroadcast(intent);
        }
    };
}
