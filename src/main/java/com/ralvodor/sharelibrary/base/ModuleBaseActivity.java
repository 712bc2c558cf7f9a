/*
 * Template for module screens: subclasses supply the four init steps and get a click handler that
 * does nothing, an empty refresh hook and a toast helper.
 */
package com.ralvodor.sharelibrary.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralvodor.util.ToastUtil;

/**
 * Base screen of the modules. onCreate runs onPreInit, initContentView, initView, initEvent and
 * initData, in this order.
 */
public abstract class ModuleBaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPreInit runs before initContentView, so no views exist yet, while initView runs after
        // it and can look them up.
        onPreInit();
        initContentView();
        initView();
        initEvent();
        initData();
    }

    protected void onPreInit() {
    }

    protected abstract void initContentView();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    /**
     * Does nothing by default, so any screen accepts the call and only overriding screens react to
     * it.
     */
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
    }

    protected void showBeiliaoToast(int resId) {
        ToastUtil.show(this, resId);
    }
}
