/*
 * Main screen built on a Crosswalk XWalkView that fills the activity. onCreate registers the page
 * bridge under "SwingJavascriptInterface" before the first load, so the page can call it from the
 * start. It then loads the intent's url, or, when that is missing or rejected by
 * SwingUtils.isAppSiteUrl, the URL in SwingSingleton's AppData, which must be set by then.
 */
package com.belvirio.swing_module.activity.main;

import android.os.Bundle;

import com.belvirio.swing_module.activity.common.CommonActivity;
import com.belvirio.swing_module.system.control.ckwebview.javascript.SwingCkJavascriptModule;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.utils.SwingUtils;

import org.xwalk.core.XWalkView;

/**
 * Crosswalk 웹뷰를 쓰는 메인 화면입니다. (SwingVariable.IS_CKWEBVIEW)
 */
public class MainCkActivity extends CommonActivity {

    private XWalkView xWalkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xWalkView = new XWalkView(this);
        setContentView(xWalkView);
        xWalkView.addJavascriptInterface(new SwingCkJavascriptModule(this), "SwingJavascriptInterface");

        String url = getIntent().getStringExtra("url");
        if (url == null || !SwingUtils.isAppSiteUrl(url)) {
            url = SwingSingleton.getInstance().getAppData().getUrl();
        }
        loadUrl(url);
    }

    public void loadUrl(String url) {
        xWalkView.load(url, null);
    }
}
