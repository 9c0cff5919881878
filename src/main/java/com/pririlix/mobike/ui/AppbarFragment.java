/*
 * Base fragment for inner pages. When the layout has a Toolbar it becomes the activity's support
 * action bar, which requires the host to be an AppCompatActivity. Pages swap one another inside
 * the parent fragment's R.id.inner_page container through replaceFragment.
 * VolleyRequest.cancelRequest is called with the context when the view is destroyed. The hasInit
 * flag is set only by callers through setHasInit.
 */
package com.pririlix.mobike.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pririlix.mobike.R;
import com.pririlix.mobike.io.VolleyRequest;

/**
 * 用于管理Toolbar，以及内页之间Fragment切换
 */

public class AppbarFragment extends Fragment {
    private boolean hasInit = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View tb = getView().findViewById(R.id.toolbar);
        if (tb != null && tb instanceof Toolbar) {
            ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) tb);
        }
    }

    public void setHasInit() {
        hasInit = true;
    }

    public boolean isInit() {
        return hasInit;
    }

    /**
     * Requires a parent fragment. The new page replaces the current one inside the parent's
     * inner_page container, and the back stack entry makes back return to the previous page.
     */
    protected void replaceFragment(Fragment tar) {
        Fragment parent = getParentFragment();
        parent.getChildFragmentManager().beginTransaction()
                .replace(R.id.inner_page, tar).addToBackStack(null).commit();
    }

    protected <T extends View> T $(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VolleyRequest.cancelRequest(getContext());
    }
}
