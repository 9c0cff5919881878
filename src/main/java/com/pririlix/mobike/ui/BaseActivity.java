/*
 * Base screen for the activities here: onCreate adds each instance to App.list, and onDestroy
 * removes it and cancels the Volley requests tagged with it, so the list holds only live screens.
 * Subclasses call setupAppbar after setContentView, use the lookup helpers on the inflated layout,
 * and mark their first load with setHasInit.
 */
package com.pririlix.mobike.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.io.VolleyRequest;

/**
 * 所有界面的基类：Toolbar、查找控件、App.list登记，销毁时取消本界面的网络请求
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Only setHasInit sets this and nothing clears it, so it stays true for the rest of this
     * instance's life.
     */
    private boolean hasInit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.list.add(this);
    }

    /**
     * 布局中的toolbar作为ActionBar，左上角返回箭头关闭本界面；在setContentView之后调用
     */
    protected void setupAppbar() {
        View tb = findViewById(R.id.toolbar);
        if (tb != null && tb instanceof Toolbar) {
            setSupportActionBar((Toolbar) tb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow reports; it closes this screen rather than
        // opening a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The return type is inferred at the call site, so asking for the wrong view type fails there
     * with ClassCastException.
     */
    protected <T extends View> T $(int id) {
        return findViewById(id);
    }

    protected void fillText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    protected void showView(int viewId, boolean show) {
        findViewById(viewId).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 首次加载已完成
     */
    public void setHasInit() {
        hasInit = true;
    }

    public boolean isInit() {
        return hasInit;
    }

    @Override
    protected void onDestroy() {
        App.list.remove(this);
        // 取消以本界面为标签的请求，回调不会再到达已销毁的界面
        VolleyRequest.cancelRequest(this);
        super.onDestroy();
    }
}
