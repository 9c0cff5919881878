/*
 * Shows a three-page intro pager on first launch. The enter button, visible only on the last page,
 * records that the intro was seen, opens the login screen and closes this one.
 */
package com.pririlix.mobike.guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.login.LoginActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;

/**
 * 首次启动的引导页，最后一页进入登录，并记下已引导（SplashActivity读取）
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    /** 与SplashActivity中的键相同 */
    private final String hasGuided = "app_guided";

    /**
     * titles, contents and colors are parallel arrays indexed by page position, and getCount uses
     * titles.length. All three must keep the same length, or instantiateItem indexes past the end.
     */
    private final String[] titles = {"扫码开锁", "随骑随停", "安全出行"};
    private final String[] contents = {"扫描车身二维码或输入车牌号，即可开锁用车",
            "到达目的地后停在路边合适位置，关锁即结束行程",
            "骑行时请遵守交通规则，注意安全"};
    private final int[] colors = {R.color.guide_page_1, R.color.guide_page_2, R.color.guide_page_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_act);
        ViewPager pager = findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the view that instantiateItem returned, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_page, container, false);
                page.setBackgroundResource(colors[position]);
                ((TextView) page.findViewById(R.id.guide_title)).setText(titles[position]);
                ((TextView) page.findViewById(R.id.guide_content)).setText(contents[position]);
                View enter = page.findViewById(R.id.guide_enter);
                // 最后一页显示"立即体验"
                enter.setVisibility(position == titles.length - 1 ? View.VISIBLE : View.GONE);
                // The listener is set on every page, but only the last page's button is visible,
                // so onClick fires only from there.
                enter.setOnClickListener(GuideActivity.this);
                // The page is added here and removed in destroyItem, which keeps the container in
                // step with the adapter.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // apply writes asynchronously, so the flag is queued without blocking the click before
        // finish().
        getSharedPreferences(CM.Prefer, MODE_PRIVATE).edit().putBoolean(hasGuided, true).apply();
        YUtils.startActivity(this, LoginActivity.class);
        // Finishing removes the guide from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }
}
