/*
 * Shows a ride in progress. A chronometer based on the order's start time drives a running fee,
 * and the user may apply a coupon. Finishing the ride uploads a thinned GPS trace with the order
 * data to the server. For bikes of type "2" it also drives a Bluetooth lock: onCreate fetches the
 * lock key, password and MAC, onResume binds the BLE service, and that service's broadcasts feed
 * parseData, which answers the lock through delayed Handler messages. The lock token, key and
 * password live in static arrays of SampleGattAttributes shared with the service, and a
 * closed-lock or battery reply ends the ride through the same finishRiding path as the button.
 */
package com.pririlix.mobike.scan;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.trace.TraceLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.service.BluetoothLeService;
import com.pririlix.mobike.service.ReportRepairActivity;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.WebActivity;
import com.pririlix.mobike.usercenter.track.LocationTraceService;
import com.pririlix.mobike.usercenter.track.TraceDataBase;
import com.pririlix.mobike.usercenter.wallet.CouponActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.HexUtils;
import com.pririlix.mobike.utils.MPermissionsActivity;
import com.pririlix.mobike.utils.SampleGattAttributes;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.GuideDialog;
import com.pririlix.mobike.widget.MyChronometer;
import com.pririlix.mobike.widget.MyProgress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RideTimingActivity extends MPermissionsActivity implements View.OnClickListener,
		MyChronometer.OnChronometerTickListener {

	private static final String TAG ="RideTimingActivity";
	/**
	 * Id of the picked coupon; stays null until a coupon result arrives, and is sent with the
	 * finish request only when non-empty.
	 */
	private String couponId;
	/**
	 * Coupon amount subtracted from the shown fee; 0 until a coupon is picked, and replaced by the
	 * server's value once the order finishes.
	 */
	private double couponValue;
	/**
	 * Unrounded fee, recomputed on every chronometer tick and handed to the summary screen.
	 */
	private double fee;
	/**
	 * Price charged for each started billing unit, read from preferences with a default of 0.5.
	 */
	private float unitPrice;
	/**
	 * Billing unit length in hours, from a preference stored in minutes: the default of 30 minutes
	 * gives 0.5.
	 */
	private float unitHour;
	private TextView useCoupon;
	private TextView feeText;
	/**
	 * Ride start in epoch milliseconds, used as the chronometer base and passed on to the summary
	 * screen.
	 */
	private long startTime;
	/**
	 * Battery level text from the lock; while empty, the finish request leaves the battery field
	 * out.
	 */
	private String battery = "";

	private User user;
	/* 支持蓝牙车辆的标志位 */
	private boolean isBluetooth;
	/* initBLE绑定了蓝牙服务，onDestroy时解绑 */
	private boolean bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = App.getInstance(this).getCurrentUser();
		// Only bike type "2" turns on the Bluetooth lock flow; every isBluetooth branch, including
		// receiver cleanup in onDestroy, relies on this value staying fixed for the activity's
		// life.
		isBluetooth = user.getBikeType().equals("2");
		SharedPreferences sp = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
		unitPrice = sp.getFloat(CM.UnitPrice, 0.5f);
		unitHour = sp.getInt(CM.UnitMinute, 30) / 60f;
		
		setContentView(R.layout.ride_timing_act);
		setupAppbar();
		$(R.id.bn_sure).setOnClickListener(this);
		bn_report_repair = $(R.id.bn_report_repair);
		bn_report_repair.setOnClickListener(this);
		TextView serviceNum = $(R.id.call_service);
		serviceNum.setOnClickListener(this);
		serviceNum.setText("联系客服 " + getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber, ""));
		feeText = $(R.id.ride_fee);
		useCoupon = $(R.id.using_coupon);
		useCoupon.setOnClickListener(this);
		warn_user = $(R.id.warn_user);
		// Bluetooth rides end when the lock is closed by hand, so the finish button is hidden and
		// the repair button becomes a usage guide.
		if (isBluetooth) {
			warn_user.setText("手动关锁即可结束订单");
			bn_report_repair.setText("使用说明");
			$(R.id.bn_sure).setVisibility(View.INVISIBLE);
			// Both receivers are registered only here, which is why onDestroy unregisters them
			// only under the same isBluetooth check.
			registerReceiver(mReceiver, makeFilter());
			registerReceiver(broadcastReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());
		}
		// 骑行时间计时器
		startTime = user.getOrderStartTime();
		MyChronometer timer = $(R.id.timer);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/number.otf");
		timer.setTypeface(typeface, Typeface.BOLD);
		timer.setOnChronometerTickListener(this);
		long now = System.currentTimeMillis();
		// A missing (0) or future start time falls back to now, so the elapsed time and the fee
		// never start negative.
		if (startTime > now || startTime == 0)
			startTime = now;
		timer.setBase(startTime);
		timer.start();

		// Link-coloured span without underline that forwards taps to onClick, where the widget's
		// id bn_insurance opens the insurance page.
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				RideTimingActivity.this.onClick(widget);
			}
		};
		SpannableString spanStr = new SpannableString(getString(R.string.app_name) + "已为您本次出行购买《安全保险》");
		// The last six characters are the bracketed insurance title, so only that part of the text
		// is clickable.
		spanStr.setSpan(span, spanStr.length() - 6, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tv = $(R.id.bn_insurance);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
		// highlight hides the press colour.
		tv.setMovementMethod(new LinkMovementMethod());
		tv.setHighlightColor(Color.TRANSPARENT);
		tv.setText(spanStr);

		String mPassword = getIntent().getStringExtra(UnlockCodeActivity.BIKE_PW);
		// A password handed over by the unlock screen is shown once in a dialog.
		if (!TextUtils.isEmpty(mPassword)) {
			UnlockCodeDialog.newInstance(mPassword).show(getSupportFragmentManager(), "");
		}

		// Finishes every other open activity in App.list, so this screen is left alone in the app.
		for (BaseActivity base : App.list) {
			if (base != this) {
				base.finish();
			}
		}
		if(isBluetooth) {
			// Fetches the lock key, password and MAC before any lock command can be encrypted or
			// sent.
			getKeyPassword();
		}
	}

	/** 报修按钮 */
	private TextView bn_report_repair;
	/** 提示用户的语句 */
	private TextView warn_user;

	@Override
	public void onClick(View v) {
		Bundle extra;
		switch (v.getId()) {
		// 点击结束订单
		case R.id.bn_sure:
			finishRiding();
			break;

		// 报修
		case R.id.bn_report_repair:
			// For Bluetooth bikes this button was relabelled in onCreate, so it opens the usage
			// guide instead of the repair screen.
			if (isBluetooth) {
				onGuideClick();
			} else {
				YUtils.startActivity(this, ReportRepairActivity.class);
			}
			break;
		// 联系客服
		case R.id.call_service:
			// ACTION_DIAL opens the dialer with the service number filled in rather than placing
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber, "")));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.using_coupon:
			Bundle bundle = new Bundle();
			bundle.putBoolean("use", true);// 标记是在当前界面跳到优惠券界面
			// Request code 157 is matched in onActivityResult to read the chosen coupon.
			YUtils.startActivityForResult(this, CouponActivity.class, bundle, 157);
			break;
		case R.id.bn_insurance:
			extra = new Bundle();
			extra.putString(CM.TITLE, "用户意外伤害险");
			extra.putString(CM.URL, "https://www.baidu.com/");
			YUtils.startActivity(this, WebActivity.class, extra);
			break;
		}
	}

	/** 点击帮助按钮时 */
	private void onGuideClick() {
		SharedPreferences sp = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
		String guideStr = sp.getString(CM.USE_GUIDE, "");
		// An empty cache triggers a network fetch that caches the raw array and then shows the
		// dialog; otherwise the cached array is parsed into the same image/title/content maps.
		if (TextUtils.isEmpty(guideStr)) {
			reqGuideStr();
		} else {
			List<Map<String, String>> list = new ArrayList<>();
			JsonArray array = YUtils.fromJson(guideStr, JsonArray.class);
			for (int i = 0; i < array.size(); i++) {
				Map<String, String> map = new HashMap<>();
				JsonObject object = array.get(i).getAsJsonObject();
				map.put("image", object.get("image").getAsString());
				map.put("title", object.get("title").getAsString());
				map.put("content", object.get("desc").getAsString());
				list.add(map);
			}
			showGuideDialog(list);
		}
	}

	/** 请求使用指南的数据 */
	private void reqGuideStr() {
		Map<String, String> mp = DataHandler.getNewParams("/home/guide");
		DataHandler.sendTrueRequest(mp, this, new VolleyRequest.CallResult() {
			@Override
			public void handleMessage(JsonObject json) {
				if (DataHandler.success(json)) {
					JsonArray array = json.get(CM.Data).getAsJsonObject().get("guides").getAsJsonArray();
					List<Map<String, String>> list = new ArrayList<>();
					for (int i = 0; i < array.size(); i++) {
						Map<String, String> map = new HashMap<>();
						JsonObject object = array.get(i).getAsJsonObject();
						map.put("image", object.get("image").getAsString());
						map.put("title", object.get("title").getAsString());
						map.put("content", object.get("desc").getAsString());
						list.add(map);
					}
					SharedPreferences sp = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
					// Stores the raw guide array so later taps skip the request.
					sp.edit().putString(CM.USE_GUIDE, array.toString()).apply();
					showGuideDialog(list);
				}
			}
		}, false);
	}

	private void showGuideDialog(List<Map<String, String>> list) {
		Dialog guideDialog = new GuideDialog(this, list);
		guideDialog.show();
		// The window is sized after show(): 250dp wide and as tall as its content.
		guideDialog.getWindow().setLayout(YUtils.dipTopx(this, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Recomputes the shown fee at once instead of waiting for the next tick; for example
			// fee 1.04 rounds to 1.0, minus a 0.3 coupon shows 0.7, and a coupon larger than the
			// fee shows 0.
			if (requestCode == 157) {
				couponId = data.getStringExtra("couponId"); // 优惠券id
				couponValue = data.getDoubleExtra("couponValue", 0); // 优惠券价值

				// 使用优惠券之后,设置应付款显示
				if (fee >= couponValue)
					feeText.setText("当前费用：" + BigDecimal.valueOf(fee).setScale(1, BigDecimal.ROUND_HALF_UP)
							.subtract(BigDecimal.valueOf(couponValue)).doubleValue() + "元");
				else
					feeText.setText("当前费用：0元");
			}
			// Request code 1 is the enable-Bluetooth prompt from onServiceConnected; acceptance
			// continues to the permission request and the connect.
			if (requestCode == 1) {
				refreshDevice();
			}
		}
	}

	/** 结束骑行的异步任务封装 */
	private class FinishTask extends AsyncTask<Void, Void, String> {
		/**
		 * Blocking progress dialog, shown before the trace is read and dismissed when the server
		 * answers.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgress.getDialog(RideTimingActivity.this);
			// The dialog cannot be cancelled, so the user cannot act while the finish request is
			// in flight.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			TraceDataBase dataBase = new TraceDataBase(getApplicationContext());
			User user = App.getInstance(RideTimingActivity.this).getCurrentUser();
			// Reads the stored trace points of the current order off the main thread.
			List<TraceLocation> locations = dataBase.queryList(user.getOrderId());

			// Thins the trace to 150 points: with 200 points, count is 50 and span is 200/51 ≈
			// 3.92, so indexes round(50·3.92)=196 down to round(3.92)=4 are removed.
			if (locations.size() > 150) {// 如果大于150个数据，就选取其中的150个存在list中
				int count = locations.size() - 150;
				float span = (float) locations.size() / (count + 1);
				// Removing from the highest index down keeps the lower target indexes pointing at
				// the points they were computed for.
				for (int i = count; i >= 1; i--) {
					int index = Math.round(i * span);
					locations.remove(index);
				}
			}
			StringBuilder locationSB = new StringBuilder("");
			for (TraceLocation traceLocation : locations) {
				// Builds ",lon_lat" pieces; the leading comma is stripped below, giving
				// "lon_lat,lon_lat".
				locationSB.append("," + traceLocation.getLongitude() + "_" + traceLocation.getLatitude());
			}

			// 去掉开头的逗号，没有轨迹点时返回空串
			return locationSB.length() > 0 ? locationSB.substring(1) : "";

		}

		@Override
		protected void onPostExecute(String locations) {
			Map<String, String> mp = DataHandler.getNewParams("/home/finishOrder");
			// Battery is sent only after a lock battery reply has set it.
			if (battery != "") {
				mp.put("battery", battery);
			}
            mp.put(CM.TOKEN, user.getToken());
            mp.put(CM.USER_ID, user.getUserId());
			// A missing end position is sent as "0" for both coordinates.
			mp.put("endPointX", TextUtils.isEmpty(user.getLongitude()) ? "0": user.getLongitude());
			mp.put("endPointY", TextUtils.isEmpty(user.getLatitude()) ? "0" : user.getLatitude());
			mp.put("orderId", user.getOrderId());
			mp.put("locations", locations);

			// 判断是否需要上传优惠券id值
			if (!TextUtils.isEmpty(couponId))
				mp.put("couponId", couponId);
			DataHandler.sendTrueRequest(mp, RideTimingActivity.this, new VolleyRequest.CallResult() {
				@Override
				public void handleMessage(JsonObject json) {
					// Dismissed on any server reply, whether success, 310 or another code.
					progressDialog.dismiss();
					if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
						JsonObject dataObj = json.get(CM.Data).getAsJsonObject();
						couponValue = dataObj.get("couponValue").getAsDouble();
						// On success the trace service is stopped and the stored trace is wiped in
						// the background.
						stopService(new Intent(RideTimingActivity.this, LocationTraceService.class));
						clearLocationtrace();
						String orderId = user.getOrderId();// 因为下面执行user.setOrderId("")后，getOrderId()为空
						// Clears every ride field of the cached user so other screens see no
						// active order.
						user.setOrderId("");
						user.setBalance(dataObj.get("userBalance").getAsDouble());//骑行车结束，也要更新余额
						user.setBikeNo("");
                        user.setUnlockNo("");
						user.setOrderStartTime(0);
						user.setBikeType("");
						user.setMac("");
						App.getInstance(RideTimingActivity.this).cacheUser();
						// Home is started first and the summary second, so the summary ends up on
						// top.
						YUtils.startActivity(RideTimingActivity.this, MainActivity.class);
						String fee1 = dataObj.get("orderAmount").getAsString();
						Bundle bundle = new Bundle();
						bundle.putString("fee1", fee1);
						// The summary receives the server's amount, the local fee, the coupon
						// value, the start time and the saved order id.
						bundle.putDouble("fee", fee);
						bundle.putDouble("couponValue", couponValue);
						bundle.putLong(CM.ExtraLong, startTime);
						bundle.putString(CM.ExtraString, orderId);
						YUtils.startActivity(RideTimingActivity.this, FinishRidingActivity.class, bundle);
						Intent it = new Intent(RideTimingActivity.this, BluetoothLeService.class);
						// Also stops the BLE service started for the lock.
						stopService(it);
						finish();
					} else if (json.get(CM.Code).getAsInt() == 310) {
						// Code 310 re-fetches the user's record; orderErrorCallback then decides
						// whether the order is already closed.
						Map<String, String> map = DataHandler.getNewParams("/user/findusermessage");
                        map.put(CM.TOKEN, user.getToken());
                        map.put(CM.USER_ID, user.getUserId());
						DataHandler.sendTrueRequest(map, RideTimingActivity.this, orderErrorCallback, true);
					}
				}
			},true);
		}

	}

	private void finishRiding() {
		// Nothing happens unless the network check and openGpsIfNot both return true.
		if (DataHandler.isNetworkConnected(this) && YUtils.openGpsIfNot(this)) {
			new FinishTask().execute();
		}
	}

	/**
	 * Handles the user refetch after code 310: when the returned user has no order id, the stored
	 * user is replaced and the app goes home; otherwise this screen stays.
	 */
	private VolleyRequest.CallResult orderErrorCallback = new VolleyRequest.CallResult() {
		@Override
		public void handleMessage(JsonObject json) {
			// 成功后根据返回的用户信息判断订单状态
			if (DataHandler.success(json)) {
				User user = YUtils.fromJson(json.get(CM.Data).getAsJsonObject().get("user"), User.class);
				if (TextUtils.isEmpty(user.getOrderId())) {// 返回的user中没有订单id，更新用户信息并回到首页
					User oldUser = App.getInstance(RideTimingActivity.this).getCurrentUser();
					// The returned record is given the old token before it replaces the stored
					// user.
					user.setToken(oldUser.getToken());
					App.getInstance(RideTimingActivity.this).setUser(user);
					Intent it = new Intent(RideTimingActivity.this, MainActivity.class);
					startActivity(it);
					finish();
				}
			}
		}
	};

	@Override
	public void onChronometerTick(MyChronometer chronometer) {
		// Each started unit is charged in full: 40 minutes with a 0.5 h unit gives
		// ceil(0.667/0.5)=2, times 0.5 = 1.0.
		fee = Math
				.ceil(1.0 * (System.currentTimeMillis() - chronometer.getBase()) / (unitHour * DateUtils.HOUR_IN_MILLIS))
				* unitPrice;
		BigDecimal b = new BigDecimal(fee);
		// Rounded to one decimal place before the coupon is subtracted, matching the display in
		// onActivityResult.
		double roundedFee = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		// 当使用优惠券之后,设置应付款显示
		if (fee >= couponValue)
			feeText.setText("当前费用：" + BigDecimal.valueOf(roundedFee).subtract(BigDecimal.valueOf(couponValue)).doubleValue() + "元");
		else
			feeText.setText("当前费用：0元");
	}

	private void clearLocationtrace() {
		// Deletion runs on its own thread and calls deleteAll, so every stored trace is removed,
		// not just this order's.
		new Thread() {
			@Override
			public void run() {
				TraceDataBase dataBase = new TraceDataBase(getApplicationContext());
				dataBase.deleteAll();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isBluetooth) {
			// Nulling each receiver after unregistering keeps it from being unregistered twice.
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
				broadcastReceiver = null;
			}
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			// Unbinds only when some bindService call in initBLE succeeded.
			if (bound) {
				unbindService(connection);
			}
		}

	}

	@Override
	protected void onResume() {
		if (isBluetooth) {
			// The service is bound only while App.exit is 1, a value mReceiver sets on any adapter
			// state change.
			if (App.exit == 1) {
				initBLE();
			}
		}
		super.onResume();
	}

	private void parseData(String value) {
		byte[] values = HexUtils.hexStringToBytes(value);
		byte[] x = new byte[16];
		// Only the first 16 bytes are decrypted, so the hex input must hold at least 16 bytes or
		// arraycopy throws.
		System.arraycopy(values, 0, x, 0, 16);
		byte[] decrypt = BluetoothLeService.Decrypt(x, SampleGattAttributes.key);// bytes
		String decryptString = HexUtils.bytesToHexString(decrypt).toUpperCase();// string
		// Replies are routed by the prefix of the uppercase hex of the decrypted block.
		if (decryptString.startsWith("0602")) {// 这个是当app连接蓝牙后发送返回token时的
			if (decrypt != null && decrypt.length == 16) {
				if (decrypt[0] == 0x06 && decrypt[1] == 0x02) {
					// 保存锁返回的token
					SampleGattAttributes.token[0] = decrypt[3];
					SampleGattAttributes.token[1] = decrypt[4];
					SampleGattAttributes.token[2] = decrypt[5];
					SampleGattAttributes.token[3] = decrypt[6];
					chipType = decrypt[7];
					devType = decrypt[10];
					// Asks for the lock state 300 ms after the token is stored.
					handler.sendEmptyMessageDelayed(QUERY_LOCK_STATE, 300);
				}
			}

		} else if (decryptString.startsWith("0202")) {// 终端查询电量 开锁成功后查询电量
			if (decryptString.startsWith("020201FF")) {// 说明异常了，这次的结束就不带着电量了
				battery = "";
				finishRiding();
			} else {
				// Characters 6–8 are read as a hex byte, so a reply beginning "02020150" sets
				// battery to "80".
				battery = Integer.parseInt(decryptString.substring(6, 8),16)+"";
				finishRiding();
			}
		} else if (decryptString.startsWith("050F")) {// 这个是发送token信息时返回的终端上报结果数据

			if (decryptString.startsWith("050F0101")) {// 锁已关闭
				Log.i(TAG, "onReceive：锁关闭 ");
				// Ends the ride only while an order id is still set, so repeated close reports
				// after finishing are ignored.
				if (!TextUtils.isEmpty(user.getOrderId())) {// 订单未结束时才结束骑行
                    finishRiding();
				}
			} else {
				Log.i(TAG, "onReceive:锁开启 ");
			}
		} else if (decryptString.startsWith("0508")) {// 上锁返回值
			if (decryptString.startsWith("05080101")) {// 上锁失败
				Log.i(TAG, "parseData: 上锁失败");
			} else {// 上锁成功
				Log.i(TAG, "parseData:上锁成功 ");
				// A successful lock reply triggers the battery query, whose answer then finishes
				// the ride.
				handler.sendEmptyMessage(BATTERY);
			}

		} else if (decryptString.startsWith("CB0503")) {// 发送密码和token cb 05 03
			// Answers this reply by writing a 16-byte block of the six password bytes followed by
			// the four token bytes.
			App.getInstance().getBluetoothLeService()
					.writeCharacteristic(new byte[] { 0x05, 0x04, 0x06, SampleGattAttributes.password[0],
							SampleGattAttributes.password[1], SampleGattAttributes.password[2],
							SampleGattAttributes.password[3], SampleGattAttributes.password[4],
							SampleGattAttributes.password[5], SampleGattAttributes.token[0],
							SampleGattAttributes.token[1], SampleGattAttributes.token[2], SampleGattAttributes.token[3],
							0, 0, 0 });
		}
	}

	private void getKeyPassword() {
		String bikeNo = user.getBikeNo();
		Map<String, String> mp = DataHandler.getNewParams("/bluetooth/verifyBikeLocks");
		mp.put("bikeNo1", bikeNo);
        mp.put(CM.TOKEN, user.getToken());
        mp.put(CM.USER_ID, user.getUserId());
		// The reply is handled by keyPasswordCallback, which fills the static key and password
		// arrays and saves the MAC.
		DataHandler.sendTrueRequest(mp, this, keyPasswordCallback, true);
	}

	private void initBLE() {
		// |= keeps bound true after any successful bind, even if a later bind in onResume fails.
		bound |= bindService(new Intent(getApplicationContext(), BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void refreshDevice() {
		// Request code 101 is matched in permissionSuccess, which then connects to the saved MAC.
		requestPermission(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 101);
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		if(requestCode==101){
			// Connects only when keyPasswordCallback has already stored a MAC.
			if (!TextUtils.isEmpty(user.getMac())){
				App.getInstance().getBluetoothLeService().connect(user.getMac());
			}
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the whole process exits.
		System.exit(0);
	}

	/** 在连接蓝牙后发送获取token指令 */
	private static final int GET_TOKEN_CARD = 0;
	/** 上锁成功后查询电量 */
	private static final int BATTERY = 1;
	/** 获取token后查询锁状态 */
	private static final int QUERY_LOCK_STATE = 3;
	/**
	 * Chip and device type bytes taken from the token reply.
	 */
	private byte chipType;
	private byte devType;

	/** 向蓝牙锁发送指令 */
	private Handler handler = new Handler() {
		// Sends the lock commands that parseData and the receivers schedule with delays; each
		// command carries the current token bytes.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TOKEN_CARD:
				// 发送获取令牌指令
				App.getInstance().getBluetoothLeService().writeCharacteristic(gettoken);
				Log.i(TAG, "onReceive:handle0 ");
				break;
			case BATTERY:// 上锁成功后查询电量
				byte[] batteryBytes = new byte[] { 0x02, 0x01, 0x01, 0x01, SampleGattAttributes.token[0],
						SampleGattAttributes.token[1], SampleGattAttributes.token[2], SampleGattAttributes.token[3], 0,
						0, 0, 0, 0, 0, 0, 0 };
				App.getInstance().getBluetoothLeService().writeCharacteristic(batteryBytes);
				Log.i(TAG, "onReceive:handle1");
				break;
			case QUERY_LOCK_STATE:
				// Kept in a field as the last lock-state query sent.
				sendDataBytes = new byte[] { 0x05, 0x0E, 0x01, 0x01, SampleGattAttributes.token[0],
						SampleGattAttributes.token[1], SampleGattAttributes.token[2], SampleGattAttributes.token[3], 0,
						0, 0, 0, 0, 0, 0, 0 };
				App.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes);
				Log.i(TAG, "onReceive:handle3 ");
				break;
			}
		}
	};
	/**
	 * When bound, publishes the service through App and either asks for Bluetooth to be enabled or
	 * goes straight to the permission request and connect.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BluetoothLeService mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// Nothing further happens if the service cannot set up Bluetooth.
			if (mBluetoothLeService.initBluetooth()) {
				App.getInstance().setBluetoothLeService(mBluetoothLeService);
				BluetoothAdapter bluetoothAdapter = mBluetoothLeService.getmBluetoothAdapter();
				if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
					Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBT, 1);
				} else {
					refreshDevice();
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clears the shared reference so callers of getBluetoothLeService see no stale
			// service.
			App.getInstance().setBluetoothLeService(null);
		}
	};
	byte[] sendDataBytes = null;

	/** 获取令牌的蓝牙指令 */
	byte[] gettoken = new byte[] { 0x06, 0x01, 0x01,
			0x01,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * On success, splits the comma-separated key and password into signed bytes (-128 to 127)
	 * written into the static arrays, which must be long enough for every entry.
	 */
	private VolleyRequest.CallResult keyPasswordCallback = new VolleyRequest.CallResult() {
		@Override
		public void handleMessage(JsonObject json) {
			if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
				// 第一步，解析key 和 password
				JsonObject dataObj = json.get(CM.Data).getAsJsonObject();
				String key = dataObj.get("lockKey").getAsString();
				String password = dataObj.get("pass").getAsString();
				String bikeMac = dataObj.get("mac").getAsString();
				// The MAC is cached with the user so permissionSuccess can connect to it later.
				user.setMac(bikeMac);
				App.getInstance(RideTimingActivity.this).cacheUser();
				// 第二步，分别设置key和password
				String[] keys = key.split("[,]");
				String[] passwords = password.split("[,]");
				for (int i = 0; i < keys.length; i++) {
					SampleGattAttributes.key[i] = Byte.parseByte(keys[i]);
				}
				for (int j = 0; j < passwords.length; j++) {
					SampleGattAttributes.password[j] = Byte.parseByte(passwords[j]);
				}
			}
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		}
	};

	/**
	 * Handles the BLE service's broadcasts: data goes to parseData, and service discovery starts
	 * the token exchange.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			switch (action) {
			case SampleGattAttributes.ACTION_BLE_REAL_DATA:
				Log.i(TAG, "onReceive: parse执行了");
				parseData(intent.getStringExtra(SampleGattAttributes.EXTRA_DATA));
				break;
			case SampleGattAttributes.ACTION_GATT_CONNECTED:
				Log.i(TAG, "onReceive: 已连接");
				break;
			case SampleGattAttributes.ACTION_GATT_DISCONNECTED:
				Log.i(TAG, "onReceive: 已断开");
				break;
			case SampleGattAttributes.ACTION_GATT_SERVICES_DISCOVERED:
				Log.i(TAG, "onReceive:发现服务");
				// Asks for the token 500 ms after the services are discovered.
				handler.sendEmptyMessageDelayed(GET_TOKEN_CARD, 500);
				break;
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				break;
			}
		}
	};

	/**
	 * Filter for adapter state changes only, used by mReceiver.
	 */
	private IntentFilter makeFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	/**
	 * Every adapter state sets App.exit to 1, so the next onResume binds the BLE service again.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive---------");
			final String action = intent.getAction();
			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_TURNING_ON:
					Log.i(TAG, "onReceive:STATE_TURNING_ON");
					App.exit=1;
					break;
				case BluetoothAdapter.STATE_ON:
					Log.i(TAG, "onReceive:STATE_ON");
					App.exit=1;
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.i(TAG, "onReceive:STATE_TURNING_OFF");
					App.exit=1;
					break;
				case BluetoothAdapter.STATE_OFF:
					Log.i(TAG, "onReceive:STATE_OFF");
					App.exit=1;
					break;
				}
			}
		}
	};

}
