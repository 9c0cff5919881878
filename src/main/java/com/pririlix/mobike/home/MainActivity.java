/*
 * Shows the home screen: a map fragment, a side drawer of account links, and buttons that open
 * scanning, recharge and other screens, with the current user bound to the layout. On creation it
 * fetches system options from the server, which may first ask the user to pick a city, then
 * fetches that city's prices and stores both results in the CM.Prefer preferences. That same
 * response also leads to the child warning banner and, when the server's version is newer, an
 * update dialog. A user with an open order is sent straight to the ride timing screen with
 * location tracing started. The user object mUser is read and changed by most handlers and cached
 * through App, while a broadcast receiver rebinds the user for as long as the activity lives.
 */
package com.pririlix.mobike.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.auth.AuthActivity;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.databinding.ActivityMainBinding;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.scan.RideTimingActivity;
import com.pririlix.mobike.service.EventsActivity;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.usercenter.AboutUsActivity;
import com.pririlix.mobike.usercenter.ChildWarnActivity;
import com.pririlix.mobike.usercenter.DirectActivity;
import com.pririlix.mobike.usercenter.InviteActivity;
import com.pririlix.mobike.usercenter.UserCenterActivity;
import com.pririlix.mobike.usercenter.journey.MyJourneyActivity;
import com.pririlix.mobike.usercenter.track.LocationTraceService;
import com.pririlix.mobike.usercenter.wallet.MyWalletActivity;
import com.pririlix.mobike.usercenter.wallet.RechargeActivity;
import com.pririlix.mobike.utils.ActivityUtils;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.VersionUtils;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.GuideDialog;
import com.zbar.lib.CaptureActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance in the process. It starts at 1 and grows in each
     * onDestroy. findLatestVersion compares it with 1 to show an optional update only until the
     * first instance has been destroyed.
     */
    private static int launchCount = 1;
    private DrawerLayout drawerLayout;
    private BroadcastReceiver receiver1;
    private ActivityMainBinding mBinding;
    private User mUser;
    /**
     * Registered for CM.REFRESH_USER in onCreate and unregistered in onDestroy. Each broadcast
     * rebinds the layout to the user App currently holds.
     */
    private UpdateReceiver receiver = new UpdateReceiver();
    /**
     * Holds the most recent version dialog, so the version_close click in onClick can dismiss it.
     */
    private Dialog dialog;
    private String city;
    private RelativeLayout childWarnLayout;
    private TextView walletcount;

    /**
     * Request code passed to UserCenterActivity; onActivityResult matches it before reloading the
     * avatar.
     */
    private static int UPDATE_AVATAR = 711;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = App.getInstance(this).getCurrentUser();
        // The layout is bound to the user read just before this, so views bound to User fields
        // show its data from the first frame.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        mBinding.setUser(mUser);



        // Asynchronous. Its callback later calls getNetData and initUI, so the child warning
        // banner stays unset until the options response arrives.
        getSystemOptions();


        mBinding.bnUnlock.setOnClickListener(this);
        mBinding.bnUsing.setOnClickListener(this);
        mBinding.bnInstruction.setOnClickListener(this);
        mBinding.bnUsercenter.setOnClickListener(this);
        mBinding.bnEvents.setOnClickListener(this);
        mBinding.bnRecharge.setOnClickListener(this);
        mBinding.usercenter.setOnClickListener(this);
        mBinding.journey.setOnClickListener(this);
        mBinding.wallet.setOnClickListener(this);
        mBinding.invite.setOnClickListener(this);
        mBinding.guide.setOnClickListener(this);
        mBinding.aboutUs.setOnClickListener(this);
        mBinding.bnSafe.setOnClickListener(this);
        // Fetched before showWalletCount because that method writes to this view.
        walletcount = $(R.id.walletcount);
        showWalletCount();
        if (!TextUtils.isEmpty(mUser.getImageUrl())) {
            YUtils.setUserHead(this, mUser, mBinding.userHead);
        }

        setupAppbar();

        // The guide runs only while the hasGuided flag is unset. showGuideDialog sets the flag
        // only after a successful response, so a failed request means the guide is tried again on
        // the next creation.
        if (!getSharedPreferences(CM.Prefer, MODE_PRIVATE).getBoolean(hasGuided, false)) {
            showGuideDialog();
        }



        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Looks up an existing fragment first, so a restored activity reuses it instead of adding
        // a second map on top of the first.
        MapFragment mapFragment =(MapFragment)getSupportFragmentManager().findFragmentById(R.id.map_frame);
        if (mapFragment==null){
             mapFragment = MapFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),mapFragment,R.id.map_frame   );
        }
        drawerLayout = findViewById(R.id.drawerLayout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CM.REFRESH_USER);
        registerReceiver(receiver, filter);



        // A non-empty order id means a ride is still open. The trace service is started with that
        // id, the ride timing screen is opened, and this activity finishes, so the home screen is
        // not left under the ride screen.
        if (!TextUtils.isEmpty(mUser.getOrderId())) {
            Intent intent=new Intent(this,LocationTraceService.class);
            intent.putExtra(LocationTraceService.TRACE,mUser.getOrderId());
            startService(intent);
            YUtils.startActivity(this,RideTimingActivity.class);
            finish();
        }

    }

    /**
     * Called from onCreate, onResume and after a ride ends, so the label follows any balance
     * change made while another screen was open.
     */
    private void showWalletCount() {
        BigDecimal bd = BigDecimal.valueOf(mUser.getBalance());
        // Rounds the balance as written half up to one decimal for display. For example, a balance
        // of 2.96 shows as "3.0元", 3.14 as "3.1元" and 1.15 as "1.2元".
        double resultvalue = bd.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
        walletcount.setText(resultvalue+"元");
    }

    /**
     * Run from the system options callback once the warning title has been stored, so the
     * preference read here holds the fresh title.
     */
    private void initUI() {
        TextView childWarnText = findViewById(R.id.chid_warntv);
        childWarnText.setText(getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.app_warning_title, ""));
        childWarnLayout = findViewById(R.id.childtext);
        // The banner shows only when all four hold: balance not negative, user verified, no open
        // order and isSafe true. Any one failing hides it with GONE, so it takes no space.
        if (mUser.getBalance()>=0 &&mUser.isVerified() &&TextUtils.isEmpty(mUser.getOrderId()) &&mUser.isSafe() ) {

            childWarnLayout.setVisibility(View.VISIBLE);
        }else {
            childWarnLayout.setVisibility(View.GONE);
        }
        childWarnLayout.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        showWalletCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_unlock:
                // A value of 1 means a refund request is in progress; riding is blocked and no
                // permission or GPS check is made.
                if (mUser.getIsRefundBalance()==1){
                    ToastUtils.showShort(this,"您正退款申请中，无法继续用车。");
                    break;
                }
                // With permission, the scanner opens only when YUtils.openGpsIfNot returns true.
                // Without it, permission is requested and the answer arrives in
                // onRequestPermissionsResult.
                if (PermissionUtil.checkLocationPermission(this)) {
                    if (YUtils.openGpsIfNot(this)) {
                        YUtils.startActivity(this, CaptureActivity.class);
                    }
                } else {
                    PermissionUtil.requestPermission(this, PermissionUtil.locationPermission);
                }
                break;
            case R.id.bn_using:
                // Ends the current order on the server, sending the user's stored longitude and
                // latitude as the end point together with the token and user id.
                final Map<String, String> mp = DataHandler.getNewParams("/home/finishOrder");
                mp.put("orderId", mUser.getOrderId());
                mp.put("endPointX", mUser.getLongitude());
                mp.put("endPointY", mUser.getLatitude());
                mp.put(CM.TOKEN, mUser.getToken());
                mp.put(CM.USER_ID, mUser.getUserId());
                DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            ToastUtils.showShort(MainActivity.this, "行程已结束");
                            // On success the order and its start time are cleared and the balance is
                            // replaced by the userBalance the server returns in Data. The result is
                            // then cached and the new balance shown.
                            mUser.setOrderId("");
                            mUser.setOrderStartTime(0);
                            mUser.setBalance(json.get(CM.Data).getAsJsonObject().get("userBalance").getAsDouble());
                            App.getInstance(MainActivity.this).cacheUser();
                            showWalletCount();

                        }
                    }
                }, true);
                break;
            case R.id.bn_instruction:
                YUtils.startActivity(this, AuthActivity.class);
                break;
            case R.id.bn_usercenter:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.bn_events:
                YUtils.startActivity(this, EventsActivity.class);
                break;
            case R.id.bn_recharge:
                YUtils.startActivity(this, RechargeActivity.class);
                break;
            // Started for a result so that onActivityResult can reload the avatar when the user
            // center returns RESULT_OK.
            case R.id.usercenter:
                YUtils.startActivityForResult(this, UserCenterActivity.class,UPDATE_AVATAR);
                break;
            case R.id.journey:
                YUtils.startActivity(this, MyJourneyActivity.class);
                break;
            case R.id.wallet:
                YUtils.startActivity(this, MyWalletActivity.class);
                break;
            case R.id.invite:
                YUtils.startActivity(this, InviteActivity.class);
                break;
            case R.id.about_us:
                YUtils.startActivity(this, AboutUsActivity.class);
                break;
            case R.id.bn_safe:
                YUtils.startActivity(this, AuthActivity.class);
                break;
            case R.id.childtext://查看儿童提醒
                YUtils.startActivity(this, ChildWarnActivity.class);
                break;
            case R.id.guide:
                YUtils.startActivity(this, DirectActivity.class);
                break;
            // Reaches here only from the version dialog, whose image and close views use this
            // activity as their click listener. Tapping the image opens the app's download page in
            // a viewer.
            case R.id.version_image://版本更新图片
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.pririlix.mobike");
                intent.setData(content_url);
                startActivity(intent);
                break;

            // dialog is null until showVersionDialog has run, hence the check.
            case R.id.version_close://版本更新关闭
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by the unlock button uses this code. A toast tells the user when
        // PermissionUtil.partiallyGranted reports false, and the scan is not started then.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (!PermissionUtil.partiallyGranted(grantResults)) {
                ToastUtils.showShort(this, "定位权限未打开");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Counted before the receiver is unregistered. Any later instance in the same process sees
        // a value above 1 and skips optional update dialogs.
        launchCount++;
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private long lastSavedTime = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the cached user at most once a minute while pausing. elapsedRealtime counts from
        // boot and does not jump when the wall clock changes. For example, a pause at 30 s after
        // the last save skips the write, and one at 61 s saves and resets the timer.
        if (lastSavedTime == 0 || SystemClock.elapsedRealtime() - lastSavedTime > 60 * 1000) {
            lastSavedTime = SystemClock.elapsedRealtime();
            App.getInstance(this).cacheUser();
        }
    }

    /**
     * Takes orderId, bikeNo and passWord extras from the intent. Only the order id is stored on
     * the user; the bike number and unlock password are shown in a dialog that outside taps cannot
     * close, only its start button.
     */
    public void startJourney(Intent intent) {
        mUser.setOrderId(intent.getStringExtra("orderId"));
        String bikeNo = intent.getStringExtra("bikeNo");
        String passWord = intent.getStringExtra("passWord");


        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_pwd, null);
        ab.setView(view);
        final AlertDialog dialog = ab.create();
        dialog.setCanceledOnTouchOutside(false);

        TextView bikeNum = view.findViewById(R.id.bike_no);
        TextView bikePwd = view.findViewById(R.id.bike_pwd);
        bikeNum.setText("车辆编号：" + bikeNo);
        bikePwd.setText("开锁密码：" + passWord);
        view.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Caches the user with the new order id so that a later onCreate finds the open order and
        // goes to the ride timing screen.
        App.getInstance(this).cacheUser();
    }

    /**
     * Loads global settings. Every success runs, in order: a city choice that leads to getNetData,
     * storing eight settings, initUI, then the version check. Any non-success code skips all of
     * them.
     */
    private void getSystemOptions() {
        Map<String, String> mp = DataHandler.getNewParams("/home/systemOptions");
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                    JsonElement citys = asJsonObject.get("citys");
                    JsonArray array = citys.getAsJsonArray();
                    final List<String> cityList = new ArrayList<String>();
                    // Fills cityList in server order; the city field is overwritten on each pass.
                    for (int i = 0; i < array.size(); i++) {
                        city = array.get(i).getAsString();
                        cityList.add(i, city);
                    }
                    SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                    // When the user's city is not in the served list, a dialog that cannot be
                    // cancelled makes the user pick one. Prices are then fetched for the chosen
                    // city. Otherwise they are fetched at once for the existing city.
                    if (!cityList.contains(mUser.getCity())) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setTitle("请选择您所在的城市");
                        builder.setCancelable(false);
                        final String[] cities = cityList.toArray(new String[cityList.size()]);
                        //参数链2:dialog里面的item方返回的包含所有城市的数组
                        //参数链3:dialog里面的item被选中的监听
                        builder.setItems(cities, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 该方法里面有一个int which参数,该参数是点击item的position
                                mUser.setCity(cities[which]);
                                getNetData();
                                Toast.makeText(MainActivity.this, "您选择的城市为：" + cities[which], Toast.LENGTH_SHORT).show();
                            }
                        });
                        //将dialog显示出来
                        builder.show();
                    } else {
                        getNetData();
                    }
                    // Stored with apply, which updates the in-memory preferences right away.
                    // initUI and the version read below therefore see these values even though the
                    // disk write may finish later.
                    sp.edit()
                            .putString(CM.SettingGuide, asJsonObject.get("app_guide").getAsString())
                            .putString(CM.SettingInvite, asJsonObject.get("app_invitation").getAsString())
                            .putString(CM.UserPolicy, asJsonObject.get("user_policy").getAsString())
                            .putString(CM.ServiceNumber, asJsonObject.get("csc_number").getAsString())
                            .putString(CM.JourneyShare, asJsonObject.get("app_order_share").getAsString())
                            .putString(CM.app_warning_title, asJsonObject.get("app_warning_title").getAsString())
                            .putString(CM.app_warning, asJsonObject.get("app_warning").getAsString())
                            .putString(CM.android_version, asJsonObject.get("android_version").getAsString())
                            .apply();


                    initUI();
                    String android_version = getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.android_version, "");
                    // If no version is stored, no update check follows. Versions are compared
                    // part by part as numbers, so "1.10" is above "1.9" and "1.0.1" above "1.0".
                    if (!TextUtils.isEmpty(android_version)) {
                        String[] newVersion = android_version.split("\\.");
                        String[] appVersion = VersionUtils.getAppVersionName(MainActivity.this).split("\\.");
                        int diff = 0;
                        // Missing parts count as 0, and the loop stops at the first part that
                        // differs. For example, a server version of 2.1 against an app version of
                        // 2.0.9 gives 2-2=0, then 1-0=1, so diff is 1 and the check runs. A part
                        // that is not a number makes Integer.parseInt throw NumberFormatException.
                        for (int i = 0; diff == 0 && i < Math.max(newVersion.length, appVersion.length); i++) {
                            diff = (i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0)
                                    - (i < appVersion.length ? Integer.parseInt(appVersion[i]) : 0);
                        }
                        if (diff > 0) {
                            findLatestVersion();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches prices for mUser's current city and stores the deposit, unit price, unit minute and
     * safety fee. Callers must set the city first, since it is sent as a parameter.
     */
    private void getNetData() {
        Map<String, String> map = DataHandler.getNewParams("/home/cityOptions");
        map.put("city", mUser.getCity());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                    // commit writes synchronously on the callback's thread, so the values are on
                    // disk before the binding update below.
                    sp.edit()
                            .putString(CM.DepositAmount, data.get("deposit_amount").getAsString())
                            .putFloat(CM.UnitPrice, data.get("unit_price").getAsFloat())
                            .putInt(CM.UnitMinute, data.get("unit_minute").getAsInt())
                            .putFloat(CM.SafetyFee, data.get("safety_fee").getAsFloat())
                            .commit();

                    // Any fee above zero sets the binding flag; zero or a negative fee clears it.
                    mBinding.setNeedSafetyFee(data.get("safety_fee").getAsFloat() > 0);
                }
            }
        });
    }

    /**
     * 更新登录信息时，需要发广播给mainactivity,以便重新加载用户信息。
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the layout binding gets the user App now holds; the mUser field is not
            // reassigned here.
            mBinding.setUser(App.getInstance(context).getCurrentUser());
        }
    }

    /**
     * Asks the server for the latest release's image and type. Type 1 always shows the dialog. Any
     * other type shows it only while launchCount is 1, which means no MainActivity has been
     * destroyed yet in this process.
     */
    private void findLatestVersion() {
        Map<String, String> mp = DataHandler.getNewParams("/home/findLatestVersion");
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    String imageUrl = data.get("versionImage").getAsString();
                    int type = data.get("versionType").getAsInt();
                    //1-强制更新弹窗
                    if (type == 1 || launchCount == 1) {
                        showVersionDialog(type, imageUrl);
                    }
                }
            }
        });
    }

    private void showVersionDialog(int type, String imageUrl) {
        // Stored in the field so that the close button handled in onClick can dismiss this dialog.
        dialog = new Dialog(this, R.style.CustomDialog);
        View view = View.inflate(this, R.layout.dialog_version, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // 监听返回按钮
        dialog.setOnKeyListener(keylistener);
        dialog.show();
        ImageView version_image = view.findViewById(R.id.version_image);
        ImageView version_close = view.findViewById(R.id.version_close);
        Glide.with(this).load(imageUrl).into(version_image);
        // For type 1 the close view is hidden. Since outside touches and the back key are also
        // blocked, the only action left is tapping the image.
        if (type == 1) {//不可以关闭
            version_close.setVisibility(View.GONE);

        }
        version_close.setOnClickListener(this);
        version_image.setOnClickListener(this);
    }

    /**
     * Returning true consumes the event. Key events for back with repeat count 0, which covers the
     * first press and its release, never reach the dialog's default handling, so back cannot
     * cancel it.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are required, so a cancelled user center screen or another request
        // leaves the current avatar in place.
        if (resultCode == RESULT_OK &&requestCode == UPDATE_AVATAR) {
            YUtils.setUserHead(this, mUser, mBinding.userHead);
        }
    }

    /**
     * Preference key in CM.Prefer whose true value marks that the guide has been shown.
     */
    private final String hasGuided = "use_guided";

    /**
     * Loads guide pages and shows them in a GuideDialog. Each entry maps the server fields image,
     * title and desc to the keys image, title and content. The raw array is also kept under
     * CM.USE_GUIDE for later reading.
     */
    private void showGuideDialog() {
        final Map<String, String> mp = DataHandler.getNewParams("/home/guide");
        DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    JsonArray array = data.get("guides").getAsJsonArray();
                    List<Map<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        JsonObject result = array.get(i).getAsJsonObject();
                        map.put("image", result.get("image").getAsString());
                        map.put("title", result.get("title").getAsString());
                        map.put("content", result.get("desc").getAsString());
                        list.add(map);
                    }
                    SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
                    // The flag is set only when the request succeeds, before the dialog is shown,
                    // so the guide appears once per install unless the preferences are cleared.
                    sp.edit().putString(CM.USE_GUIDE, array.toString()).putBoolean(hasGuided, true).apply();
                    Dialog guideDialog = new GuideDialog(MainActivity.this, list);
                    guideDialog.show();
                    // Layout is set after show, since the window's size is applied once the dialog
                    // is shown. The width is 250 dp converted to pixels, and the height wraps the
                    // content.
                    guideDialog.getWindow().setLayout(YUtils.dipTopx(MainActivity.this, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        },false);
    }



}
