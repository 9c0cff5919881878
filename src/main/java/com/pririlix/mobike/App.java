/*
 * Application subclass that holds app-wide state: a static self reference set in onCreate, the
 * signed-in User loaded lazily from the CM.Prefer preferences file, and a BluetoothLeService
 * reference passed in through its setter. setUser merges into the one held User and cacheUser
 * stores it back as JSON, so every holder of that instance sees updates. QQ Zone and WeChat keys
 * are registered with PlatformConfig at construction.
 */
package com.pririlix.mobike;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.service.BluetoothLeService;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

public class App extends Application{
    private static App app;
    public static List<BaseActivity> list = new ArrayList<BaseActivity>();
    public static int exit = 1;
    private BluetoothLeService bluetoothLeService;
    private User user;
    public App(){
        PlatformConfig.setQQZone(CM.QQ_APPID, CM.QQ_APPSECRET);
        PlatformConfig.setWeixin(CM.WX_APPID, CM.WX_APPSECRET);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
    /**
     * Returns null until onCreate has run; getInstance(Context) casts the application context
     * instead and works whenever a Context is at hand.
     */
    public static App getInstance(){
        return app;
    }
    public static App getInstance(Context context){
        return (App) context.getApplicationContext();
    }
    /**
     * Both accessors go through getCurrentUser, so the User is never null, though on first run or
     * after clearUserInfo it is a freshly constructed one.
     */
    public String getuserid(){
        return getCurrentUser().getUserId();
    }
    public String gettoken(){
        return getCurrentUser().getToken();
    }
    public User getCurrentUser(){
        // Double-checked locking: the lock is taken only while no User is held, and the inner
        // check stops two threads from both loading it. If fromJson yields null, an empty User is
        // used instead.
        if (user == null) {
            synchronized (this){
                if(user == null){
                    SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                    user = YUtils.fromJson(sp.getString(CM.SAVE_USER,""),User.class);
                    if(user == null){
                        user = new User();
                    }
                }
            }
        }
        return user;
    }

    public BluetoothLeService getBluetoothLeService(){
        return bluetoothLeService;
    }
    public void setBluetoothLeService(BluetoothLeService bluetoothLeService){
        this.bluetoothLeService = bluetoothLeService;
    }
    public void clearUserInfo(){
        // The empty User is cached first, then every key in the preferences file is cleared, the
        // saved user included.
        setUser(new User());
        SharedPreferences preferences = this.getSharedPreferences(CM.Prefer,MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    public void setUser(User user){
        // Copies each listed field into the held object instead of replacing it, so references
        // held elsewhere stay current; fields not listed keep their old values. The argument must
        // be non-null here because its getters are called.
        if(this.user != null) {
            this.user.setBalance(user.getBalance());
            this.user.setCreditScore(user.getCreditScore());
            this.user.setDeposit(user.isDeposit());
            this.user.setInvitationCode(user.getInvitationCode());
            this.user.setImageUrl(user.getImageUrl());
            this.user.setLatitude(user.getLatitude());
            this.user.setLongitude(user.getLongitude());
            this.user.setMobile(user.getMobile());
            this.user.setNickname(user.getNickname());
            this.user.setOrderId(user.getOrderId());
            this.user.setPasswordErrorLocked(user.isPasswordErrorLocked());
            this.user.setRealName(user.getRealName());
            this.user.setSex(user.getSex());
            this.user.setStatus(user.getStatus());
            this.user.setOrderStartTime(user.getOrderStartTime());
            this.user.setToken(user.getToken());
            this.user.setUserId(user.getUserId());
            this.user.setUserType(user.getUserType());
            this.user.setVerified(user.isVerified());
            this.user.setBikeNo(user.getBikeNo());
            this.user.setUnlockNo(user.getUnlockNo());
            this.user.setIsRefundBalance(user.getIsRefundBalance());
            this.user.setBikeType(user.getBikeType());
            this.user.setMac(user.getMac());
            this.user.setDepositAmount(user.getDepositAmount());
            this.user.setSafetyFee(user.getSafetyFee());
        }else this.user = user;
        cacheUser();
    }
    public void cacheUser(){
        SharedPreferences sp = this.getSharedPreferences(CM.Prefer,MODE_PRIVATE);
        Gson g = new Gson();
        sp.edit().putString(CM.SAVE_USER, g.toJson(user)).apply();
    }

}
