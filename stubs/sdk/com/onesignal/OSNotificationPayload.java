/*
 * Stand-in for the OneSignal push SDK (v3 API), which is not served here: only the members the app calls.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
    public String title;
    public String body;
}
