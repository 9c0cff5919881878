/*
 * Changes the phone number in two steps. In the first step the current number is filled in and
 * locked, a code is requested through /user/sendcode, and /user/verifycode checks it. After a
 * success, the form resets so the user can enter a new number, request a code for it, and submit
 * through /user/updatemobile with token and user id. oldPhoneChecked picks the step, and codeSent
 * and timerStarted gate the two buttons. The text watchers, the countdown and the click handler
 * each recompute which buttons are enabled. A successful update saves the user with the new
 * number, broadcasts CM.REFRESH_USER, returns RESULT_OK and finishes.
 */
package com.pririlix.mobike.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CheckNewPhoneActivity extends BaseActivity implements View.OnClickListener {

    private CountDownTimer timer;

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeBtn;
    private Button checkPhoneBtn;
    /**
     * True while the 60 s countdown runs, which keeps the get-code button disabled.
     */
    private boolean timerStarted;
    /**
     * Set once a code has been requested in the current step. Both confirm checks require it.
     */
    private boolean codeSent;
    /**
     * False during the first step and true after the current number is verified. It selects which
     * endpoint the confirm button calls.
     */
    private boolean oldPhoneChecked;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_newphone);
        setupAppbar();
        toolbar= $(R.id.toolbar);
        phoneEdit = $(R.id.phone_edit);
        codeEdit = $(R.id.verifyCode_edit);
        getCodeBtn = $(R.id.getCode_btn);
        checkPhoneBtn = $(R.id.change_phone_btn);


        // Filled in before the watchers are attached, so setting this text does not run
        // phoneWatcher.
        phoneEdit.setText(App.getInstance(this).getCurrentUser().getMobile());
        phoneEdit.setEnabled(false);
        checkPhoneBtn.setEnabled(false);
        TextWatcher phoneWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the countdown runs, editing the number never re-enables get-code. onFinish
                // decides that instead.
                if (!timerStarted)
                    getCodeBtn.setEnabled(YUtils.checkPhone(s.toString()));
                // Confirm is enabled only when the code has at least 4 characters, the number
                // passes checkPhone, and a code was sent. For example, "123" leaves it disabled
                // and "1234" enables it.
                checkPhoneBtn.setEnabled(
                        codeEdit.length() > 3
                                && YUtils.checkPhone(s.toString()) && codeSent);

            }

        };

        TextWatcher codeWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkPhoneBtn.setEnabled(
                        s.length() > 3 &&
                                YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);

            }

        };

        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
        getCodeBtn.setOnClickListener(this);
        checkPhoneBtn.setOnClickListener(this);
        // Ticks once per second for 60 s. Integer division gives whole seconds, so 59999 ms shows
        // "59秒".
        timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            public void onFinish() {
                timerStarted = false;
                // When the countdown ends, get-code is enabled again only if the number field
                // currently holds a valid number.
                getCodeBtn.setEnabled(YUtils.checkPhone(phoneEdit.getText().toString()));
                getCodeBtn.setText(R.string.get_code);
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCode_btn:

                Map<String, String> map = DataHandler.getNewParams("/user/sendcode");
                map.put("mobile", phoneEdit.getText().toString());
                // The timestamp goes into the map before the signature, so _s also covers it.
                map.put("_t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                // _s must be put last, because it is the MD5 of the parameter string built from
                // all entries added before it.
                map.put("_s", DataHandler.encryptMD5(DataHandler.getParamString(map)));
                // The reply is not read, and the countdown and codeSent below are set right after
                // sending, without waiting for the server.
                DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {

                    }
                });
                timer.start();
                timerStarted = true;
                getCodeBtn.setEnabled(false);
                codeSent = true;
                // Recomputed here, since the code field may already hold 4 or more characters from
                // before the request.
                checkPhoneBtn.setEnabled(codeEdit.length() > 3 &&
                        YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);

                break;
            case R.id.change_phone_btn:

                if (oldPhoneChecked) {
                    // The final step sends the new number and code, with the session token and
                    // user id.
                    Map<String, String> mp = DataHandler.getNewParams("/user/updatemobile");
                    mp.put("newMobile", phoneEdit.getText().toString());
                    mp.put("code", codeEdit.getText().toString());
                    mp.put(CM.TOKEN, App.getInstance(this).gettoken());
                    mp.put(CM.USER_ID, App.getInstance(this).getuserid());
                    DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
                        @Override
                        public void handleMessage(JsonObject json) {
                            // Only a success code acts. Any other code leaves the screen as it is.
                            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                                ToastUtils.showShort(CheckNewPhoneActivity.this, "更改手机号成功");
                                // The stored user gets the new number, so later reads of
                                // getCurrentUser see it.
                                User user = App.getInstance(CheckNewPhoneActivity.this).getCurrentUser();
                                user.setMobile(phoneEdit.getText().toString());
                                App.getInstance(CheckNewPhoneActivity.this).setUser(user);

                                setResult(RESULT_OK);
                                Intent intent = new Intent(CM.REFRESH_USER);
                                CheckNewPhoneActivity.this.sendBroadcast(intent);

                                finish();
                            }
                        }
                    }, true);

                } else {
                    // The first step checks the code for the current number and sends no token.
                    Map<String, String> mp = DataHandler.getNewParams("/user/verifycode");
                    mp.put("mobile", phoneEdit.getText().toString());
                    mp.put("code", codeEdit.getText().toString());
                    DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
                        @Override
                        public void handleMessage(JsonObject json) {
                            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                                // Fields are cleared while timerStarted is still true, so
                                // phoneWatcher leaves get-code disabled until the user types a
                                // valid new number.
                                codeEdit.setText("");
                                phoneEdit.setText("");
                                phoneEdit.setEnabled(true);
                                getCodeBtn.setText(R.string.get_code);
                                checkPhoneBtn.setText(R.string.change_phone);
                                // timer.cancel does not call onFinish, which is why the get-code
                                // label is reset by hand above.
                                timer.cancel();
                                timerStarted = false;
                                codeSent = false;
                                oldPhoneChecked = true;
                                toolbar.setTitle("更换手机号");
                            }
                        }
                    }, true);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish do not update the buttons of a destroyed
        // activity.
        timer.cancel();
        super.onDestroy();
    }
}
