package com.zalderia.blueprint.framework.ui.activity;

public class CordovaAppPresenter$2 implements Runnable {
	public CordovaAppPresenter presenter;

	@Override
	public void run() {
		// Asks the page to hide its cover view.
		presenter.page.hideCoverView();
	}
	
}
