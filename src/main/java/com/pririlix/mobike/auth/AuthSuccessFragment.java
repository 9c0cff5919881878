/*
 * Shows the screen confirming that real-name verification succeeded; its one button closes the
 * hosting activity.
 */
package com.pririlix.mobike.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.AppbarFragment;

/**
 * 实名认证成功页，按钮关闭认证页面
 */
public class AuthSuccessFragment extends AppbarFragment implements View.OnClickListener {

    public static AuthSuccessFragment newInstance() {
        Bundle args = new Bundle();
        AuthSuccessFragment fragment = new AuthSuccessFragment();
        // The arguments bundle is set even though it is empty, so a framework re-creation gets the
        // same empty bundle.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auth_success_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.bn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getActivity() is the host, so finishing it leaves the whole verification screen, not
        // just this fragment.
        getActivity().finish();
    }
}
