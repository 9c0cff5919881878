/*
 * Stand-in for the ZBar QR scanner's CaptureActivity (the scanner reads a camera, a device not
 * available here): a screen, built in code, where the text the camera would read is typed. In pick
 * mode (Intent.ACTION_PICK) confirming returns RESULT_OK with the extra "s_c_r_u" holding that
 * text, or, when the text holds no "b=", the scan URL "?b=<typed text>" whose bike number follows
 * "b=". Started plainly (the unlock button), it hands the bike on as a scan would: the bike number
 * is the text after the last "b=" (or the typed number itself); it asks the backend, through the
 * app's DataHandler, for the bike's lock (/bluetooth/verifyBikeLocks). For a smart lock it stores
 * the lock's MAC on the app's user and opens UnLockBlueToothActivity with the lock's key and
 * password and the bike number; for a code lock, or when the backend refuses, it opens the app's
 * manual entry, ManuallyUnlockActivity. Either way it then finishes.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.scan.ManuallyUnlockActivity;
import com.pririlix.mobike.scan.UnLockBlueToothActivity;
import com.pririlix.mobike.utils.CM;

import java.util.Map;

public class CaptureActivity extends Activity {
    public static final String RESULT = "s_c_r_u";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText code = new EditText(this);
        code.setHint("输入二维码内容或车辆编号");
        code.setSingleLine(true);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;
                if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT, text.contains("b=") ? text : "?b=" + text));
                    finish();
                } else {
                    int b = text.lastIndexOf("b=");
                    handOn(b < 0 ? text : text.substring(b + 2));
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(code, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(confirm, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    /** Opens the Bluetooth unlock for a bike with a smart lock, else the manual entry. */
    private void handOn(final String bikeNo) {
        final User user = App.getInstance(this).getCurrentUser();
        Map<String, String> mp = DataHandler.getNewParams("/bluetooth/verifyBikeLocks");
        mp.put("bikeNo1", bikeNo);
        mp.put(CM.TOKEN, user.getToken());
        mp.put(CM.USER_ID, user.getUserId());
        DataHandler.sendSilenceRequest(mp, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    JsonObject data = json.get(CM.Data).getAsJsonObject();
                    user.setMac(data.get("mac").getAsString());
                    App.getInstance(CaptureActivity.this).cacheUser();
                    startActivity(new Intent(CaptureActivity.this, UnLockBlueToothActivity.class)
                            .putExtra("key", data.get("lockKey").getAsString())
                            .putExtra("password", data.get("pass").getAsString())
                            .putExtra("bikeNO", bikeNo));
                } else {
                    startActivity(new Intent(CaptureActivity.this, ManuallyUnlockActivity.class));
                }
                finish();
            }
        });
    }
}
