/*
 * Lets the user type a bike number on a custom numeric keyboard and, once the account checks pass,
 * asks the server for the unlock code and creates a ride order, then opens the unlock code screen.
 * A CameraDelegate supplies the torch: the camera is opened in onResume and released in onPause,
 * and the torch is turned back on after resume if the button is active. afterTextChanged enables
 * the confirm button and swaps the hint tips. When a check fails, reqPassWord shows a dialog, and
 * onClick handles the positive id by sending the user to recharge or authentication.
 */
package com.pririlix.mobike.scan;

import android.content.Intent;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.auth.AuthActivity;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.pickphoto.util.PermissionUtil;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.ConfirmDialog;
import com.pririlix.mobike.usercenter.wallet.RechargeActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.NumericKeyBoard;

import java.util.LinkedHashMap;
import java.util.Map;

public class ManuallyUnlockActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private EditText bikeNoView;
    private TextView tipsView;
    private NumericKeyBoard keyboard;
    private View bnTorch;

    private ImageButton bnSure;

    private CameraDelegate mCamera;
    /**
     * Set in reqPassWord; the positive-button branch of onClick and orderCallBack read it, so both
     * depend on reqPassWord having run first.
     */
    private User user;
    /**
     * Filled by the password callback and stored by orderCallBack as the unlock number, so the
     * password reply must be handled before the order reply.
     */
    private String  pwd;
    /**
     * Input of this length or longer switches to the last tip, although checkBikeNo accepts
     * anything longer than 2 characters.
     */
    private final int MinBikeNo = 4;

    /**
     * Indexes 0 to 2 match the values afterTextChanged gives lastTips: empty, too short, long
     * enough.
     */
    private String [] bikeTipStrs = {"输入车牌号，获取解锁码", "车牌号一般为4-8位数字",
            "温馨提示：若输错车牌号，将无法打开车锁",};
    /**
     * curTips is the tip on screen and lastTips the one the current text calls for; the view is
     * updated only when they differ.
     */
    private int curTips = 0;
    private int lastTips = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manually_unlock_act);

        setupAppbar();

        bnSure = $(R.id.bn_sure);
        bnSure.setOnClickListener(this);
        // Stays disabled until text is entered; afterTextChanged turns it on and off.
        bnSure.setEnabled(false);

        bnTorch = $(R.id.bn_flash_light);
        bnTorch.setOnClickListener(this);

        bikeNoView = $(R.id.bike_no);
        // Size 18 with dip true sets the hint size in dp over the whole hint, apart from the
        // field's own text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
        SpannableString ss = new SpannableString("请输入车牌号");
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        bikeNoView.setHint(ss);
        tipsView = $(R.id.input_note);

        KeyboardView kv = $(R.id.keyboard);
        keyboard = new NumericKeyBoard(this, kv);
        keyboard.registerEditText(bikeNoView);
        bikeNoView.setOnEditorActionListener(this);
        bikeNoView.addTextChangedListener(this);

        mCamera = new CameraDelegate(this);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/number.otf");
        bikeNoView.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkBikeNo();
            // Returning true consumes Done so the editor does not handle it again.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bn_sure) {
            checkBikeNo();
        } else if (v.getId() == R.id.bn_flash_light) {
            // The camera is opened here too, in case permission was only just granted; the button
            // flips only when toggleFlash changed the mode, so its state follows the torch.
            mCamera.setupCamera();
            if (mCamera.toggleFlash()) {
                bnTorch.setActivated(!bnTorch.isActivated());
            }
        } else if (v.getId() == R.id.positive) {
            // The balance dialog is the only one shown when deposit and verification both hold, so
            // that case goes to recharge; the deposit and verification dialogs lead to
            // authentication.
            if (user.isDeposit() && user.isVerified()) {
                YUtils.startActivity(ManuallyUnlockActivity.this, RechargeActivity.class);
            } else {
                YUtils.startActivity(this, AuthActivity.class);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.totallyGranted(grantResults)) {
            // Opens the camera once camera permission is granted; only a tap on the torch button
            // switches the torch.
            mCamera.setupCamera();
        } else {
            ToastUtils.showShort(this, getString(R.string.no_permission_camera));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera.setupCamera();
        // Releasing the camera in onPause puts the torch out, so an active button means the torch
        // is lit again after reopening.
        if (bnTorch.isActivated()) {
            mCamera.toggleFlash();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCamera.releaseCamera();
    }

    private void checkBikeNo() {
        // Any text longer than 2 characters passes, e.g. "123", even though the tips suggest 4-8
        // digits.
        if (bikeNoView.getText().length() > 2) {
            reqPassWord();
        } else {
            ToastUtils.showShort(this, "请输入正确的车牌号");
        }
    }

    private void reqPassWord() {
        user = App.getInstance(this).getCurrentUser();
        // Checks stop at the first failure, in this order: deposit, verification, ride in
        // progress, negative balance; a balance of exactly 0 goes on to the requests.
        if (!user.isDeposit()) {
            ConfirmDialog.getInstance(this).setImage(R.drawable.ic_yellow_light).setMessage("请先交纳押金~")
                    .setPositiveString("去交押金").setNegativeString("取消").show(getSupportFragmentManager(), "");
        } else if (!user.isVerified()) {
            ConfirmDialog.getInstance(this).setImage(R.drawable.ic_yellow_light).setMessage("您还没有实名认证~")
                    .setPositiveString("去认证").setNegativeString("取消").show(getSupportFragmentManager(), "");
        } else if (!TextUtils.isEmpty(user.getOrderId())) {           // 当前正在骑行
            ToastUtils.showShort(this, "请先结束当前行程");
        } else if(user.getBalance()<0){
            ConfirmDialog.getInstance(this).setImage(R.drawable.ic_yellow_light).setMessage("亲~您的余额不足，请充值后用车~")
                    .setPositiveString("去充值").setNegativeString("取消").show(getSupportFragmentManager(), "");
        } else {
            Map<String, String> map = DataHandler.getNewParams("/home/getpassword");
            map.put("bikeNo", bikeNoView.getText().toString());
            map.put(CM.TOKEN, user.getToken());
            map.put(CM.USER_ID, user.getUserId());

            Map<String, String> mp = DataHandler.getNewParams("/home/createOrder");
            mp.put("bikeNo", bikeNoView.getText().toString());
            mp.put("startPointX", user.getLongitude());
            mp.put("startPointY", user.getLatitude());
            mp.put(CM.TOKEN, user.getToken());
            mp.put(CM.USER_ID, user.getUserId());

            // LinkedHashMap keeps insertion order, so sendSequenceRequest gets the password
            // request before the order request, letting pwd be filled before orderCallBack reads
            // it.
            LinkedHashMap<Map<String, String>, VolleyRequest.CallResult> mmp = new LinkedHashMap<>();
            mmp.put(map, new VolleyRequest.CallResult() {
                @Override
                public void handleMessage(JsonObject json) {
                    // On a code other than success pwd keeps its old value, which is null on first
                    // use.
                    if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                        pwd = json.get(CM.Data).getAsString();
                    }
                }
            });
            mmp.put(mp, orderCallBack);
            DataHandler.sendSequenceRequest(mmp, this, true);
        }
    }

    private VolleyRequest.CallResult orderCallBack = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                JsonObject data = json.get(CM.Data).getAsJsonObject();
                // The order id, bike number and unlock code are saved to the user and cached
                // before the unlock code screen opens.
                user.setOrderId(data.get("id").getAsString());
                user.setBikeNo(bikeNoView.getText().toString());
                user.setUnlockNo(pwd);
                App.getInstance(ManuallyUnlockActivity.this).cacheUser();
                Intent it = new Intent(ManuallyUnlockActivity.this, UnlockCodeActivity.class);
                // NEW_TASK with CLEAR_TASK clears the current task, so Back on the unlock code
                // screen does not come back here.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }
        }
    };


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        bnSure.setEnabled(s.length() != 0);

        // For example "123" gives tip 1 and "1234" gives tip 2.
        if (s.length() == 0) {
            lastTips = 0;
        } else if (s.length() >= MinBikeNo) {
            lastTips = 2;
        } else {
            lastTips = 1;
        }

        if (lastTips != curTips) {
            curTips = lastTips;
            tipsView.setText(bikeTipStrs[curTips]);
        }
    }
}
