/*
 * Robolectric tests for the two alternative build modes chosen through SwingVariable flags: the
 * Crosswalk web view screen and the web-view-only screen. The Crosswalk test goes from the splash
 * to MainCkActivity and drives the page bridge with XWalkView.callFromPage. It checks login,
 * pushes, sharing, external links and push links against the test server. The web-view-only test
 * checks the fixed URL and the missing bar, and checks that neither an update dialog nor a device
 * token appears. SwingTestBase resets the flags before each test.
 */
package com.belvirio.swing_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.activity.main.MainCkActivity;
import com.belvirio.swing_module.activity.message.MessageActivity;
import com.belvirio.swing_module.activity.splash.SplashActivity;
import com.belvirio.swing_module.system.network.NotificationClient;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xwalk.core.XWalkView;

public class ModesTest extends SwingTestBase {

    @Test
    public void crosswalkModeShowsTheCrosswalkViewAndItsBridgeWorks() throws Exception {
        // The flag is set before the splash runs, so the splash names MainCkActivity as the next
        // screen, and that recorded intent starts it below.
        SwingVariable.IS_CKWEBVIEW = true;
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        prefs().edit().putString("server_url", server.url()).putString("app_url", url("/app")).commit();
        MainCkActivity ck = Robolectric.buildActivity(MainCkActivity.class, next).setup().get();
        // The XWalkView is expected to be the first child of the content frame.
        XWalkView view = (XWalkView) ((ViewGroup) ck.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url("/app"), view.getUrl());

        view.callFromPage("SwingJavascriptInterface", "doLogin", "kim", "Kim");
        // Bridge replies come back on the main looper, so the test polls until the singleton holds
        // the new user.
        waitFor(() -> "kim".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId()));
        view.callFromPage("SwingJavascriptInterface", "sendTextPush", "kim", "hi");
        view.callFromPage("SwingJavascriptInterface", "sendImagePush", "kim", "look", url("/i.png"), url("/p"));
        settle();
        // Both pushes were sent by kim to himself, so the server reports 2 notifications for him.
        assertEquals("2", answer(handler -> NotificationClient.getNotificationCount(ck, handler)));
        view.callFromPage("SwingJavascriptInterface", "doLogout", "kim");
        // After logout the user id is empty, not null.
        waitFor(() -> "".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId()));

        view.callFromPage("SwingJavascriptInterface", "doShare", url("/s"), "Title");
        // doShare is expected to start a chooser whose wrapped EXTRA_INTENT carries the shared URL
        // as text.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url("/s"), share.getStringExtra(Intent.EXTRA_TEXT));
        view.callFromPage("SwingJavascriptInterface", "doExternalOpen", url("/out"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // On the Crosswalk main screen a LINK push loads the URL in place. From another screen it
        // starts MainCkActivity with the URL in the "url" extra.
        ck.onNewPush("LINK", "m", url("/link"), "1");
        assertEquals(url("/link"), view.getUrl());
        MessageActivity other = Robolectric.buildActivity(MessageActivity.class).setup().get();
        other.onNewPush("LINK", "m", url("/link"), "1");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainCkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url("/link"), opened.getStringExtra("url"));
    }

    @Test
    public void webviewOnlyModeLoadsItsUrlWithoutVersionCheckOrDeviceToken() {
        SwingVariable.IS_WEBVIEW_ONLY = true;
        SwingVariable.WEBVIEW_LOAD_SRC = url("/only");
        // A mandatory newer version is published, but web-view-only mode must not show the update
        // notice.
        server.publishVersion("2.0", "M");
        MainActivity main = startMain();
        assertEquals(url("/only"), webView(main).getUrl());
        assertNull(main.findViewById(R.id.navi_layout));
        settle();
        assertNull(dialogMessage());
        // No device token reaches the server in this mode.
        assertTrue(server.deviceTokens().isEmpty());
    }
}
