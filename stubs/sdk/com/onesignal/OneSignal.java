/*
 * Stand-in for the OneSignal push SDK (v3 API), which is not served here: only the members the app
 * calls. The device registration (its subscription id and the user's on/off choice) is kept in the
 * app's SharedPreferences "onesignal"; a device gets an id the first time it is subscribed, and
 * setSubscription tells the observers when the state changes. openNotification is the push
 * service's side: a run or test hands a notification to the handlers the app registered.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * The display option is ignored in this stub, whereas the OneSignal SDK uses it to choose
         * how a notification shows while the app is in focus.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            Context app = context.getApplicationContext();
            if (app != appContext) {
                // A new process: nothing registered by an earlier one survives.
                appContext = app;
                observers.clear();
            }
            OneSignal.openedHandler = this.openedHandler;
            OneSignal.receivedHandler = this.receivedHandler;
            setSubscription(prefs().getBoolean("subscription", true));
        }
    }

    private static Context appContext;
    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;
    private static final List<OSSubscriptionObserver> observers = new ArrayList<OSSubscriptionObserver>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void setSubscription(boolean enable) {
        OSSubscriptionState from = subscriptionState();
        SharedPreferences.Editor editor = prefs().edit().putBoolean("subscription", enable);
        if (enable && from.getUserId() == null) {
            editor.putString("user_id", UUID.randomUUID().toString());
        }
        editor.commit();
        OSSubscriptionState to = subscriptionState();
        if (from.getSubscribed() != to.getSubscribed() || !Objects.equals(from.getUserId(), to.getUserId())) {
            OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(from, to);
            for (OSSubscriptionObserver observer : new ArrayList<OSSubscriptionObserver>(observers)) {
                observer.onOSSubscriptionChanged(changes);
            }
        }
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return new OSPermissionSubscriptionState(new OSPermissionState(manager.areNotificationsEnabled()), subscriptionState());
    }

    /**
     * The push service hands a notification to the app: the received handler, then, as the user
     * opens it, the opened handler.
     */
    public static void openNotification(OSNotification notification) {
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
        if (openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            result.action = new OSNotificationAction();
            result.action.type = OSNotificationAction.ActionType.Opened;
            openedHandler.notificationOpened(result);
        }
    }

    private static OSSubscriptionState subscriptionState() {
        String userId = prefs().getString("user_id", null);
        return new OSSubscriptionState(userId, userId != null && prefs().getBoolean("subscription", true));
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
    }
}
