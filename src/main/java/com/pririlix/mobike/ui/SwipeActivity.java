/*
 * Wraps an activity's layout in a pull-to-refresh container that switches between a content view
 * and an error page inflated on first use. When content is set, onContentChanged finds the
 * MultiSwipeRefreshLayout with id swipe, registers this activity as its refresh listener and
 * caches the content view. firstRefresh queues the spinner for CM.RefreshDelay and calls the
 * subclass's onRefresh. The subclass then calls endRefresh, which cancels any queued spinner and
 * hides it, and then showContent or showErrorPage. The Handler and its queued runnable are shared
 * by these methods, and onDestroy removes the runnable so it cannot fire on a destroyed activity.
 */
package com.pririlix.mobike.ui;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.widget.MultiSwipeRefreshLayout;

/**
 * 这个类封装了我们项目中的加载页面,包含了内容加载页面,和重试的页面
 */
public abstract class SwipeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * showRefreshDelay runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private long loadConsumedTime;
    protected MultiSwipeRefreshLayout mRefresh;
    private View contentView;
    private View errorView;

    //刷新框显示延迟200ms
    private Runnable showRefreshDelay = new Runnable() {
        @Override
        public void run() {

            startRefresh();
        }
    };

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mRefresh = $(R.id.swipe);
        // The layout must contain the swipe container, otherwise the activity fails at once here
        // instead of on a later refresh call.
        if (mRefresh == null) {
            throw new RuntimeException("Your content must have a MultiSwipeRefreshLayout of id R.id.swipe");
        }
        // Runs on every content change, because each setContentView replaces the view tree and the
        // cached views would otherwise point at the old one.
        ensureViews(mRefresh);

        loadConsumedTime = System.currentTimeMillis();
    }

    private void ensureViews(SwipeRefreshLayout refreshView) {
        mRefresh.setOnRefreshListener(this);
        mRefresh.setColorSchemeResources(R.color.material_progress);

        // Whatever view has id stub_content under the refresh layout becomes the page that
        // showContent fades in.
        contentView = mRefresh.findViewById(R.id.stub_content);
        // A new content has its own error stub, inflated on the next showErrorPage.
        errorView = null;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(showRefreshDelay);
        errorView = null;
        contentView = null;
        super.onDestroy();
    }

    protected View getContentView() {
        return contentView;
    }

    protected View getErrorView() {
        return errorView;
    }

    /**
     * Only the first load defers the spinner. If the load finishes before CM.RefreshDelay ms have
     * passed, the spinner never appears, and a slower load shows it until endRefresh.
     */
    protected void firstRefresh() {
        // Posted first, so a load that ends within onRefresh cancels it.
        mHandler.postDelayed(showRefreshDelay, CM.RefreshDelay);
        onRefresh();
    }

    /**
     * 加载完毕之后
     */
    protected void endRefresh() {
        // Removes the queued spinner so a delay that ends after the load cannot show it again.
        mHandler.removeCallbacks(showRefreshDelay);
        mRefresh.setRefreshing(false);
        setHasInit();
    }

    /**
     * 开始加载
     */
    protected void startRefresh() {
        mRefresh.setRefreshing(true);
    }

    /**
     * * 设置是否允许下拉滚动
     *
     * @param enabled enabled
     */
    protected void setEnableRefresh(boolean enabled) {
        // With the layout disabled, the pull-down gesture no longer starts a refresh.
        mRefresh.setEnabled(enabled);
    }

    protected void setCanChildScrollUp(MultiSwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback) {
        mRefresh.setCanChildScrollUpCallback(canChildScrollUpCallback);
    }

    /**
     * 加载错误，显示错误页面
     */
    protected void showErrorPage() {
        // The error stub is inflated only once per content, and later calls only make it visible
        // again.
        if (errorView == null) {
            // ViewStub.inflate replaces the stub in its parent with the inflated layout and
            // returns that layout.
            final ViewStub mErrStub = mRefresh.findViewById(R.id.stub_error);
            errorView = mErrStub.inflate();

            //find errorView's parent layout
            ViewGroup parent = null;
            // The loop keeps the last ViewGroup child, which skips the spinner image that
            // SwipeRefreshLayout keeps as its own child, and this child becomes the root of the
            // search.
            for (int i = 0; i < mRefresh.getChildCount(); i++) {
                if (mRefresh.getChildAt(i) instanceof ViewGroup) {
                    parent = (ViewGroup) mRefresh.getChildAt(i);
                }
            }

            // Replaced by the group that directly holds the error view, so that the index below
            // refers to its siblings.
            parent = findErrorViewParent(parent);

            int errorIndex = parent.indexOfChild(errorView);
            errorView.setOnClickListener(mErrorClickListener);

            // At index 0 the error page takes the full height of the refresh layout. Otherwise it
            // fills from the bottom of the sibling before it down to the layout's bottom, for
            // example 1800 - 600 = 1200 px.
            if (errorIndex < 1) {
                errorView.getLayoutParams().height = mRefresh.getHeight();
            } else {
                View siblingView = parent.getChildAt(errorIndex - 1);//errorView's sibling view
                errorView.getLayoutParams().height = mRefresh.getBottom() - siblingView.getBottom();
            }
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Depth-first search by id. It returns the first group whose direct child has errorView's id,
     * or null if no group has one. Because it matches ids and not references, an earlier view with
     * the same id wins.
     */
    private ViewGroup findErrorViewParent(ViewGroup parent) {

        ViewGroup vp = null;
        for (int i = 0; i < parent.getChildCount(); i++) {

            View child = parent.getChildAt(i);
            if (child.getId() == errorView.getId()) {

                vp = parent;
                break;

            } else if (child instanceof ViewGroup) {

                vp = findErrorViewParent((ViewGroup) child);
                if (vp != null) {
                    break;
                }
            }
        }

        return vp;
    }


    /**
     * 加载成功，直出内容
     */
    protected void showContent() {
        // The error page exists only after showErrorPage has run once, hence the null check.
        if (errorView != null)
            errorView.setVisibility(View.GONE);

        // The 600 ms fade from alpha 0 to 1 runs only when the content is hidden, so calling this
        // again after a reload does not restart it.
        if (contentView.getVisibility() != View.VISIBLE) {
            //只有当contentView非显示时，在显示主页面内容
            contentView.setAlpha(0);
            contentView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
            animator.setDuration(600);
            animator.start();
        }
    }

    /**
     * A retry shows the spinner at once, with no delay as in firstRefresh, calls onRefresh again
     * and hides the error page.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startRefresh();
            onRefresh();
            errorView.setVisibility(View.GONE);
        }
    };

}
