/*
 * Tests the app's server calls against the local SwingServer that each test starts. These cover
 * device token registration, the unread badge and its page callback, login and logout, sending
 * pushes, and the version check with its update download. Each test drives the page bridge or
 * starts MainActivity, then polls with waitFor, because replies come back on the main looper. The
 * update tests read the DownloadManager requests and the install intent sent once a download
 * completes.
 */
package com.belvirio.swing_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.system.control.webview.javascript.SwingJavascriptModule;
import com.belvirio.swing_module.system.model.UserInfoModel;
import com.belvirio.swing_module.system.network.NotificationClient;
import com.belvirio.swing_module.system.network.SwingCommonClient;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.utils.SwingAndroidUtils;
import com.onesignal.OneSignal;

import host.SwingServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class ServerJobsTest extends SwingTestBase {

    private static String subscriptionId() {
        // The OneSignal subscription's user id is what the server is expected to record as the
        // device token.
        return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
    }

    @Test
    public void deviceTokenIsSentAtStartAndAgainWhenPushTurnsOn() throws Exception {
        // Push is off before the start, yet the token must still reach the server at start.
        prefs().edit().putBoolean("push", false).commit();
        MainActivity main = startMain();
        waitFor(() -> subscriptionId() != null && server.deviceTokens().contains(subscriptionId()));
        // Port 0 takes any free port; the second server shows that activePush registers with
        // whichever web server URL is current.
        SwingServer other = new SwingServer(0);
        try {
            // Changing the singleton's URL sends the next registration to the second server.
            SwingSingleton.getInstance().setWebServerUrl(other.url());
            bridge(main).activePush();
            waitFor(() -> other.deviceTokens().contains(subscriptionId()));
        } finally {
            // The second server is stopped in finally, so it is released even if the wait fails.
            other.stop();
        }
    }

    @Test
    public void badgeAndPageShowTheUnreadCount() {
        MainActivity main = startMain();
        SwingJavascriptModule bridge = bridge(main);
        login(bridge, "lee");
        // "lee,lee" names lee twice, so lee gets 2 unread pushes.
        bridge.sendTextPush("lee,lee", "hello");
        settle();
        main.getNotificationCount();
        Button badge = main.findViewById(R.id.navi_notify_button);
        waitFor(() -> "2".equals(badge.getText().toString()));
        bridge.getNewPushCount();
        // The count reaches the page as a JavaScript call to callBackInterfaceByApp with the call
        // name and the number.
        waitFor(() -> "callBackInterfaceByApp('getNewPushCount',2)".equals(shadowOf(webView(main)).getLastEvaluatedJavascript()));

        // 98 more pushes make 100 unread, and the badge is then expected to show "N" instead of a
        // number.
        bridge.sendTextPush(String.join(",", java.util.Collections.nCopies(98, "lee")), "more");
        settle();
        main.getNotificationCount();
        waitFor(() -> "N".equals(badge.getText().toString()));
    }

    @Test
    public void doLoginLogsInOrCreatesAndDoLogoutTakesTheServersUser() {
        SwingJavascriptModule bridge = bridge(startMain());
        login(bridge, "kim");
        assertEquals("kim", prefs().getString("user_id", null));
        // The server gives the first user it creates the db id "1".
        assertEquals("1", prefs().getString("user_db_id", null));

        bridge.doLogout("kim");
        waitFor(() -> "".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId()));
        // Logging kim in again with another name keeps the stored name "KIM", so no second user is
        // created.
        bridge.doLogin("kim", "Someone");
        waitFor(() -> "kim".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId()));
        assertEquals("KIM", SwingSingleton.getInstance().getUserInfoModel().getUserName());

        UserInfoModel current = SwingSingleton.getInstance().getUserInfoModel();
        // Logging in the user who is already logged in keeps the same model object.
        bridge.doLogin("kim", "Kim");
        settle();
        assertSame(current, SwingSingleton.getInstance().getUserInfoModel());
    }

    @Test
    public void wrongPasswordOrServerDownShowsTheDisconnectNotice() {
        MainActivity main = startMain();
        login(bridge(main), "kim");
        // A wrong password shows the disconnect notice and leaves kim logged in.
        SwingCommonClient.loginToUser(main, "kim", "wrong", "YOUR_APP_ID", false);
        waitFor(() -> app.getString(R.string.disconnect_server).equals(dialogMessage()));
        assertEquals("kim", SwingSingleton.getInstance().getUserInfoModel().getUserId());

        SwingAndroidUtils.dismissSwingDialog();
        // With the server stopped, a login attempt shows the same notice and keeps the current
        // user.
        server.stop();
        bridge(main).doLogin("lee", "Lee");
        waitFor(() -> app.getString(R.string.disconnect_server).equals(dialogMessage()));
        assertEquals("kim", SwingSingleton.getInstance().getUserInfoModel().getUserId());
    }

    @Test
    public void sentPushesReachTheListedUsers() throws Exception {
        MainActivity main = startMain();
        SwingJavascriptModule bridge = bridge(main);
        login(bridge, "kim");
        login(bridge, "lee");
        bridge.sendTextPush("kim", "hello");
        settle();
        // "nobody" is not a registered user, yet kim still receives the push. Kim is logged in
        // again below to read his list.
        bridge.sendImagePush("kim,nobody", "look", url("/i.png"), url("/page"));
        settle();
        login(bridge, "kim");
        // The list is newest first: entry 0 is lee's image push, with the sender's name as subject
        // and the link stored in messageMeta as linkUrl.
        JSONArray list = new JSONArray(answer(handler -> NotificationClient.getNotificationList(main, handler)));
        assertEquals(2, list.length());
        assertEquals("look", list.getJSONObject(0).getString("messageContent"));
        assertEquals("LEE", list.getJSONObject(0).getString("messageSubject"));
        assertTrue(list.getJSONObject(0).getString("messageMeta").contains("\"linkUrl\":\"" + url("/page") + "\""));
        assertEquals("hello", list.getJSONObject(1).getString("messageContent"));
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void mandatoryUpdateIsDownloadedAndInstalled() {
        // Version 2.0 marked "M" is above the installed 1.0, so the app shows the required-update
        // notice and starts the download at once.
        server.publishVersion("2.0", "M");
        startMain();
        waitFor(() -> app.getString(R.string.required_update).equals(dialogMessage()));
        assertEquals(1, downloads().getRequestCount());
        // The APK URL is the API path plus versionCode=2.
        assertEquals(url("/api/maker/version-download-apk?versionCode=2"),
                shadowOf(downloads().getRequest(0)).getUri().toString());

        // The completion broadcast names download id 0, which the test expects the request above
        // to have.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        settle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a FileProvider content URI for temp_2.0.apk.
        assertEquals("content://com.belvirio.swing_module.provider/download/temp_2.0.apk", install.getDataString());
    }

    @Test
    public void optionalUpdateIsDownloadedOnConfirm() {
        // Optional version 1.0.1 is above 1.0, so a dialog appears, but no download starts until
        // the user confirms.
        server.publishVersion("1.0.1", "O");
        startMain();
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith(app.getString(R.string.come_out_new_version)));
        assertEquals(0, downloads().getRequestCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void sameVersionDoesNothingAndServerDownIsNoticed() {
        // The server still publishes 1.0, the installed version, so no dialog and no download
        // follow.
        startMain();
        settle();
        assertNull(dialogMessage());
        assertEquals(0, downloads().getRequestCount());

        // If the server is down at start, the disconnect notice is shown.
        server.stop();
        startMain();
        waitFor(() -> app.getString(R.string.disconnect_server).equals(dialogMessage()));
    }
}
