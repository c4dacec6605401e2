/*
 * Stand-in for the OneSignal push SDK (v3 API), which is not served here: only the members the app calls.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
