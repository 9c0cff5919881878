/*
 * Fragment counterpart of the swipe screen. Once the view exists, it finds the refresh layout,
 * which is either the root itself or a child with id swipe, and inflates the content stub using
 * getContentId. onActivityCreated then starts the first load unless isInit is true. endRefresh,
 * showContent and showErrorPage follow the same contract as in the activity, without the fade or
 * the height fitting of the error page. onDestroyView drops every view reference and the queued
 * spinner, so a recreated view is looked up again.
 */
package com.pririlix.mobike.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;

import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.widget.MultiSwipeRefreshLayout;

public abstract class SwipeFragment extends AppbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * True from onViewCreated until onDestroyView.
     */
    protected boolean viewsExist;

    protected Handler mHandler = new Handler();

    protected MultiSwipeRefreshLayout mRefresh;
    private View contentView;
    private View errorView;
    //延迟显示刷新框
    protected Runnable showRefreshDelay = new Runnable() {
        @Override
        public void run() {

            beginRefresh();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewsExist = true;
        ensureSwipe();
    }

    private void ensureSwipe() {

        // onDestroyView sets mRefresh to null, so a recreated view hierarchy is searched again
        // here.
        if (mRefresh == null) {
            View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }

            // A root that is a SwipeRefreshLayout is cast straight to MultiSwipeRefreshLayout, so
            // a root container must be of that subclass.
            if (root instanceof SwipeRefreshLayout) {

                mRefresh = (MultiSwipeRefreshLayout) root;

            } else {

                mRefresh = root.findViewById(R.id.swipe);
                if (mRefresh == null) {
                    throw new RuntimeException("content must have a SwipeRefreshLayout with id of R.id.swipe");
                }
            }
            ensureViews(mRefresh);
        }
    }

    private void ensureViews(SwipeRefreshLayout refreshView) {
        mRefresh.setOnRefreshListener(this);
        mRefresh.setColorSchemeResources(R.color.material_progress);

        final ViewStub mStub = mRefresh.findViewById(R.id.stub_content);
        // Without a stub_content stub, contentView stays null.
        if (mStub != null) {
            // The default getContentId returns 0, and ViewStub.inflate throws on layout 0, so a
            // fragment whose layout has the stub must override getContentId.
            mStub.setLayoutResource(getContentId());
            contentView = mStub.inflate();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so mRefresh is already set when the first
        // load starts.
        firstRefresh();
    }

    @Override
    public void onDestroyView() {
        viewsExist = false;
        mRefresh = null;
        errorView = null;
        contentView = null;
        mHandler.removeCallbacks(showRefreshDelay);
        super.onDestroyView();
    }

    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            beginRefresh();
            onRefresh();
            errorView.setVisibility(View.GONE);
        }
    };

    protected int getContentId() {
        return 0;
    }

    protected View getContentView() {
        return contentView;
    }

    protected View getErrorView() {
        return errorView;
    }

    protected void firstRefresh() {
        // When isInit is true, no spinner is queued and onRefresh is not called.
        if (!isInit()) {
            mHandler.postDelayed(showRefreshDelay, CM.RefreshDelay);
            onRefresh();
        }
    }

    /**
     * 加载完毕之后
     */
    protected void endRefresh() {
        // The queued spinner is cancelled only while the spinner is not yet showing.
        // setRefreshing(false) hides it in either case.
        if (!mRefresh.isRefreshing())
            mHandler.removeCallbacks(showRefreshDelay);
        mRefresh.setRefreshing(false);
        setHasInit();
    }

    /**
     * 开始加载
     */
    protected void beginRefresh() {
        mRefresh.setRefreshing(true);
    }

    /**
     * * 设置是否允许下拉滚动
     *
     * @param enabled enabled
     */
    protected void setEnableRefresh(boolean enabled) {
        mRefresh.setEnabled(enabled);
    }

    protected void setCanChildScrollUp(MultiSwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback) {
        mRefresh.setCanChildScrollUpCallback(canChildScrollUpCallback);
    }

    /**
     * 加载错误，显示错误页面
     */
    protected void showErrorPage() {
        // Inflated once per view hierarchy, because onDestroyView sets errorView back to null.
        if (errorView == null) {
            final ViewStub mErrStub = mRefresh.findViewById(R.id.stub_error);
            errorView = mErrStub.inflate();
            errorView.setOnClickListener(mErrorClickListener);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载成功，直出内容
     */
    protected void showContent() {
        // Shown at once, with no fade, and the error page is left untouched.
        contentView.setVisibility(View.VISIBLE);
    }

}
