/*
 * Shows a splash screen while trying to get a location fix and refresh the logged-in user from the
 * server, then moves on to the guide or login screen. Handler message 1 acts as the timer:
 * startTiming schedules it after MaxDelay, and a successful fix or a refused permission calls
 * endTiming to reschedule it sooner. When the message arrives, next() runs once, stops location
 * updates and finishes the activity. Location fixes and the user-message reply both write into the
 * App's current user. A stored version code and a guided flag in SharedPreferences decide which
 * screen follows.
 */
package com.pririlix.mobike.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.login.LoginActivity;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.service.BluetoothLeService;
import com.pririlix.mobike.usercenter.track.LocationTraceService;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;

import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    private final String versionCode = "app_version_code", hasGuided = "app_guided";
    private int curCode, preCode;
    private SharedPreferences sp;
    private String mac = "";
    /**
     * MaxDelay is the fallback wait when no fix arrives, and MinDelay caps the wait that endTiming
     * schedules.
     */
    private final long MaxDelay = 5000, MinDelay = 1000;
    private boolean handled;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 can be scheduled again by each endTiming call; the handled flag makes sure
            // next() runs only once.
            if (!handled) {
                handled = true;
                if (client != null) {
                    client.stopLocation();
                }
                next();
            }
        }
    };
    private long startTime;
    private User user; //当前用户

    private AMapLocationClient client;
    private AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // Fields are written only when the error code is 0. Updates keep coming because
                // the client isn't in once-only mode, and each successful fix calls endTiming
                // again, which restarts the short timer.
                if (location.getErrorCode() == 0) {
                    User user = App.getInstance(SplashActivity.this).getCurrentUser();
                    user.setLatitude(location.getLatitude() + "");
                    user.setLongitude(location.getLongitude() + "");
                    user.setCity(location.getCity());
                    endTiming();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_act);
        PackageManager pm = getPackageManager();
        user = App.getInstance().getCurrentUser();
        getUserMessage();
        curCode = 0;
        // If the package lookup fails, curCode stays 0, which matches the default preCode.
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            curCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        preCode = sp.getInt(versionCode, 0);
        // Without the permission, locating waits for onRequestPermissionsResult.
        if (PermissionUtil.checkLocationPermission(this)) {
            locate();
        } else {
            PermissionUtil.requestPermission(this, PermissionUtil.locationPermission);
        }

        // startTiming runs whether or not the permission is held, so the MaxDelay fallback is
        // always scheduled.
        startTiming();
        mac = user.getMac();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the grant result doesn't qualify, the wait is shortened so the screen doesn't hold
        // for the full MaxDelay.
        if (PermissionUtil.partiallyGranted(grantResults)) {
            locate();
        } else {
            endTiming();
        }
    }

    private void next() {
        // Login opens only when the version is unchanged and the guided flag is true. Otherwise,
        // for example with curCode 5 and preCode 4 after an update, the guide opens and the new
        // code is stored with the flag reset to false.
        if (curCode == preCode && sp.getBoolean(hasGuided, false)) {
            YUtils.startActivity(this, LoginActivity.class);
        } else {
            YUtils.startActivity(this, GuideActivity.class);
            sp.edit().putInt(versionCode, curCode).putBoolean(hasGuided, false).apply();
        }
        // The Bluetooth LE service is started on both paths.
        Intent it = new Intent(this, BluetoothLeService.class);
        startService(it);
        overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
        finish();
    }

    private void locate() {
        client = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // The client asks for continuous, cached, high-accuracy updates rather than a single fix.
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        option.setLocationCacheEnable(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        client.setLocationOption(option);
        client.setLocationListener(listener);
        client.startLocation();
    }

    private void startTiming() {
        startTime = SystemClock.elapsedRealtime();
        mHandler.sendEmptyMessageDelayed(1, MaxDelay);
        startTrace();
    }

    private void startTrace() {
        User user = App.getInstance(this).getCurrentUser();
        // Tracing starts only for a logged-in user who has an order id.
        if (user.isLogIn() && !TextUtils.isEmpty(user.getOrderId())) {
            Intent intent = new Intent(this, LocationTraceService.class);
            intent.putExtra(LocationTraceService.TRACE, user.getOrderId());
            startService(intent);
        }
    }

    private void endTiming() {
        mHandler.removeMessages(1);
        // The screen stays up about one second from startTime. For example, 300 ms elapsed gives
        // min(max(0, 700), 1000) = 700, and 1500 ms elapsed gives max(0, -500) = 0, so the message
        // fires right away.
        long delay = Math.min(Math.max(0, 1000 - SystemClock.elapsedRealtime() + startTime), MinDelay);
        mHandler.sendEmptyMessageDelayed(1, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The pending message is removed so next() doesn't open another screen after the user
        // leaves.
        mHandler.removeMessages(1);
        if (client != null) {
            client.stopLocation();
        }
        super.onBackPressed();
    }

    private VolleyRequest.CallResult userMessageCallback = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                // The server's user replaces the current one but keeps the old mac and token. The
                // old order start time carries over only when the new user has an order id and
                // that time is non-zero.
                User user = YUtils.fromJson(json.get(CM.Data).getAsJsonObject().get("user"), User.class);
                User oldUser = App.getInstance(SplashActivity.this).getCurrentUser();
                user.setMac(oldUser.getMac());
                user.setToken(oldUser.getToken());
                if (!TextUtils.isEmpty(user.getOrderId()) && oldUser.getOrderStartTime() != 0) {
                    user.setOrderStartTime(oldUser.getOrderStartTime());
                }
                App.getInstance(SplashActivity.this).setUser(user);
            }
        }
    };

    private void getUserMessage() {
        // The request uses the user captured in onCreate and is sent only if that user is logged
        // in.
        if (user.isLogIn()) {
            Map<String, String> map = DataHandler.getNewParams("/user/findusermessage");
            map.put(CM.TOKEN, user.getToken());
            map.put(CM.USER_ID, user.getUserId());
            DataHandler.sendTrueRequest(map, this, userMessageCallback, false);
        }
    }
}
