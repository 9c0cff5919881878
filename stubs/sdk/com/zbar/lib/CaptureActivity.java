/*
 * Stand-in for the ZBar QR scanner's CaptureActivity (the scanner reads a camera, a device not
 * available here). In pick mode (Intent.ACTION_PICK) it is a screen, built in code, where the text
 * the camera would read is typed; confirming returns RESULT_OK with the extra "s_c_r_u" holding
 * that text, or, when the text holds no "b=", the scan URL "?b=<typed text>" whose bike number
 * follows "b=". Started plainly (the unlock button), it opens the app's manual entry,
 * ManuallyUnlockActivity, and finishes, as a scanner without a camera would.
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

import com.pririlix.mobike.scan.ManuallyUnlockActivity;

public class CaptureActivity extends Activity {
    public static final String RESULT = "s_c_r_u";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Intent.ACTION_PICK.equals(getIntent().getAction())) {
            startActivity(new Intent(this, ManuallyUnlockActivity.class));
            finish();
            return;
        }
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
                setResult(RESULT_OK, new Intent().putExtra(RESULT, text.contains("b=") ? text : "?b=" + text));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(code, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(confirm, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }
}
