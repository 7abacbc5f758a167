/*
 * Click handler for the clear-all button of DownloadListFragment2: cancels every entry in its
 * adapter, unchecks the select-all box, shows the empty view and hides the bottom bar.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;

/**
 * 清空所有按钮事件
 *
 */
class ClearAllClickListener implements View.OnClickListener {
    final DownloadListFragment2 downloadFragment;

    ClearAllClickListener(DownloadListFragment2 downloadListFragment2) {
        this.downloadFragment = downloadListFragment2;
    }

    @Override
    public void onClick(View v) {
        // With zero rows nothing changes, so the empty view and bottom bar keep whatever state
        // they already have.
        if (downloadFragment.adapter.getCount() > 0) {
            downloadFragment.adapter.cancelAll();
            downloadFragment.checkAll.setChecked(false);
            downloadFragment.emptyView.setVisibility(View.VISIBLE);
            downloadFragment.bottomBar.setVisibility(View.GONE);
        }
    }
}
