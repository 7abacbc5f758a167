/*
 * Shows the history report layout and has nothing to refresh.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.mmassistantphone.R;

public class HistoryReportFragment extends BaseAppFragment {

    @Override
    public void refreshItems() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_report_fragment, null);
    }

}
