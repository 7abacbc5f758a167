/*
 * Inflates the recommend_fragment layout anew on each onCreateView for the recommend tab; there
 * are no items to refresh and nothing extra happens on resume.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.mmassistantphone.R;

public class RecommendTabFragment extends BaseAppFragment {

	@Override
	public void refreshItems() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recommend_fragment, null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

}
