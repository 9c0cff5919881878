/*
 * Binds a phone number to a third-party account through a verification-code flow, then signs the
 * user in. Typing in the phone and code fields runs two watchers that turn the buttons on or off.
 * Tapping the code button sends a signed code request and starts a 60-second countdown. Once a
 * code has been sent, the submit button posts the phone, the code and the extras from the
 * launching intent. On success it stores the user with its token, opens MainActivity and finishes
 * with RESULT_OK. The watchers, the timer and the click handler all share the timerStarted and
 * codeSent flags.
 */
package com.pririlix.mobike.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.WebActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ThirdPartyLoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * timerStarted stops the phone watcher from turning the code button back on during a
	 * countdown. codeSent gates the submit button, and once set true it is never cleared here.
	 */
	private boolean timerStarted, codeSent;
	
	private EditText phoneEdit, codeEdit;
	private Button getCodeBtn, checkPhoneBtn;
	private View clearBtn;
	private CountDownTimer timer;
	
	/**
	 * Holds the extras from the launching screen (imageUrl, openId, nickName, method), which are
	 * reused when the bind request is built.
	 */
	private Intent mIntent;
	
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		setContentView(R.layout.activity_login);
		phoneEdit = findViewById(R.id.phone_edit);
		codeEdit = findViewById(R.id.verifyCode_edit);
		getCodeBtn = findViewById(R.id.getCode_btn);
		checkPhoneBtn = findViewById(R.id.checkPhone_btn);
		clearBtn = findViewById(R.id.clear);
		
		$(R.id.third_wrap).setVisibility(View.GONE);
		$(R.id.protocol).setOnClickListener(this);
		checkPhoneBtn.setText(R.string.bind_check);
		
		getCodeBtn.setEnabled(false);
		checkPhoneBtn.setEnabled(false);
		TextWatcher phoneWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// During a countdown, typing leaves both the clear button and the code button
				// untouched, so a valid number cannot turn the code button on early.
				if(!timerStarted) {
					clearBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
					getCodeBtn.setEnabled(YUtils.checkPhone(s.toString()));
				}
				// Submit needs all three: a code longer than 3 characters, a valid phone and a
				// code already sent. For example, "1234" enables it and "123" does not.
				checkPhoneBtn.setEnabled(codeEdit.length() > 3 && YUtils.checkPhone(s.toString()) && codeSent);
			}
		};
		TextWatcher codeWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This is the same rule as in the phone watcher. Both watchers need it because
				// either field may be the last one edited.
				checkPhoneBtn.setEnabled(s.length() > 3 && YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);
			}
		};
		phoneEdit.addTextChangedListener(phoneWatcher);
		codeEdit.addTextChangedListener(codeWatcher);
		
		clearBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		checkPhoneBtn.setOnClickListener(this);
		
		// The countdown lasts 60000 ms and ticks every 1000 ms. The label shows whole seconds
		// left, so 59500 ms displays as 59.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
			}
			
			@Override
			public void onFinish() {
				timerStarted = false;
				// The code button comes back only if the phone field holds a valid number at that
				// moment.
				getCodeBtn.setEnabled(YUtils.checkPhone(phoneEdit.getText().toString()));
				getCodeBtn.setText("获取验证码");
			}
		};
		
		mIntent = getIntent();
		String imgUrl = mIntent.getStringExtra("imageUrl");
		ImageView imageView = $(R.id.image);
		Glide.with(this).load(YUtils.getUrl(imgUrl)).into(imageView);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.clear:
				phoneEdit.setText("");
				break;
			case R.id.getCode_btn:
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phoneEdit.getText().toString());
				map.put("_t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
				// The signature covers only the fields added so far (mobile and _t). The URL is
				// added afterwards, so it is not part of the signed string, and this order must be
				// kept.
				map.put("_s", DataHandler.encryptMD5(DataHandler.getParamString(map)));
				map.put(CM.URL, "/user/sendcode");
				// The response is ignored. The countdown starts and codeSent is set right away,
				// whether or not the request succeeds.
				DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
					@Override
					public void handleMessage(JsonObject json) {
					}
				});
				timer.start();
				timerStarted = true;
				getCodeBtn.setEnabled(false);
				codeSent = true;
				checkPhoneBtn.setEnabled(codeEdit.length() > 3 && YUtils.checkPhone(phoneEdit.getText().toString()) && codeSent);
				break;
			case R.id.protocol:
				Intent intent = new Intent(this, WebActivity.class);
				SharedPreferences prefer = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
				// Falls back to an empty string when no policy URL has been stored.
				String url = prefer.getString(CM.UserPolicy, "");
				intent.putExtra(CM.URL, url);
				startActivity(intent);
				break;
			case R.id.checkPhone_btn:
				Map<String, String> mp = DataHandler.getNewParams("/user/wxqqbindmobile");
				mp.put("mobile", phoneEdit.getText().toString());
				mp.put("code", codeEdit.getText().toString());
				mp.put("imageUrl", mIntent.getStringExtra("imageUrl"));
				mp.put("keyId", mIntent.getStringExtra("openId"));
				mp.put("nickname", mIntent.getStringExtra("nickName"));
				mp.put("method", mIntent.getStringExtra("method"));
				mp.put("deviceType", "android");
				String clientId = PushManager.getInstance().getClientid(this);
				// A missing push client id is sent as an empty string, so the parameter is always
				// present.
				if(clientId == null) {
					clientId = "";
				}
				mp.put("clientId", clientId);
				DataHandler.sendTrueRequest(mp, ThirdPartyLoginActivity.this, new VolleyRequest.CallResult() {
					@Override
					public void handleMessage(JsonObject json) {
						
						// Only the success code is handled here, so any other code leaves the
						// screen as it is.
						if(json.get(CM.Code).getAsInt() == CM.SUCCESS) {
							JsonObject job = json.get(CM.Data).getAsJsonObject();
							User user = YUtils.fromJson(job.get("user"), User.class);
							// The token comes from the data object, not from the user object, and
							// is attached before the user is stored in App.
							user.setToken(job.get(CM.TOKEN).getAsString());
							App.getInstance(ThirdPartyLoginActivity.this).setUser(user);
							
							YUtils.startActivity(ThirdPartyLoginActivity.this, MainActivity.class);
							setResult(RESULT_OK);
							finish();
						}
					}
				},true);
				
				break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
