/*
 * Shows the recommendation section using the same layout as RecommendFragment, with nothing to
 * refresh.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.mmassistantphone.R;

/**
 * 推荐专辑Fragment
 */
public class RecommendSectionFragment extends BaseAppFragment {

    @Override
    public void refreshItems() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout resource as RecommendFragment, so a change to it alters both pages.
        return inflater.inflate(R.layout.recommend_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
