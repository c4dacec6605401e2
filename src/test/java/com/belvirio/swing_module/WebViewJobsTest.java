package com.belvirio.swing_module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.belvirio.swing.ui.control.webview.SwingWebViewControl;
import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.system.control.dialog.SetNotificationConfigDialog;
import com.belvirio.swing_module.system.control.webview.javascript.SwingJavascriptModule;

import com.belvirio.swing_module.system.resource.SwingVariable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class WebViewJobsTest extends SwingTestBase {

    private WebView openPopup(SwingWebViewControl control) {
        WebView.WebViewTransport transport = control.getMainWebView().new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(control.getSwingWebChromeClient().onCreateWindow(control.getMainWebView(), false, true, message));
        return transport.getWebView();
    }

    private String evaluated(MainActivity main) {
        settle();
        return shadowOf(webView(main)).getLastEvaluatedJavascript();
    }

    @Test
    public void barMovesInHistoryGoesHomeAndShares() {
        MainActivity main = startMain();
        pagesLoaded(main, url("/app"), url("/next"));
        main.findViewById(R.id.before_webview_navi_button).performClick();
        assertEquals(url("/app"), webView(main).getUrl());
        main.findViewById(R.id.next_webview_navi_button).performClick();
        assertEquals(url("/next"), webView(main).getUrl());

        openPopup(main.getMainWebViewControl());
        main.findViewById(R.id.navi_webview_home).performClick();
        assertFalse(main.getMainWebViewControl().isPopupShowing());
        assertEquals(url("/app"), webView(main).getUrl());
        assertTrue(shadowOf(webView(main)).wasClearHistoryCalled());

        main.findViewById(R.id.navi_share_button).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url("/app"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void popupOpensOverTheMainViewAndCloses() {
        MainActivity main = startMain();
        SwingWebViewControl control = main.getMainWebViewControl();
        WebView popup = openPopup(control);
        assertTrue(control.isPopupShowing());
        assertSame(popup, control.getCurrentWebView());
        control.getSwingWebChromeClient().onCloseWindow(popup);
        assertSame(control.getMainWebView(), control.getCurrentWebView());

        openPopup(control);
        main.onBackPressed();
        assertFalse(control.isPopupShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void configLinkOpensNotificationSettingsAndWebLinksLoad() {
        MainActivity main = startMain();
        WebView view = webView(main);
        assertTrue(main.getMainWebViewControl().getSwingWebClient().shouldOverrideUrlLoading(view, "swing2adconfig://push"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetNotificationConfigDialog);
        assertFalse(main.getMainWebViewControl().getSwingWebClient().shouldOverrideUrlLoading(view, url("/x")));
    }

    @Test
    public void fileChooserHandsPickedFilesOrCaptureOrNullToThePage() throws Exception {
        MainActivity main = startMain();
        SwingWebViewControl control = main.getMainWebViewControl();
        List<Uri[]> received = new ArrayList<>();
        Uri a = Uri.parse("content://media/a"), b = Uri.parse("content://media/b");

        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        control.getSwingWebChromeClient().onShowFileChooser(webView(main), received::add, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(2, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, received.get(0));

        control.getSwingWebChromeClient().onShowFileChooser(webView(main), received::add, null);
        Intent several = new Intent();
        several.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(a)));
        several.getClipData().addItem(new ClipData.Item(b));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{a, b}, received.get(1));

        control.getSwingWebChromeClient().onShowFileChooser(webView(main), received::add, null);
        Uri camera = control.getCameraImageUri();
        new java.io.File(app.getCacheDir(), camera.getLastPathSegment()).createNewFile();
        // The platform's web view reads a chooser's result back as its data Uri; Robolectric has none.
        WebViewFactoryProvider.Statics statics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.Statics.class}, (proxy, method, args) -> new Uri[]{((Intent) args[1]).getData()});
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        assertArrayEquals(new Uri[]{camera}, received.get(2));

        control.getSwingWebChromeClient().onShowFileChooser(webView(main), received::add, null);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received.get(3));
    }

    @Test
    public void geolocationAsksForThePermissionAndAnswersThePage() {
        // Nothing else is asked at start, so the page's request is the only one pending.
        SwingVariable.IS_USE_LOCATION_PERMISSION = false;
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain();
        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        main.getMainWebViewControl().getSwingWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(), callback);
        assertTrue(answers.isEmpty());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true), answers);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.getMainWebViewControl().getSwingWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(), callback);
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void longPressOnImageSavesItThroughTheDownloadManager() {
        MainActivity main = startMain();
        for (String url : new String[]{url("/cat.png"), "not a url"}) {
            shadowOf(webView(main)).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            ContextMenuBuilder menu = new ContextMenuBuilder(main);
            main.onCreateContextMenu(menu, webView(main), null);
            assertEquals(app.getString(R.string.save_image), menu.findItem(1).getTitle().toString());
            menu.performIdentifierAction(1, 0);
        }
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(url("/cat.png"), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals("Sorry.. Something Went Wrong.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyGoesBackInHistoryThenLeaves() {
        MainActivity main = startMain();
        pagesLoaded(main, url("/app"), url("/next"));
        main.onBackPressed();
        assertEquals(url("/app"), webView(main).getUrl());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void webViewStateSurvivesRecreationAndTimersFollowTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        pagesLoaded(controller.get(), url("/app"), url("/deep"));
        controller.pause();
        assertTrue(shadowOf(webView(controller.get())).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView(controller.get())).wasOnResumeCalled());
        controller.recreate();
        assertEquals(url("/deep"), webView(controller.get()).getUrl());
    }

    @Test
    public void bridgeMovesTheViewAndCallsThePageBack() {
        MainActivity main = startMain();
        SwingJavascriptModule bridge = bridge(main);
        pagesLoaded(main, url("/app"), url("/next"));
        bridge.back();
        assertEquals(url("/app"), webView(main).getUrl());
        bridge.isCanForward();
        assertEquals("callBackInterfaceByApp('isCanForward',true)", evaluated(main));
        bridge.forward();
        bridge.isCanBack();
        assertEquals("callBackInterfaceByApp('isCanBack',true)", evaluated(main));
        bridge.goHome();
        assertEquals(url("/app"), webView(main).getUrl());
        bridge.isFirstRun();
        assertEquals("callBackInterfaceByApp('isFirstRun',false)", evaluated(main));
        bridge.getAppVersion();
        assertTrue(evaluated(main).startsWith("callBackInterfaceByApp('getAppVersion','1.0||API 35 "));

        bridge.doShare(url("/s"), "Title");
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title", share.getStringExtra(Intent.EXTRA_SUBJECT));
        bridge.doExternalOpen(url("/out"));
        assertEquals(url("/out"), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
