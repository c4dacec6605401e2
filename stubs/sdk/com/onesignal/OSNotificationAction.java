/*
 * Stand-in for the OneSignal push SDK (v3 API), which is not served here: only the members the app calls.
 */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
    public String actionID;
}
