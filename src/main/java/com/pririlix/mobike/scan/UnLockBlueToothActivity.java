/*
 * Unlocks a bike lock over Bluetooth LE and opens an order once the lock reports open. onCreate
 * parses the key and password extras into the shared SampleGattAttributes arrays, connects to the
 * user's stored MAC and starts a progress animation. Broadcasts drive the exchange: after service
 * discovery the handler writes gettoken. parseData decrypts each reply with the key, stores the
 * returned token and asks the handler to write the next frame. An open or unlocked reply leads to
 * createOrder, and number gates it so that only the first such reply creates an order.
 */
package com.pririlix.mobike.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.service.BluetoothLeService;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.usercenter.track.LocationTraceService;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.HexUtils;
import com.pririlix.mobike.utils.SampleGattAttributes;
import com.pririlix.mobike.utils.ToastUtils;

import java.util.Map;

public class UnLockBlueToothActivity extends BaseActivity {
    private static final String TAG = "UnLockBlueToothActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_bluetooth);
        bike_text = $(R.id.bike_text);
        progressBar = $(R.id.progressBar);
        setupAppbar();
        //连接蓝牙
        user = App.getInstance(this).getCurrentUser();
        mac = user.getMac();
        key = getIntent().getStringExtra("key");
        password = getIntent().getStringExtra("password");
        bikeNO = getIntent().getStringExtra("bikeNO");
        //把逗号分隔的key和password解析为字节
        String[] keys = key.split("[,]");
        String[] passwords = password.split("[,]");
        for (int i = 0; i < keys.length; i++) {
            SampleGattAttributes.key[i] = Byte.parseByte(keys[i]);
        }
        for (int j = 0; j < passwords.length; j++) {
            SampleGattAttributes.password[j] = Byte.parseByte(passwords[j]);
        }
        // The receiver is registered before connecting so no broadcast from this connection is
        // missed; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());
        // With no stored MAC no connection is attempted, yet the receiver and the progress thread
        // still start.
        if (!TextUtils.isEmpty(mac)) {
            App.getInstance(this).getBluetoothLeService().connect(mac);
        }
        // Starts the progress animation. It runs apart from the Bluetooth exchange and stops short
        // of the end, leaving the final 100 to parseData.
        thread.start();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case SampleGattAttributes.ACTION_GATT_CONNECTED:
                    break;
                // A dropped connection closes the screen; the exchange is not retried here.
                case SampleGattAttributes.ACTION_GATT_DISCONNECTED:
                    bike_text.setText("连接断开请重新尝试......");
                    ToastUtils.showShort(UnLockBlueToothActivity.this, "连接断开请重新尝试......");
                    finish();
                    break;
                case SampleGattAttributes.ACTION_GATT_SERVICES_DISCOVERED:
                    // The first frame is written 300 ms after services are found rather than at
                    // once.
                    handler.sendEmptyMessageDelayed(0, 300);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    break;
                // Each notification carries a hex string, which parseData decrypts.
                case SampleGattAttributes.ACTION_BLE_REAL_DATA: {
                    String data = intent.getStringExtra(SampleGattAttributes.EXTRA_DATA);
                    parseData(data);
                }
                break;
            }
        }
    };
    /**
     * Writes one frame per message: 0 writes gettoken, while 2 and 3 build frames from the token
     * that parseData stored, so they must not run before a token reply has been parsed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    App.getInstance(UnLockBlueToothActivity.this).getBluetoothLeService().writeCharacteristic(gettoken);
                    Log.i(TAG, "onReceive:handle0 ");
                }
                break;
                case 2: {
                    // 16 bytes: three fixed bytes, the first six password bytes, the four token
                    // bytes, then three zero bytes. password must therefore hold at least six
                    // entries.
                    sendDataBytes = new byte[]{0x05, 0x01, 0x06, SampleGattAttributes.password[0], SampleGattAttributes.password[1], SampleGattAttributes.password[2], SampleGattAttributes.password[3]
                            , SampleGattAttributes.password[4], SampleGattAttributes.password[5], SampleGattAttributes.token[0], SampleGattAttributes.token[1], SampleGattAttributes.token[2]
                            , SampleGattAttributes.token[3], 0x00, 0x00, 0x00};
                    App.getInstance(UnLockBlueToothActivity.this).getBluetoothLeService().writeCharacteristic(sendDataBytes);
                    Log.i(TAG, "onReceive:handle2 ");
                }
                break;
                case 3: {
                    // 16 bytes: four fixed bytes, the four token bytes, then eight zero bytes.
                    sendDataBytes = new byte[]{0x05, 0x0e, 0x01, 0x01
                            , SampleGattAttributes.token[0], SampleGattAttributes.token[1], SampleGattAttributes.token[2]
                            , SampleGattAttributes.token[3], 0x00, 0x00, 0x00, 0x00
                            , 0x00, 0x00, 0x00, 0x00,};
                    App.getInstance(UnLockBlueToothActivity.this).getBluetoothLeService().writeCharacteristic(sendDataBytes);
                    Log.i(TAG, "onReceive:handle3 ");
                }
                break;
            }
        }
    };

    /**
     * 解析收到的数据
     *
     * @param data
     */
    private void parseData(String data) {
        // The hex data must decode to at least 16 bytes or arraycopy throws. Only the first 16
        // bytes are decrypted with the shared key, and the result is matched by its uppercase hex
        // prefix.
        byte[] values = HexUtils.hexStringToBytes(data);
        byte[] block = new byte[16];
        System.arraycopy(values, 0, block, 0, 16);
        byte[] decrypt = BluetoothLeService.Decrypt(block, SampleGattAttributes.key);
        String decryptString = HexUtils.bytesToHexString(decrypt).toUpperCase();
        if (decryptString.startsWith("0602")) {
            // Besides the prefix, the decrypted block must be exactly 16 bytes. The token comes
            // from bytes 3 to 6, and bytes 7 and 10 are kept in fields. Message 3 follows after
            // 200 ms and writes a frame carrying this token.
            if (decrypt != null && decrypt.length == 16 && decrypt[0] == 0x06 && decrypt[1] == 0x02) {
                SampleGattAttributes.token[0] = decrypt[3];
                SampleGattAttributes.token[1] = decrypt[4];
                SampleGattAttributes.token[2] = decrypt[5];
                SampleGattAttributes.token[3] = decrypt[6];
                chipType = decrypt[7];
                devType = decrypt[10];
                handler.sendEmptyMessageDelayed(3, 200);
            }
        } else if (decryptString.startsWith("0502")) {
            // A reply starting "05020101" is treated as a failure and any other "0502" reply as a
            // success. A failure leaves the screen open and writes nothing further.
            if (decryptString.startsWith("05020101")) {
                ToastUtils.showShort(UnLockBlueToothActivity.this, "开锁失败");
                bike_text.setText("开锁失败......");
            } else {
                progressBar.setProgress(100);
                bike_text.setText("开锁成功,开始骑行......");
                // number stays 1 until the first order succeeds, so a repeated success reply does
                // not create a second order.
                if (number == 1) {
                    createOrder();
                }
            }
        } else if (decryptString.startsWith("050F")) {
            // A reply of "050F0101" leads to message 2, which writes the frame with password and
            // token. Any other "050F" reply is shown as an open lock and goes straight to
            // createOrder.
            if (decryptString.startsWith("050F0101")) {
                handler.sendEmptyMessage(2);
                Log.i(TAG, "onReceive：锁关闭 ");
            } else {
                bike_text.setText("锁为开启状态,请骑行......");
                progressBar.setProgress(100);
                if (number == 1) {
                    createOrder();
                }
            }
        }
    }

    //创建订单
    private void createOrder() {
        // The start point and area are read from the cached user record as they stand.
        Map<String, String> mp = DataHandler.getNewParams("/home/createOrder");
        mp.put("bikeNo", bikeNO);
        mp.put("startPointX", user.getLongitude());
        mp.put("startPointY", user.getLatitude());
        mp.put("city", user.getCity());
        mp.put("district", user.getDistrict());
        mp.put("subdistrict", user.getSubdistrict());
        mp.put(CM.TOKEN, user.getToken());
        mp.put(CM.USER_ID, user.getUserId());
        DataHandler.sendTrueRequest(mp, UnLockBlueToothActivity.this, orderCallBack, true);
    }

    private VolleyRequest.CallResult orderCallBack = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                JsonObject data = json.get(CM.Data).getAsJsonObject();
                // The order id is stored before the trace service starts because the service
                // intent carries it under "t_r_a".
                user.setOrderId(data.get("orderId").getAsString());
                user.setBikeNo(bikeNO);
                user.setBikeType("2");
                Intent intent = new Intent(UnLockBlueToothActivity.this, LocationTraceService.class);
                intent.putExtra(LocationTraceService.TRACE, user.getOrderId());
                startService(intent);
                // Raising number to 2 stops parseData from calling createOrder on later open
                // replies.
                number++;
                user.setOrderStartTime(System.currentTimeMillis());
                App.getInstance(UnLockBlueToothActivity.this).cacheUser();
                App.exit = 2;
                Intent it = new Intent(UnLockBlueToothActivity.this, RideTimingActivity.class);
                startActivity(it);

            } else {
                // On any other code the connection is dropped and no order is stored.
                ToastUtils.showShort(UnLockBlueToothActivity.this, "骑行失败");
                App.getInstance(UnLockBlueToothActivity.this).getBluetoothLeService().disconnect();
            }
        }
    };
    private User user;
    /**
     * Fixed 16-byte frame written first, before any token is known.
     */
    byte[] gettoken = new byte[]{0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00
            , 0x00, 0x00, 0x00, 0x00, 0x00
            , 0x00, 0x00, 0x00, 0x00};
    byte[] sendDataBytes = null;
    private String mac;
    private String key;
    private String password;
    private String bikeNO;

    /**
     * Advances the bar by max/30 every 500 ms while it is below max-10. With max 100 the step is
     * 3, so from 0 the bar takes 30 steps, about 15 seconds, to reach 90 and stop.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            int max = progressBar.getMax();
            try {
                while (progressBar.getProgress() < max - 10) {
                    int i = max / 30;
                    int currentprogress = progressBar.getProgress();
                    progressBar.setProgress(currentprogress + i);
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });
    String battery = "";
    private static TextView bike_text;
    private ProgressBar progressBar;
    private byte chipType;
    private byte devType;
    /**
     * Stays 1 until orderCallBack succeeds.
     */
    private int number = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: OnDestoty执行了");
        // Nulled after unregistering so the receiver is never unregistered twice.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // The static view is let go with the screen; setTextValue does nothing until the next one.
        bike_text = null;
    }

    public static void setTextValue(String state) {
        if (bike_text != null) bike_text.setText(state);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave while unlocking; other keys return false
        // without reaching the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }

}
