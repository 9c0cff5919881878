/*
 * Drives the footer row that asks for the next page, in either automatic or tap-to-load mode. The
 * adapter inflates the layout and hands it to setContent, which binds the progress spinner, the
 * retry and load buttons, and the attach and layout listeners. It then calls onLoadMore on each
 * bind and onLoadFinish when a request ends. The isRequestSent flag allows only one
 * onLoadMoreRequested call until onLoadFinish clears it.
 */
package com.pririlix.mobike.widget.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.mobike.R;

/**
 * RecyclerView显示加载更多视图
 *
 */
class LoadingView implements View.OnClickListener {

    private View viewGroup;
    private RecyclerAdapter.OnLoadMoreListener mListener;

    /**
     * True requests pages as soon as the footer appears; false shows the tappable load text
     * instead.
     */
    private boolean autoLoadMore = true;

    /**
     * Set when the listener has been called and cleared by onLoadFinish; it keeps attach, layout
     * and bind events from sending duplicate requests.
     */
    private boolean isRequestSent = false;

    private MaterialProgressDrawable drawable;
    private CircleProgressImage circleImage;

    /**
     * When set, the first tap on the load text switches autoLoadMore on for good.
     */
    private boolean manuallyLoadOnce;

    private View retryView;
    private TextView staticLoadText;

    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs on every layout of the footer while it is attached, so after a finished request
            // a re-laid-out footer in auto mode asks for the next page.
            if (autoLoadMore && !isRequestSent) {
                loadMore();
            }
        }
    };

    /**
     * Leaves every view field null, so getView returns null until the adapter inflates the footer
     * and calls setContent.
     */
    LoadingView() {
    }

    public LoadingView(ViewGroup view, RecyclerAdapter.OnLoadMoreListener listener) {
        setContent(view, listener);
    }

    void setContent(ViewGroup view, RecyclerAdapter.OnLoadMoreListener listener) {
        viewGroup = view;
        // Only direct children are searched, and the first CircleProgressImage found is used; a
        // layout without one is rejected with a RuntimeException.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof CircleProgressImage) {
                circleImage = (CircleProgressImage) view.getChildAt(i);
                break;
            }

        }
        if (circleImage == null) {
            throw new RuntimeException(" no progress image");
        }
        drawable = new MaterialProgressDrawable(viewGroup.getContext(), circleImage);
        // 设置进度圆背景色
        drawable.setBackgroundColor(0xfffafafa);
        // 设置圆圈中部旋转条颜色
        drawable.setColorSchemeColors(viewGroup.getContext().getResources().getColor(R.color.material_progress));
        // 将进度loading画到圆形图片上
        circleImage.setImageDrawable(drawable);

        // The layout must contain bn_retry and bn_load, because both get click listeners just
        // below.
        retryView = view.findViewById(R.id.bn_retry);
        staticLoadText = view.findViewById(R.id.bn_load);

        retryView.setOnClickListener(this);
        staticLoadText.setOnClickListener(this);
        setOnLoadMoreListener(listener);
        viewGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Attaching in auto mode makes the spinner fully opaque, starts it and requests a
                // page. The layout listener is added on every attach and removed on detach, so it
                // is never registered twice.
                if (autoLoadMore) {
                    drawable.setAlpha(255);
                    drawable.start();
                    loadMore();
                }
                viewGroup.addOnLayoutChangeListener(mLayoutChangeListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                drawable.stop();
                circleImage.clearAnimation();
                viewGroup.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With manuallyLoadOnce set, tapping the load text switches to automatic loading from then
        // on. Without it, the tap loads this one page.
        if (v.getId() == R.id.bn_load && manuallyLoadOnce) {
            autoLoadMore = true;
        }
        onLoadMore();
        // In manual mode onLoadMore has just shown the load text again, so this one tap hides it,
        // shows the spinner and requests a single page.
        if (!autoLoadMore) {
            staticLoadText.setVisibility(View.GONE);
            showProgress(true);
            loadMore();
        }
    }

    public void onLoadMore() {
        // Called by the adapter each time the loading row is bound; it hides any earlier retry
        // button and picks the spinner or the load text by mode.
        retryView.setVisibility(View.GONE);
        if (autoLoadMore) {
            staticLoadText.setVisibility(View.GONE);
            showProgress(true);
            loadMore();
        } else {
            staticLoadText.setVisibility(View.VISIBLE);
            showProgress(false);
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            circleImage.setVisibility(View.VISIBLE);
            drawable.start();
        } else {
            drawable.stop();
            circleImage.setVisibility(View.GONE);
        }
    }

    private void loadMore() {
        if (mListener != null && !isRequestSent) {
            mListener.onLoadMoreRequested();
            isRequestSent = true;
        }
    }

    /**
     * Clears the pending flag either way; only a failure swaps the spinner for the retry button,
     * whose click runs onLoadMore again.
     */
    public void onLoadFinish(boolean success) {
        isRequestSent = false;
        if (!success) {
            showProgress(false);
            retryView.setVisibility(View.VISIBLE);
        }

    }

    public RecyclerAdapter.OnLoadMoreListener getOnLoadMoreListener() {
        return mListener;
    }

    public void setOnLoadMoreListener(RecyclerAdapter.OnLoadMoreListener listener) {
        mListener = listener;
    }

    public View getView() {
        return viewGroup;
    }

    public boolean isAutoLoadMore() {
        return autoLoadMore;
    }

    /**
     * 设置是否自动加载更多，
     *
     * @param fullAutoLoadMore  true，自动加载更多；false，显示点击加载
     * @param manuallyLoadOnce true，点击加载更多后转为自动加载更多
     */
    public void setAutoLoadMore(boolean fullAutoLoadMore, boolean manuallyLoadOnce) {
        this.autoLoadMore = fullAutoLoadMore;
        this.manuallyLoadOnce = manuallyLoadOnce;
    }

    /**
     * Has no effect before setContent has run, because staticLoadText is still null then.
     */
    public void setStaticLoad(String text) {
        if (staticLoadText != null) {
            staticLoadText.setText(text);
        }
    }
}
