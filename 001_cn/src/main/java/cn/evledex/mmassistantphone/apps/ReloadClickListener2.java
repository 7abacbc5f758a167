/*
 * Handles clicks on RecommendFragment2's failed view. A click on the reload button calls
 * reloadData, which checks the network and the refresh state; other view ids are ignored.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;

import cn.evledex.mmassistantphone.R;

class ReloadClickListener2 implements View.OnClickListener {
    final RecommendFragment2 parent;

    ReloadClickListener2(RecommendFragment2 recommendfragment2){
        parent = recommendfragment2;
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.load_failed_btn_reload:
            parent.reloadData();
            break;
        }
    }
}
