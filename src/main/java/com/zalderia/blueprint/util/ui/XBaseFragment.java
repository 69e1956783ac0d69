/*
 * Fragment base that forwards each main lifecycle step to a presenter: first its before hook, then
 * the fragment's own onPage hook, then its after hook. A SimplePagePresenter is attached in the
 * constructor so early calls have a target. initPage, run from onActivityCreated, replaces it with
 * createPresenter's result or a fresh default. onDestroy ends by releasing the presenter, after
 * which it no longer holds the page.
 */
package com.zalderia.blueprint.util.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.ProgressDialogHelper;

/**
 * 封装标准化操作
 */
public abstract class XBaseFragment<T extends PagePresenter> extends Fragment implements IPage {

    public PagePresenter presenter = new SimplePagePresenter<>();

    /**
     * 进度弹窗
     */
    public ProgressDialogHelper progressDialog;

    public XBaseFragment() {
        // Attaching here lets the default presenter answer isPageActive through this fragment
        // before initPage runs.
        presenter.attach(this);
    }

    /**
     * 提供给外部统一接口
     */
    public void initPage(Bundle savedInstanceState) {
        // Runs from onActivityCreated, so getActivity() already refers to the host when the dialog
        // helper is built.
        progressDialog = new ProgressDialogHelper(getActivity());
        presenter = createPresenter();
        if (presenter == null) {
            presenter = new SimplePagePresenter<>();
        }
        // The presenter is attached and receives onCreate before onPageInit, so page setup can
        // already use it; afterCreate follows once the page is built.
        presenter.attach(this);
        presenter.onCreate(savedInstanceState);
        onPageInit(savedInstanceState);
        presenter.afterCreate(savedInstanceState);
    }

    public T getPresenter() {
        // Unchecked cast: if createPresenter returns a presenter that is not a T, no error occurs
        // here, and the ClassCastException appears where the caller uses the result as T.
        return (T) presenter;
    }

    @Override
    public boolean isPageActive() {
        // Active means attached to an activity that is not finishing; a detached fragment reports
        // inactive.
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.log(toString() + "---onActivityCreated() ");
        initPage(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(toString() + "---onActivityResult() ");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.log(toString() + "---onAttach() ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log(toString() + "---onCreate() ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(toString() + "---onDestroy() ");
        // The hooks run after super.onDestroy(), and release comes last, so the presenter can
        // still reach the page in beforeDestroy and afterDestroy.
        getPresenter().beforeDestroy();
        onPageDestroy();
        getPresenter().afterDestroy();
        getPresenter().release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.log(toString() + "---onDestroyView() ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.log(toString() + "---onDetach() ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.log(toString() + "---onHiddenChanged(): " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log(toString() + "---onPause() ");
        getPresenter().beforePause();
        onPagePause();
        getPresenter().afterPause();
    }

    /**
     * 在初始化时执行该页面特有的事件
     */
    public void onPageInit(Bundle savedInstanceState) {

    }

    public void onPageDestroy() {

    }

    public void onPagePause() {

    }

    public void onPageResume() {

    }

    public void onPageStart() {

    }

    public void onPageStop() {

    }

    /**
     * 子类可提供自己的presenter
     */
    public PagePresenter createPresenter() {
        // Returning null makes initPage attach a new SimplePagePresenter instead.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(toString() + "---onResume() ");
        getPresenter().beforeResume();
        onPageResume();
        getPresenter().afterResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.log(toString() + "---onSaveInstanceState() ");
        // The before hook runs ahead of super, so values the presenter puts into outState are in
        // place before the fragment saves its own state.
        getPresenter().beforeSaveState(outState);
        super.onSaveInstanceState(outState);
        getPresenter().afterSaveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getPresenter().beforeStart();
        onPageStart();
        getPresenter().afterStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().beforeStop();
        onPageStop();
        getPresenter().afterStop();
    }

}
