/*
 * Reports each link navigation to the listener given at construction and keeps non-web links out
 * of the WebView. It also passes page starts on to an optional second listener.
 */
package com.belvirio.swing.ui.control.webview;

import android.graphics.Bitmap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SwingWebClient extends WebViewClient {

    public interface SwingWebClientInterface {
        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    private SwingWebViewChangeInterface changeInterface;

    private SwingWebClientInterface webClientInterface;

    public SwingWebClient(SwingWebViewChangeInterface changeInterface) {
        this.changeInterface = changeInterface;
    }

    public void setWebClientInterface(SwingWebClientInterface webClientInterface) {
        this.webClientInterface = webClientInterface;
    }

    /**
     * 이동을 알리고, 웹 주소 (http, https) 가 아닌 링크 (swing2adconfig: 등) 는 웹뷰에 로딩하지 않습니다.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        changeInterface.webViewChange(view, url, "shouldOverrideUrlLoading");
        // Returning true cancels the load in the WebView, so only http and https URLs, as
        // URLUtil.isNetworkUrl judges them, go on loading.
        return !URLUtil.isNetworkUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The listener is optional; when it is unset, page starts are ignored.
        if (webClientInterface != null) {
            webClientInterface.onPageStarted(view, url, favicon);
        }
    }
}
