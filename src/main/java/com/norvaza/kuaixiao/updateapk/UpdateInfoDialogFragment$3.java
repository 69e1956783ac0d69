package com.norvaza.kuaixiao.updateapk;

public class UpdateInfoDialogFragment$3 implements UpdateAppUtil.OnProgressChange
{
    public UpdateInfoDialogFragment fragment;

    @Override
    public void onProgressChanged() {
        UpdateInfoDialogFragment.refreshProgress(this.fragment);
    }
}
