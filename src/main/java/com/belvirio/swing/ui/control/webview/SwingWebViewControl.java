/*
 * Builds and stacks the web views of one screen inside a FrameLayout. init creates the two clients
 * first and then the main view, because createWebView hands those clients to every view it makes,
 * and a view made before init would get none. A popup is a second view added on top and tracked in
 * subWebView. At most one popup exists at a time, since opening one closes the last. The control
 * also keeps the capture URIs that SwingWebChromeClient sets for the activity's file result.
 */
package com.belvirio.swing.ui.control.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 메인 웹뷰와, 페이지가 새 창을 열 때 그 위에 보이는 팝업 웹뷰를 가집니다.
 */
public class SwingWebViewControl extends FrameLayout {

    private WebView mainWebView;

    private WebView subWebView;

    private SwingWebClient swingWebClient;

    private SwingWebChromeClient swingWebChromeClient;

    private String homeUrl;

    private Uri cameraImageUri;

    private Uri videoCaptureImageUri;

    public SwingWebViewControl(Context context) {
        super(context);
    }

    public SwingWebViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(SwingWebViewChangeInterface changeInterface) {
        swingWebClient = new SwingWebClient(changeInterface);
        swingWebChromeClient = new SwingWebChromeClient(this);
        mainWebView = createWebView();
    }

    /**
     * 설정을 마친 웹뷰를 만들어 맨 위에 붙입니다.
     */
    WebView createWebView() {
        WebView webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Both window settings are needed for window.open to reach
        // SwingWebChromeClient.onCreateWindow.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(swingWebClient);
        webView.setWebChromeClient(swingWebChromeClient);
        // The view is added last, so it is drawn above every earlier child; this is what puts a
        // popup over the main view.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return webView;
    }

    /**
     * 팝업 웹뷰를 엽니다. (이미 열려 있으면 닫고 새로 엽니다)
     */
    WebView openSubWebView() {
        closeSubWebView();
        subWebView = createWebView();
        return subWebView;
    }

    public void closeSubWebView() {
        if (subWebView != null) {
            // The view is removed before it is destroyed, so the layout no longer holds a dead
            // view, and nulling the field makes isPopupShowing false. Nothing happens when no
            // popup is open.
            removeView(subWebView);
            subWebView.destroy();
            subWebView = null;
        }
    }

    public boolean isPopupShowing() {
        return subWebView != null;
    }

    public WebView getMainWebView() {
        return mainWebView;
    }

    /**
     * 팝업이 열려 있으면 팝업, 아니면 메인 웹뷰입니다.
     */
    public WebView getCurrentWebView() {
        return subWebView != null ? subWebView : mainWebView;
    }

    public void addJavascriptInterface(Object object, String name) {
        // Only the main view gets the object; pages in popups do not see it.
        mainWebView.addJavascriptInterface(object, name);
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public SwingWebClient getSwingWebClient() {
        return swingWebClient;
    }

    public SwingWebChromeClient getSwingWebChromeClient() {
        return swingWebChromeClient;
    }

    public Uri getCameraImageUri() {
        return cameraImageUri;
    }

    public void setCameraImageUri(Uri cameraImageUri) {
        this.cameraImageUri = cameraImageUri;
    }

    public Uri getVideoCaptureImageUri() {
        return videoCaptureImageUri;
    }

    public void setVideoCaptureImageUri(Uri videoCaptureImageUri) {
        this.videoCaptureImageUri = videoCaptureImageUri;
    }
}
