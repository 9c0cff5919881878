package com.pririlix.mobike.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import java.util.UUID;

/**
 * The lock's GATT service and characteristics, the broadcasts of BluetoothLeService and the lock
 * state shared by the screens that talk to it: the AES key and the password that the server hands
 * out as comma lists, and the token that the lock returns for each connection.
 */
public class SampleGattAttributes {
    /** the lock's service; frames are written to WRITE and the lock answers on NOTIFY */
    public static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    /** Client Characteristic Configuration descriptor, written to turn notifications on */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** broadcasts of BluetoothLeService; REAL_DATA carries the notified bytes as hex in EXTRA_DATA */
    public static final String ACTION_GATT_CONNECTED = "com.nokelock..ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nokelock..ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_BLE_REAL_DATA = "com.nokelock..ACTION_BLE_REAL_DATA";
    public static final String EXTRA_DATA = "data";

    /** AES-128 key of the lock, filled byte by byte by the callers */
    public static byte[] key = new byte[16];
    public static byte[] password = new byte[6];
    public static byte[] token = new byte[4];

    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_BLE_REAL_DATA);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }
}
