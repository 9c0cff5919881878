/*
 * Real-name verification screen that collects a name and an ID number, enabling the verify button
 * only while both fields are non-empty. A click checks the ID with YUtils.checkId, then posts both
 * values with the user's token and id to /user/realnameauthenticate. On success it marks the
 * shared User verified, saves it through App.setUser, broadcasts CM.REFRESH_USER, sets authSuccess
 * on the host's binding and swaps in AuthSuccessFragment. The host must be an AuthActivity, since
 * the callback casts getActivity() to one.
 */
package com.pririlix.mobike.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.AppbarFragment;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;

import java.util.Map;

public class AuthFragment extends AppbarFragment implements TextWatcher,View.OnClickListener{

    private EditText nameEdit,idEdit;
    private Button goVerify;
    private View rootView;
    private TextView phoneCheck;
    /**
     * The argument bundle is empty; nothing here reads from it.
     */
    public static AuthFragment newInstance(){
        Bundle args = new Bundle();
        AuthFragment fragment = new AuthFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.auth_frag,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEdit = rootView.findViewById(R.id.name_edit);
        idEdit = rootView.findViewById(R.id.id_edit);
        goVerify = rootView.findViewById(R.id.verify_btn);
        phoneCheck = rootView.findViewById(R.id.phoneCheck);
        SharedPreferences sp = getContext().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        // A missing key gives 0, so the label only changes when a positive safety fee has been
        // stored.
        float safeFee = sp.getFloat(CM.SafetyFee, 0);
        if(safeFee > 0)
            phoneCheck.setText("缴纳认证费");
        // Both fields share this listener, so an edit to either one re-evaluates the button.
        nameEdit.addTextChangedListener(this);
        idEdit.addTextChangedListener(this);
        goVerify.setOnClickListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        goVerify.setEnabled(nameEdit.length() > 0 && idEdit.length() > 0);
    }

    @Override
    public void onClick(View v) {
        // A non-empty but malformed ID passes the enable check, so it is caught only here and
        // sends no request.
        if(!YUtils.checkId(idEdit.getText().toString()))
            ToastUtils.showShort(getContext(),"请输入正确的身份证号码");
        else{
            // This is the same instance App holds, so the setters in the callback change the
            // shared User directly.
            User user = App.getInstance(getContext()).getCurrentUser();
            Map<String,String> map = DataHandler.getNewParams("/user/realnameauthenticate");
            map.put("idNo",idEdit.getText().toString());
            map.put("realName",nameEdit.getText().toString());
            map.put(CM.TOKEN,user.getToken());
            map.put(CM.USER_ID,user.getUserId());
            DataHandler.sendTrueRequest(map, getContext(), new VolleyRequest.CallResult() {
                @Override
                public void handleMessage(JsonObject json) {
                    // Any code other than CM.SUCCESS shows the failure toast and leaves the User
                    // unchanged.
                    if(json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                        user.setVerified(true);
                        // The name is read from the field when the response arrives, so an edit
                        // made while the request is pending is what gets stored.
                        user.setRealName(nameEdit.getText().toString());

                        // Passing App its own instance makes setUser copy each field onto itself;
                        // the effect that matters is that cacheUser persists the change.
                        App.getInstance(getContext()).setUser(user);
                        ToastUtils.showShort(getContext(),"认证成功");
                        Intent intent = new Intent(CM.REFRESH_USER);
                        getActivity().sendBroadcast(intent);
                        ((AuthActivity)getActivity()).mBinding.setAuthSuccess(true);
                        // Replacing inner_page removes this fragment, so the form cannot be
                        // submitted again.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.inner_page, AuthSuccessFragment.newInstance()).commit();
                    }else ToastUtils.showShort(getContext(),"认证失败");
                }
            },false);
        }
    }
}
