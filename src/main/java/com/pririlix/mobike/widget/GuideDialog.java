/*
 * Dialog that pages through guide cards, each a map with title, content and image keys. The
 * ViewPager's adapter inflates and fills one card per map. A page listener keeps the n/total
 * indicator in step, and the close button dismisses the dialog.
 */
package com.pririlix.mobike.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pririlix.mobike.R;

import java.util.List;
import java.util.Map;

/**
 * 使用指南卡片：每张卡片一页（图片、标题、说明），左右滑动翻页，底部关闭
 */
public class GuideDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final List<Map<String, String>> mGuides;
    private TextView mIndicator;

    public GuideDialog(Context context, List<Map<String, String>> guides) {
        super(context);
        mContext = context;
        mGuides = guides;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_guide_dialog);
        mIndicator = findViewById(R.id.guide_indicator);
        findViewById(R.id.guide_close).setOnClickListener(this);
        ViewPager pager = findViewById(R.id.guide_pager);
        pager.setAdapter(new GuidePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // onPageSelected does not fire for the first page, so the indicator is set here.
        showIndicator(0);
    }

    private void showIndicator(int position) {
        // The position is 0-based, so the second of three cards shows 2/3; an empty list shows
        // nothing.
        mIndicator.setText(mGuides.isEmpty() ? "" : (position + 1) + "/" + mGuides.size());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mGuides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Map<String, String> guide = mGuides.get(position);
            // Inflated without attaching, then added by hand, so the view added and the object
            // returned are the same.
            View page = LayoutInflater.from(mContext).inflate(R.layout.widget_guide_card, container, false);
            ((TextView) page.findViewById(R.id.guide_title)).setText(guide.get("title"));
            ((TextView) page.findViewById(R.id.guide_content)).setText(guide.get("content"));
            // Image values go to Glide as given, unlike avatars, which pass through YUtils.getUrl.
            Glide.with(mContext).load(guide.get("image")).into((ImageView) page.findViewById(R.id.guide_image));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
