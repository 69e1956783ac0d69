/*
 * FragmentActivity base that wraps each main lifecycle step between a presenter's before and after
 * hooks, around an overridable onPage hook, and tracks started, resumed and destroyed flags for
 * callers. onCreate takes the presenter from createPresenter, then from createDefaultPresenter,
 * and otherwise keeps the SimplePagePresenter made in the constructor. onCreate also builds the
 * progress dialog helper that showIndeterminateProgress and dismissProgress use, so those two must
 * not be called before onCreate.
 */
package com.zalderia.blueprint.util.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.ProgressDialogHelper;
import com.zalderia.blueprint.util.UIUtil;

/**
 * 封装标准化操作
 */
public class XBaseFragmentActivity<T extends PagePresenter> extends FragmentActivity implements IPage {

    /**
     * 进度弹窗
     */
    public ProgressDialogHelper progressDialog;

    /**
     * presenter
     */
    public PagePresenter presenter;

    /**
     * 是否已销毁
     */
    public boolean destroyed = false;

    /**
     * 开启
     */
    public boolean started = false;

    /**
     * 恢复
     */
    public boolean resumed = false;

    public XBaseFragmentActivity() {
        // Gives the field a value from construction, so presenter is still non-null when both
        // factory methods return null.
        presenter = new SimplePagePresenter<>();
    }

    public boolean didDestroy() {
        return destroyed;
    }

    public boolean didResumed() {
        return resumed;
    }

    public boolean didStarted() {
        return started;
    }

    @Override
    public void dismissProgress() {
        progressDialog.dismiss();
    }

    @Override
    public Bundle getIntentData() {
        return getIntent().getExtras();
    }

    public T getPresenter() {
        return (T) presenter;
    }

    @Override
    public boolean isPageActive() {
        // Active until finish() has been requested or onDestroy has set destroyed.
        return !isFinishing() && !didDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(getClass().getSimpleName() + "---onActivityResult() ");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.log(getClass().getSimpleName() + "---onCreate() ");
        super.onCreate(savedInstanceState);
        destroyed = false;
        progressDialog = new ProgressDialogHelper(this);
        PagePresenter p = createPresenter();
        if (p == null) {
            p = createDefaultPresenter();
        }
        if (p != null) {
            presenter = p;
        }
        // The presenter is attached and receives onCreate before onPageInit, so subclass setup can
        // already use it; afterCreate runs once the page is built.
        presenter.attach(this);
        presenter.onCreate(savedInstanceState);
        onPageInit(savedInstanceState);
        presenter.afterCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LogUtil.log(getClass().getSimpleName() + "---onDestory() ");
        super.onDestroy();
        // destroyed is set before the presenter hooks run, so isPageActive already returns false
        // inside beforeDestroy and afterDestroy.
        destroyed = true;
        presenter.beforeDestroy();
        onPageDestroy();
        presenter.afterDestroy();
        presenter.release();
        progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        LogUtil.log(getClass().getSimpleName() + "---onPause() ");
        super.onPause();
        // resumed is cleared before the pause hooks, so didResumed() reads false inside them;
        // onResume sets it to true before its own hooks.
        resumed = false;
        presenter.beforePause();
        onPagePause();
        presenter.afterPause();

    }

    /**
     * 子类可提供自己的presenter
     */
    public PagePresenter createPresenter() {
        return null;
    }

    /**
     * 子类可以设置默认的presenter
     */
    public PagePresenter createDefaultPresenter() {
        // Consulted only when createPresenter returns null; if this also returns null, the
        // constructor's SimplePagePresenter stays in place.
        return null;
    }

    @Override
    public void onResume() {
        LogUtil.log(getClass().getSimpleName() + "---onResume() ");
        super.onResume();
        resumed = true;
        presenter.beforeResume();
        onPageResume();
        presenter.afterResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The before hook runs ahead of super, so the presenter's entries are in outState before
        // the activity saves its own state.
        presenter.beforeSaveState(outState);
        super.onSaveInstanceState(outState);
        presenter.afterSaveState(outState);
    }

    @Override
    public void onStart() {
        LogUtil.log(getClass().getSimpleName() + "---onStart() ");
        super.onStart();
        started = true;
        // Cleared again here, so a page that restarts after its destroyed flag was set reports
        // active once more.
        destroyed = false;
        // onPageStarting runs before the presenter's beforeStart, unlike onPageStart, which sits
        // between the two hooks; onStop orders onPageStopping the same way.
        onPageStarting();
        presenter.beforeStart();
        onPageStart();
        presenter.afterStart();
    }

    @Override
    public void onStop() {
        LogUtil.log(getClass().getSimpleName() + "---onStop() ");
        super.onStop();
        started = false;
        onPageStopping();
        presenter.beforeStop();
        onPageStop();
        presenter.afterStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void showIndeterminateProgress() {
        progressDialog.setCancelable(true)
                .setCanceledOnTouchOutside2(false)
                .showLoading();
    }

    @Override
    public void toast(String text) {
        UIUtil.showToast(text);
    }

    // ===================sub page life cycle===================================

    /**
     * 在初始化时执行该页面特有的事件
     */
    public void onPageInit(Bundle savedInstanceState) {

    }

    public void onPageDestroy() {

    }

    public void onPagePause() {

    }

    public Context context() {
        return this;
    }

    public void onPageResume() {

    }

    public void onPageStart() {

    }

    public void onPageStop() {

    }

    /**
     * stop之前
     */
    public void onPageStopping() {

    }

    /**
     * start之前
     */
    public void onPageStarting() {

    }

}
