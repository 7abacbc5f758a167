/*
 * Base activity whose onCreate caches the application object and then calls the empty hooks
 * initData, initViews and bindListeners in that order, so subclasses get data before views are
 * built and views before listeners bind.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.evledex.mmassistantphone.MMAssistantApplication;

import com.c.a.a_2;

public class BaseActivity extends Activity {
    protected MMAssistantApplication app;

    public void initViews() {}

    public void initData() {}

    public void bindListeners() {}

    public void refreshOnResume() {        
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MMAssistantApplication) getApplication();
        initData();
        initViews();
        bindListeners();
    }

    protected void onPause() {
        super.onPause();
        a_2.a(this);
    }

    protected void onResume() {
        super.onResume();
        a_2.b(this);
        // Subclass refresh work runs only after a_2.b on every resume.
        refreshOnResume();
    }
}
