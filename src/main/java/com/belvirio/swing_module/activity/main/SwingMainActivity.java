/*
 * Abstract base for web view main screens; subclasses say how to load a URL and how to fetch the
 * notification count.
 */
package com.belvirio.swing_module.activity.main;

import com.belvirio.swing_module.activity.common.CommonActivity;

/**
 * 웹뷰를 가진 메인 화면입니다.
 */
public abstract class SwingMainActivity extends CommonActivity {

    public abstract void loadUrl(String url);

    public abstract void getNotificationCount();
}
