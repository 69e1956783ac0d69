package com.zalderia.blueprint.framework.ui.activity;

public class CordovaAppPresenter$1 implements Runnable {
	public CordovaAppPresenter presenter;

	@Override
	public void run() {
		// Resets the page's cover progress to zero.
		presenter.page.setCoverProgress(0);
	}
	
}
