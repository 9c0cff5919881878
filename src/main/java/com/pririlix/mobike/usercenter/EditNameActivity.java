/*
 * Lets the user rename their nickname. Input is checked locally and sent to /user/updatenickname,
 * and after a success the stored user is updated, CM.REFRESH_USER is broadcast and the screen
 * closes.
 */
package com.pririlix.mobike.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import java.util.Map;

public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        setupAppbar();
        nameEdit = $(R.id.name_edit);
        $(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Empty input is rejected first, so the length messages below never see an empty name.
        if (nameEdit.length() == 0) {
            ToastUtils.showShort(this, "昵称不能为空");
        } else {
            // Final so the response callback can capture it and save the same value that was sent.
            final String nickNameStr = nameEdit.getText().toString();
            // When nickNameValid rejects the name, the message depends on its length. "a" gets the
            // too-short message, 17 characters get the too-long message, and a rejected name of 2
            // to 16 characters is reported as having illegal characters.
            if (!YUtils.nickNameValid(nickNameStr)) {
                if(nickNameStr.length()<2){
                    ToastUtils.showShort(this,"昵称长度不能小于2位");
                }else if(nickNameStr.length()>16){
                    ToastUtils.showShort(this,"昵称长度不能大于16位");
                }else {
                    ToastUtils.showShort(this,"昵称带有非法字符");
                }
            } else {
                Map<String, String> map = DataHandler.getNewParams("/user/updatenickname");
                map.put("nickName", nickNameStr);
                map.put(CM.TOKEN, App.getInstance(this).gettoken());
                map.put(CM.USER_ID, App.getInstance(this).getuserid());
                // The update carries the session token and user id. Only a success code changes
                // anything, and any other code leaves the screen open.
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            ToastUtils.showShort(EditNameActivity.this, "修改昵称成功");
                            User user = App.getInstance(EditNameActivity.this).getCurrentUser();
                            // The local user is changed only after the server accepts the name,
                            // and setUser stores it so other screens can reload it on the
                            // broadcast.
                            user.setNickname(nickNameStr);
                            App.getInstance(EditNameActivity.this).setUser(user);
                            Intent intent = new Intent(CM.REFRESH_USER);
                            EditNameActivity.this.sendBroadcast(intent);
                            EditNameActivity.this.finish();
                        }
                    }
                }, true);
            }
        }
    }


}
