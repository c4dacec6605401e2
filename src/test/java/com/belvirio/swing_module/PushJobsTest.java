/*
 * Tests how opened OneSignal notifications are routed, marked read and shown, along with the
 * notification list and the push settings. push() fills an OSNotification with the given
 * additional data and opens it through OneSignal, as a tap would. meta() builds the "meta" payload
 * that message pushes carry, and started() drains the looper before returning the next started
 * activity. Several checks depend on server state built earlier in the same test, such as kim's
 * one unread message.
 */
package com.belvirio.swing_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belvirio.swing_module.activity.common.CommonActivity;
import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.activity.message.MessageActivity;
import com.belvirio.swing_module.system.control.dialog.ConfigDialog;
import com.belvirio.swing_module.system.control.dialog.SetNotificationConfigDialog;
import com.belvirio.swing_module.system.control.webview.javascript.SwingJavascriptModule;
import com.belvirio.swing_module.system.resource.SwingVariable;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

public class PushJobsTest extends SwingTestBase {

    /** The push service hands the app a notification that the user opens. */
    private static void push(String data, boolean appInFocus) throws Exception {
        // Title and body are fixed, so a push without meta is expected to show "Title\nBody".
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        // With null data the payload has no additional data at all.
        notification.payload.additionalData = data == null ? null : new JSONObject(data);
        notification.payload.title = "Title";
        notification.payload.body = "Body";
        notification.isAppInFocus = appInFocus;
        OneSignal.openNotification(notification);
    }

    private static String meta(String receiveId, String messageMeta) throws Exception {
        JSONObject meta = new JSONObject().put("receiveId", receiveId).put("messageSubject", "Sale").put("messageContent", "Today");
        // messageMeta is put in as a string holding JSON, not as a nested object. For example,
        // meta("2", "{\"linkUrl\":...}") gives
        // {"meta":{"receiveId":"2",...,"messageMeta":"{\"linkUrl\":...}"}}.
        return new JSONObject().put("meta", messageMeta == null ? meta : meta.put("messageMeta", messageMeta)).toString();
    }

    private Intent started() {
        // The looper runs first, so that starts posted to it are recorded before reading.
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Logs kim in, who sends himself one push: receive id 1, unread. */
    private MainActivity startWithOneUnread() {
        MainActivity main = startMain();
        login(bridge(main), "kim");
        bridge(main).sendTextPush("kim", "Today");
        settle();
        return main;
    }

    private void assertUnread(MainActivity main, String count) {
        // The count request is answered asynchronously, so the test waits until the badge text
        // matches.
        main.getNotificationCount();
        waitFor(() -> count.equals(((Button) main.findViewById(R.id.navi_notify_button)).getText().toString()));
    }

    @Test
    public void openedPushShowsTheMessageOrLoadsTheLinkAndIsMarkedRead() throws Exception {
        MainActivity main = startWithOneUnread();
        // Receive id 1 is kim's unread push and has no messageMeta, so it opens the message screen
        // with subject and content joined by a newline. It is also marked read, so the count falls
        // to 0.
        push(meta("1", null), true);
        Intent message = started();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("Sale\nToday", message.getStringExtra("message"));
        assertUnread(main, "0");
        // A new main screen must not show the already-handled push again.
        main = startMain();
        assertNull(started());

        // A linkUrl in messageMeta, while the main screen is in front, loads the link in that
        // screen's web view instead of starting a screen.
        push(meta("2", "{\"linkUrl\":\"" + url("/sale") + "\"}"), true);
        settle();
        assertEquals(url("/sale"), webView(main).getUrl());

        // With MessageActivity in front, a link push starts MainActivity and passes the link in
        // the "url" extra.
        Robolectric.buildActivity(MessageActivity.class, message).setup();
        push(meta("3", "{\"linkUrl\":\"" + url("/other") + "\"}"), true);
        Intent link = started();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(url("/other"), link.getStringExtra("url"));

        // When messageMeta is not JSON, nothing is started.
        push(meta("4", "not json"), true);
        assertNull(started());
    }

    @Test
    public void pushOpenedInTheBackgroundIsHandledOnceTheScreenResumes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The push is opened while the screen is paused and the app is not in focus, and the 200
        // ms idle lets any posted handling run.
        controller.pause();
        push(meta("1", null), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(started());

        push(meta("1", null), false);
        // Resuming the screen is what shows the waiting message.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Sale\nToday", started().getStringExtra("message"));
    }

    @Test
    public void webviewOnlyPushUsesFlatTitleBodyAndLink() throws Exception {
        // In web-view-only mode pushes carry a flat "link" instead of the meta object.
        SwingVariable.IS_WEBVIEW_ONLY = true;
        SwingVariable.WEBVIEW_LOAD_SRC = url("/only");
        MainActivity main = startMain();
        push("{\"link\":\"" + url("/news") + "\"}", true);
        settle();
        assertEquals(url("/news"), webView(main).getUrl());
        // A push with no data falls back to the notification's own title and body.
        push(null, true);
        assertEquals("Title\nBody", started().getStringExtra("message"));
        Robolectric.buildActivity(MessageActivity.class).setup();
        push("{\"link\":\"" + url("/news") + "\"}", true);
        assertEquals(url("/news"), started().getStringExtra("url"));
        // A fresh main screen loads WEBVIEW_LOAD_SRC again, not the last pushed link.
        assertEquals(url("/only"), webView(startMain()).getUrl());
    }

    @Test
    public void pendingPushIsShownAtStartOnlyOnce() throws Exception {
        // NEW_MESSAGE_OBJECT is the static pending push that a start picks up. The second start
        // expects nothing, so the first start must consume it.
        CommonActivity.NEW_MESSAGE_OBJECT = new JSONObject(meta("1", null));
        startMain();
        assertEquals("Sale\nToday", started().getStringExtra("message"));
        startMain();
        assertNull(started());
    }

    private ListView list(MainActivity main) {
        settle();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(CommonActivity.FRAGMENT_NOTIFICATION_TAG);
        // The result is null when the list fragment is not attached; the fragment's root view is
        // expected to be the ListView.
        return shown == null ? null : (ListView) shown.getView();
    }

    @Test
    public void notificationListOpensClosesAndOpensItsItems() {
        MainActivity main = startMain();
        SwingJavascriptModule bridge = bridge(main);
        login(bridge, "kim");
        bridge.showNotificationList();
        // Kim has no messages yet, so the list is empty.
        assertEquals(0, list(main).getCount());
        bridge.hideNotificationList();
        assertNull(list(main));

        bridge.sendTextPush("kim", "Today");
        settle();
        main.findViewById(R.id.navi_notify_button).performClick();
        ListView shown = list(main);
        waitFor(() -> shown.getCount() == 1);
        // Items show the sender's name, and login() uses the upper-cased id as the name, giving
        // "KIM".
        assertEquals("KIM", shown.getItemAtPosition(0));
        main.findViewById(R.id.navi_notify_button).performClick();
        assertNull(list(main));
        bridge.showNotificationList();
        // Back closes the open list first and leaves the main screen running.
        main.onBackPressed();
        assertNull(list(main));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.navi_notify_button).performClick();
        ListView again = list(main);
        waitFor(() -> again.getCount() == 1);
        // Opening an item shows the sender's name and the content, and marks the message read, so
        // the badge returns to 0.
        again.performItemClick(null, 0, 0);
        assertEquals("KIM\nToday", started().getStringExtra("message"));
        assertUnread(main, "0");
    }

    @Test
    public void settingsTurnPushOffAndOnAndANewStartKeepsIt() {
        MainActivity main = startMain();
        main.findViewById(R.id.navi_config_button).performClick();
        AlertDialog config = (AlertDialog) ShadowDialog.getLatestDialog();
        // The config dialog shows the version published in setup, 1.0.
        assertEquals("Version 1.0", shadowOf(config).getMessage().toString());
        // Confirm leads on to the notification settings dialog.
        config.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SetNotificationConfigDialog);

        ArrayList<View> found = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.push_receive), View.FIND_VIEWS_WITH_TEXT);
        CheckBox push = (CheckBox) found.get(0);
        assertTrue(push.isChecked());
        push.performClick();
        // Unchecking the box both stores push=false and unsubscribes from OneSignal, and a new
        // start keeps it off.
        assertFalse(prefs().getBoolean("push", true));
        assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getSubscribed());
        startMain();
        assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getSubscribed());

        // The page bridge can turn push back on, which restores both the preference and the
        // subscription.
        bridge(main).activePush();
        assertTrue(prefs().getBoolean("push", false));
        assertTrue(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getSubscribed());
        bridge(main).showConfig();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfigDialog);
    }
}
