/*
 * Shows the recommend layout and has nothing to refresh.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.mmassistantphone.R;

/**
 * 推荐Fragment
 *
 */
public class RecommendFragment extends BaseAppFragment {

    @Override
    public void refreshItems() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached to a container here; the fragment manager adds it.
        return inflater.inflate(R.layout.recommend_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
