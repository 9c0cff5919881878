/*
 * Login screen offering phone number plus SMS code, or WeChat/QQ authorization through UMShareAPI.
 * onCreate starts push and fetches system options into SharedPreferences. If a user is already
 * logged in, it opens MainActivity and finishes without building any UI. Text watchers and a
 * 60-second countdown keep the get-code and login buttons enabled only when their conditions hold.
 * Each successful login stores the User with its token in App and opens MainActivity. An unbound
 * third-party account goes to ThirdPartyLoginActivity, and when that returns RESULT_OK this
 * activity finishes.
 */
package com.pririlix.mobike.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.push.PushIntentService;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.WebActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit,codeEdit;private Button getCodeBtn,checkPhoneBtn;
    /**
     * timerStarted is true while the countdown runs. codeSent turns true on the first code request
     * and is never reset.
     */
    private CountDownTimer timer;private boolean timerStarted,codeSent;
    private View clearBtn;private UMShareAPI umApi;private UMAuthListener umAuthListener;
    /**
     * Request code for ThirdPartyLoginActivity, checked in onActivityResult.
     */
    private int FINISH_SELF=177;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushManager.getInstance().initialize(getApplicationContext(), null);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
        // Runs before the login check, so the stored options are refreshed even when the activity
        // immediately forwards to MainActivity.
        getSystemOptions();
        // On this branch umApi, the views and timer all stay null, which is why onDestroy checks
        // timer for null.
        if(App.getInstance(this).getCurrentUser().isLogIn()){
            YUtils.startActivity(this,MainActivity.class);finish();
        }else {
            umApi=UMShareAPI.get(this);
            umAuthListener=new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    switch (share_media){
                        case WEIXIN:
                            if(action==0) umApi.getPlatformInfo(LoginActivity.this,SHARE_MEDIA.WEIXIN, this);
                            else if(action==2) checkwxqqbind(map,true);
                            break;
                        case QQ:
                            if(action==0) umApi.getPlatformInfo(LoginActivity.this,SHARE_MEDIA.QQ, this);
                            else if(action==2) checkwxqqbind(map,false);
                            break;
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    ToastUtils.showShort(getApplicationContext(),"授权失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    ToastUtils.showShort(getApplicationContext(),"取消授权");
                }
            };
            setContentView(R.layout.activity_login);
            phoneEdit =findViewById(R.id.phone_edit);
            codeEdit=findViewById(R.id.verifyCode_edit);
            getCodeBtn=findViewById(R.id.getCode_btn);
            checkPhoneBtn=findViewById(R.id.checkPhone_btn);
            findViewById(R.id.wechat_btn).setOnClickListener(this);
            findViewById(R.id.qq_btn).setOnClickListener(this);
            $(R.id.protocol).setOnClickListener(this);
            clearBtn=findViewById(R.id.clear);
            // Both buttons start disabled, and only the watchers, the countdown and the click
            // handler enable them.
            getCodeBtn.setEnabled(false);checkPhoneBtn.setEnabled(false);

            TextWatcher phoneWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // While the countdown runs, edits to the number leave the get-code and clear
                    // buttons alone, so the code cannot be requested again before onFinish.
                    if(!timerStarted){
                        clearBtn.setVisibility(s.length()==0?View.GONE:View.VISIBLE);
                        getCodeBtn.setEnabled(YUtils.checkPhone(s.toString()));
                    }
                    // This condition is shared with the code watcher and the get-code click. For
                    // example, a valid phone, code "1234" (length 4) and codeSent true enable
                    // login, while code "123" does not.
                    checkPhoneBtn.setEnabled(codeEdit.length()>3&&YUtils.checkPhone(s.toString())&&codeSent);
                }
            };
            TextWatcher codeWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    checkPhoneBtn.setEnabled(s.length()>3&&YUtils.checkPhone(phoneEdit.getText().toString())&&codeSent);
                }
            };
            phoneEdit.addTextChangedListener(phoneWatcher);
            codeEdit.addTextChangedListener(codeWatcher);
            clearBtn.setOnClickListener(this);
            getCodeBtn.setOnClickListener(this);
            checkPhoneBtn.setOnClickListener(this);
            // Runs 60000 ms and ticks every 1000 ms. onTick shows whole seconds by integer
            // division, e.g. 59500 ms shows "59秒".
            timer=new CountDownTimer(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeBtn.setText(millisUntilFinished/1000+"秒");
                }
                @Override
                public void onFinish() {
                    // Re-enables the button from the phone text as it is when the countdown ends,
                    // since edits made during the countdown were not applied.
                    timerStarted=false;getCodeBtn.setEnabled(YUtils.checkPhone(phoneEdit.getText().toString()));
                    getCodeBtn.setText("获取验证码");
                }
            };
        }
    }

    /**
     * Posts to /user/wxqqlogin with the WeChat unionid or the QQ openid as keyId. An isBind of 0
     * opens ThirdPartyLoginActivity with the profile fields for a FINISH_SELF result. Any other
     * value logs the returned user straight in. Non-success codes are ignored here.
     */
    private void checkwxqqbind(final Map<String,String> map,final boolean wechat){
        Map<String,String> mp=DataHandler.getNewParams("/user/wxqqlogin");
        mp.put("keyId",map.get(wechat?"unionid":"openid"));mp.put("method",wechat?"wx":"qq");
        mp.put("deviceType","android");String id;
        id=PushManager.getInstance().getClientid(this);
        // A null client id becomes "", so the clientId parameter is always sent.
        if(id==null) id="";mp.put("clientId",id);
        DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject jo) {
                if(jo.get(CM.Code).getAsInt()== CM.SUCCESS){
                    JsonObject job=jo.get(CM.Data).getAsJsonObject();int isbind=job.get("isBind").getAsInt();
                    if(isbind==0){
                        Bundle bd=new Bundle();bd.putString("openId",map.get(wechat?"unionid":"openid"));
                        bd.putString("nickName",map.get("screen_name"));bd.putString("imageUrl",map.get("profile_image_url"));bd.putString("method",wechat?"wx":"qq");
                        YUtils.startActivityForResult(LoginActivity.this,ThirdPartyLoginActivity.class,bd,FINISH_SELF);
                    }else{
                        // The token arrives beside the user object, not inside it, so it is set
                        // before the user is stored in App.
                        User us=YUtils.fromJson(job.get("user"),User.class);us.setToken(job.get(CM.TOKEN).getAsString());
                        App.getInstance(LoginActivity.this).setUser(us);
                        YUtils.startActivity(LoginActivity.this,MainActivity.class);finish();
                    }
                }
            }
        }, true);
    }

    /**
     * Fetches options with a silent request and, on success, writes nine values in a single apply.
     * Each key is read with get(...).getAsString(), so the data object has to contain all nine.
     */
    private void getSystemOptions(){
        Map<String,String> mp= DataHandler.getNewParams("/home/systemOptions");
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject jo) {
                if (jo.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    JsonObject jb=jo.get(CM.Data).getAsJsonObject();SharedPreferences sp=getSharedPreferences(CM.Prefer,MODE_PRIVATE);
                    sp.edit().putString(CM.SettingGuide,jb.get("app_guide").getAsString())
                            .putString(CM.SettingInvite,jb.get("app_invitation").getAsString())
                            .putString(CM.NewDepositAmount,jb.get("new_deposit_amount").getAsString())
                            .putString(CM.UserPolicy,jb.get("user_policy").getAsString())
                            .putString(CM.ServiceNumber,jb.get("csc_number").getAsString())
                            .putString(CM.JourneyShare,jb.get("app_order_share").getAsString())
                            .putString(CM.app_warning_title,jb.get("app_warning_title").getAsString())
                            .putString(CM.app_warning,jb.get("app_warning").getAsString())
                            .putString(CM.android_version,jb.get("android_version").getAsString()).apply();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Map<String, String> param; String phone;
        switch (v.getId()){
            case R.id.clear:
                phoneEdit.setText("");
                break;
            case R.id.getCode_btn:
                // This request is built by hand rather than with getNewParams.
                param=new HashMap<>();phone=phoneEdit.getText().toString();
                param.put("mobile", phone);
                // The timestamp uses the "yyyy-MM-dd HH:mm:ss" pattern in the device's default
                // time zone.
                param.put("_t",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                // _s is the MD5 of the parameter string built from mobile and _t only. It must be
                // computed before CM.URL is added, or the URL would be signed too.
                param.put("_s", DataHandler.encryptMD5(DataHandler.getParamString(param)));
                param.put(CM.URL,"/user/sendcode1");
                // The reply is ignored, so a failed send still starts the countdown below.
                DataHandler.sendTrueRequest(param, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject jo) {

                    }
                }, false);
                // The countdown starts and codeSent is set as soon as the request is queued,
                // without waiting for the server.
                timer.start();timerStarted=true;getCodeBtn.setEnabled(false);codeSent=true;
                // Re-checks the login button here because codeSent changed without any text change
                // to fire the watchers.
                checkPhoneBtn.setEnabled(codeEdit.length()>3&&YUtils.checkPhone(phoneEdit.getText().toString())&&codeSent);
                break;
            case R.id.checkPhone_btn:
                Map<String,String> mp=DataHandler.getNewParams("/user/login");
                mp.put("mobile", phoneEdit.getText().toString()); mp.put("code", codeEdit.getText().toString());
                mp.put("deviceType","android");String id;
                id=PushManager.getInstance().getClientid(this);
                // Same null-to-empty handling of the push client id as in checkwxqqbind.
                if(id==null) id="";mp.put("clientId",id);
                DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject jo) {
                        if (jo.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            JsonObject jb=jo.get(CM.Data).getAsJsonObject();
                            User user=YUtils.fromJson(jb.get("user"),User.class);user.setToken(jb.get(CM.TOKEN).getAsString());
                            App.getInstance(LoginActivity.this).setUser(user);
                            YUtils.startActivity(LoginActivity.this,MainActivity.class);finish();
                        }
                    }
                }, true);
                break;
            case R.id.wechat_btn:
                umApi.doOauthVerify(this,SHARE_MEDIA.WEIXIN,umAuthListener);
                break;
            case R.id.qq_btn:
                umApi.doOauthVerify(this,SHARE_MEDIA.QQ,umAuthListener);
                break;
            case R.id.protocol:
                Intent ii=new Intent(this,WebActivity.class);
                // The policy URL comes from the options that getSystemOptions stored; it is "" if
                // they have not been saved yet.
                ii.putExtra(CM.URL,getSharedPreferences(CM.Prefer,MODE_PRIVATE).getString(CM.UserPolicy,""));
                startActivity(ii);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so that the authorization callbacks in umAuthListener
        // are delivered.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
        if(resultCode==RESULT_OK){
            // Only a RESULT_OK from the FINISH_SELF request closes this screen; other results keep
            // it open.
            if(requestCode==FINISH_SELF){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // timer is null when onCreate forwarded an already logged-in user.
        if(timer!=null) timer.cancel();
        super.onDestroy();
    }
}
