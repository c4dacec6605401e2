package com.belvirio.swing.ui.control.webview;

import android.view.View;

/**
 * 웹뷰에서 URL 이동 같은 변화가 생길 때 알려받습니다.
 */
public interface SwingWebViewChangeInterface {

    /**
     * eventName names the callback that reported, e.g. "shouldOverrideUrlLoading".
     */
    void webViewChange(View webview, String url, String eventName);
}
