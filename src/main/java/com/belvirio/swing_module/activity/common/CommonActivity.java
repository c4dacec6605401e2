/*
 * Base activity that connects OneSignal push handling, device-token registration and the restoring
 * of cached session data from SharedPreferences into SwingSingleton. onCreate starts OneSignal
 * with the opened and received handlers, registers this activity as the subscription observer,
 * applies the saved "push" preference and sends the device token through onUserRefresh once a
 * OneSignal user id exists. When the user opens a push, its payload is stored in the static
 * NEW_MESSAGE_OBJECT and then shown on the main thread, either through movePushNotification and
 * onNewPush or through onCheckNewPushForWebView. Showing it clears NEW_MESSAGE_OBJECT, and
 * onCheckNewPush can show a push that is still pending. initApplication runs on create and on each
 * resume; it refills any null singleton data from preferences and opens SplashActivity when the
 * preferences are empty.
 */
package com.belvirio.swing_module.activity.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.activity.main.MainCkActivity;
import com.belvirio.swing_module.activity.message.MessageActivity;
import com.belvirio.swing_module.activity.splash.SplashActivity;
import com.belvirio.swing_module.plugin.module.SwingLoginPluginModule;
import com.belvirio.swing_module.system.model.UserInfoModel;
import com.belvirio.swing_module.system.network.CommonClientResponseHandler;
import com.belvirio.swing_module.system.network.NotificationClient;
import com.belvirio.swing_module.system.resource.AppData;
import com.belvirio.swing_module.system.resource.BuildData;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;
import com.belvirio.swing_module.system.utils.SwingAndroidUtils;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OSSubscriptionObserver so that OneSignal reports subscription changes, which are used
 * to register the device token as soon as one exists.
 */
public class CommonActivity extends FragmentActivity implements OSSubscriptionObserver {

    static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    /**
     * Static, so one pending push is shared by every instance. In native mode it holds the raw
     * additionalData with its nested "meta" object; in webview-only mode, or when a push has no
     * additional data, it holds a flat object with "title", "body" and an optional "link".
     */
    public static JSONObject NEW_MESSAGE_OBJECT = null;
    public static final String FRAGMENT_NOTIFICATION_TAG = "FRAGMENT_NOTIFICATION_TAG";
    /**
     * True between onResume and onPause; the delayed checks in the opened handler read it and skip
     * showing a push while the activity is paused.
     */
    private boolean isResume = true;
    private String mAppId = "";
    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getAppId() { return mAppId; }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String mId = "";
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges osSubscriptionStateChanges) {
        // Acts only on the change from not subscribed to subscribed, so later changes that keep
        // the device subscribed do not resend the token; the new OneSignal user id becomes the
        // device token.
        if (!osSubscriptionStateChanges.getFrom().getSubscribed() &&
            osSubscriptionStateChanges.getTo().getSubscribed()) {
            String token = osSubscriptionStateChanges.getTo().getUserId();
            SwingSingleton.getInstance().setDeviceToken(token);
            onUserRefresh();
        }
    }

    /**
     * Parses a push payload and shows it on the main thread. Every field is read from the nested
     * "meta" object, so a payload without "meta" throws JSONException and nothing is shown. Like
     * onCheckNewPush, it clears NEW_MESSAGE_OBJECT when the push is shown.
     */
    public void movePushNotification(JSONObject data) {
        if(data != null) {
            data.optString("customkey", null);
            try {
                String title = "";
                if(((JSONObject) data.get("meta")).has("messageSubject"))
                    title = ((JSONObject) data.get("meta")).get("messageSubject").toString();

                String body = "";
                if(((JSONObject) data.get("meta")).has("messageContent"))
                    body = ((JSONObject) data.get("meta")).get("messageContent").toString();

                String messageMeta = null;
                if(((JSONObject) data.get("meta")).has("messageMeta"))
                    messageMeta = ((JSONObject) data.get("meta")).get("messageMeta").toString();

                String receiveId = null;
                if(((JSONObject) data.get("meta")).has("receiveId"))
                    receiveId = ((JSONObject) data.get("meta")).get("receiveId").toString();

                // The type stays "MSG" unless messageMeta, which must itself be valid JSON,
                // contains "linkUrl". For example, a messageMeta of {"linkUrl":"x"} gives "LINK"
                // with linkUrl "x". With no subject and no content the message is just "\n".
                String notifyType = "MSG";
                String linkUrl = null;
                String message = title + "\n" + body;
                if(messageMeta != null) {
                    JSONObject mJo = new JSONObject(messageMeta);
                    if(mJo.has("linkUrl")){
                        notifyType = "LINK";
                        linkUrl = mJo.get("linkUrl").toString();
                    }
                }
                // Copied into final locals so that the anonymous main-thread handler below can
                // capture them.
                final String finalMessage = message;
                final String finalLinkUrl = linkUrl;
                final String finalNotifyType = notifyType;
                final String finalReceiveId = receiveId;

                // The handler is bound to the main looper, so onNewPush, which starts activities
                // and loads URLs, always runs on the UI thread; the extra thread does nothing but
                // post one message to it.
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Cleared before the push is shown, so a later onCheckNewPush does not
                        // show the same push a second time.
                        NEW_MESSAGE_OBJECT = null;
                        onNewPush(finalNotifyType, finalMessage, finalLinkUrl, finalReceiveId);
                    }
                };

                new Thread() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With in-focus display set to Notification, pushes that arrive while the app is open
        // still appear as system notifications, so the user acts on them through
        // ExampleNotificationOpenedHandler.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new CommonActivity.ExampleNotificationOpenedHandler())
                .setNotificationReceivedHandler(new CommonActivity.ExampleNotificationReceivedHandler())
                .init();
        OneSignal.addSubscriptionObserver(this);

        // Every preference in this class is read from the private file named after the package;
        // "push" defaults to true when it was never saved.
        SharedPreferences setting = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isPush = setting.getBoolean("push", true);

        OneSignal.setSubscription(isPush);

        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        status.getPermissionStatus().getEnabled();
        // This is null until OneSignal has registered the device; in that case the token arrives
        // later through onOSSubscriptionChanged.
        String UserId = status.getSubscriptionStatus().getUserId();

        // In webview-only mode no token is sent here, but onOSSubscriptionChanged does not check
        // that flag and still sends it on a new subscription.
        if (!SwingVariable.IS_WEBVIEW_ONLY && UserId != null) {
            SwingSingleton.getInstance().setDeviceToken(UserId);
            onUserRefresh();
        }

        // Runs after the OneSignal setup so that the cached session data is in the singleton
        // before the subclass continues.
        initApplication();
    }

    public void onUserRefresh() {
        String token = SwingSingleton.getInstance().getDeviceToken();
        // Sends whatever token the singleton currently holds; the result goes to a
        // CommonClientResponseHandler.
        NotificationClient.updateDeviceTokenOperation(token, this, new CommonClientResponseHandler());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i("State", "onResume");
        // Set before super.onResume so that a delayed push check running during resume already
        // sees the activity as resumed.
        isResume = true;
        super.onResume();
        // Runs on every resume as well as on create, so singleton fields that have become null,
        // for instance after the process restarts, are filled again before the screen is used.
        initApplication();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        Log.i("State", "onPause");
        try{
            // Any exception while closing the dialog is swallowed so that pausing always finishes.
            SwingAndroidUtils.dismissSwingDialog();
        }catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("onFailure", "onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Each check is independent. A restart does not stop the method, so with empty preferences
     * every field is still filled with null values taken from the empty file.
     */
    private void initApplication() {
        Log.d("onFailure", "initApplication");
        SharedPreferences setting = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // An empty preference file means nothing was ever saved, so the app goes back through
        // SplashActivity.
        if(setting.getAll() == null || setting.getAll().size() == 0){
            restartApplication();
            Log.d("onFailure", "restartApplication");
        }
        if(SwingSingleton.getInstance().getWebServerUrl() == null) {
            initWebServerUrl();
        }
        if(SwingSingleton.getInstance().getUserInfoModel() == null) {
            initUserData();
        }
        if(SwingSingleton.getInstance().getAppData() == null) {
            initShopData();
            Log.d("onFailure", "initShopData");
        }
        if(SwingSingleton.getInstance().getBuildData() == null) {
            initBuildData();
            Log.d("onFailure", "initBuildData");
        }
    }
    private void restartApplication() {
        Intent intent = new Intent(CommonActivity.this, SplashActivity.class);
        // CLEAR_TOP removes activities above an existing SplashActivity, and NEW_TASK allows the
        // start from this context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initUserData() {
        // The cookie is set up before the user fields are loaded from preferences.
        new SwingLoginPluginModule().initCookie(this);
        SharedPreferences setting = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        UserInfoModel userInfoModel = new UserInfoModel();
        // A missing key leaves the user id, and below the db id, as null.
        userInfoModel.setUserId(setting.getString("user_id", null));
        userInfoModel.setUserDbId(setting.getString("user_db_id", null));
        SwingSingleton.getInstance().setUserInfoModel(userInfoModel);
    }
    private void initWebServerUrl() {
        SharedPreferences setting = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SwingSingleton.getInstance().setWebServerUrl(setting.getString("server_url", null));
    }
    private void initShopData() {
        SharedPreferences setting = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        AppData appData = new AppData();
        appData.setName(setting.getString("app_name", null));
        // Webview-only builds load the fixed WEBVIEW_LOAD_SRC instead of the saved app_url.
        if (SwingVariable.IS_WEBVIEW_ONLY) {
            appData.setUrl(SwingVariable.WEBVIEW_LOAD_SRC);
        }
        else {
            appData.setUrl(setting.getString("app_url", null));
        }

        SwingSingleton.getInstance().setAppData(appData);
    }
    private void initBuildData() {
        SharedPreferences setting = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        BuildData buildData = new BuildData();
        buildData.setAdminImageUrl(setting.getString("admin_image_url", null));

        SwingSingleton.getInstance().setBuildData(buildData);
    }

    /**
     * Webview-mode counterpart of onCheckNewPush, reading flat "title", "body" and optional "link"
     * keys. It returns true whenever a pending object exists, even if parsing failed, and it
     * clears NEW_MESSAGE_OBJECT when the push is shown.
     */
    public boolean onCheckNewPushForWebView() {
        boolean isNewPush = false;
        // With nothing pending the method returns false and posts nothing.
        if(NEW_MESSAGE_OBJECT == null){
            isNewPush = false;
        }
        else {
            JSONObject data = NEW_MESSAGE_OBJECT;

            String title = "";
            String content = "";
            String url = null;

            try {
                // getString throws when "title" or "body" is missing. The catch then leaves
                // NEW_MESSAGE_OBJECT set, so every later call tries the same object again and
                // still returns true.
                title = data.getString("title");
                content = data.getString("body");
                // isNull is true both for a missing key and for a JSON null, and in either case
                // url stays null and the message screen is used.
                if (!data.isNull("link")) {
                    url = data.getString("link");
                }

                final String finalTitle = title;
                final String finalBody = content;
                final String finalLinkUrl = url;

                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.i("OneSignalExample", "handler open : " + finalTitle + " ,link : " + finalLinkUrl);
                        NEW_MESSAGE_OBJECT = null;
                        // With a link, a main screen loads it in place, and another screen opens
                        // the main screen with it. Without one, the title and body are shown in
                        // MessageActivity.
                        if(finalLinkUrl != null && CommonActivity.this instanceof MainActivity){
                            ((MainActivity) CommonActivity.this).loadUrl(finalLinkUrl);
                        }
                        else if(finalLinkUrl != null && CommonActivity.this instanceof MainCkActivity){
                            ((MainCkActivity) CommonActivity.this).loadUrl(finalLinkUrl);
                        }
                        else if(finalLinkUrl != null){
                            // IS_CKWEBVIEW decides which of the two main screens receives the link
                            // as the "url" extra.
                            Intent intent = new Intent(CommonActivity.this, SwingVariable.IS_CKWEBVIEW ? MainCkActivity.class : MainActivity.class);
                            intent.putExtra("url", finalLinkUrl);
                            startActivity(intent);
                        }
                        else{
                            Intent intent = new Intent(CommonActivity.this, MessageActivity.class);
                            intent.putExtra("message", finalTitle + "\n" + finalBody);
                            startActivity(intent);
                        }
                    }
                };

                new Thread() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            isNewPush = true;
        }

        return isNewPush;
    }
    /**
     * Returns true whenever a push is pending, even when parsing fails; parsing and display match
     * movePushNotification, and webview-only builds use the flat-payload variant instead.
     */
    public boolean onCheckNewPush() {
        if(SwingVariable.IS_WEBVIEW_ONLY) {
            return onCheckNewPushForWebView();
        }
        else if(NEW_MESSAGE_OBJECT == null){
            return false;
        }
        else {
            JSONObject data = NEW_MESSAGE_OBJECT;

            // A JSONException, from a missing "meta" or a messageMeta that is not valid JSON,
            // leaves NEW_MESSAGE_OBJECT in place, so the next call parses it again.
            try {
                String title = "";
                if(((JSONObject) data.get("meta")).has("messageSubject"))
                    title = ((JSONObject) data.get("meta")).get("messageSubject").toString();

                String body = "";
                if(((JSONObject) data.get("meta")).has("messageContent"))
                    body = ((JSONObject) data.get("meta")).get("messageContent").toString();

                String messageMeta = null;
                if(((JSONObject) data.get("meta")).has("messageMeta"))
                    messageMeta = ((JSONObject) data.get("meta")).get("messageMeta").toString();

                String receiveId = null;
                if(((JSONObject) data.get("meta")).has("receiveId"))
                    receiveId = ((JSONObject) data.get("meta")).get("receiveId").toString();

                String notifyType = "MSG";
                String linkUrl = null;
                String message = title + "\n" + body;
                if(messageMeta != null) {
                    JSONObject mJo = new JSONObject(messageMeta);
                    if(mJo.has("linkUrl")){
                        notifyType = "LINK";
                        linkUrl = mJo.get("linkUrl").toString();
                    }
                }

                final String finalMessage = message;
                final String finalLinkUrl = linkUrl;
                final String finalNotifyType = notifyType;
                final String finalReceiveId = receiveId;

                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        NEW_MESSAGE_OBJECT = null;
                        onNewPush(finalNotifyType, finalMessage, finalLinkUrl, finalReceiveId);
                    }
                };

                new Thread() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return true;
    }

    /**
     * Reports the notification status for receiveId first, then either shows the text or opens
     * the link. A notify type other than "MSG" or "LINK" only sends the status update.
     */
    public void onNewPush(String notifyType, String message, String linkUrl, String receiveId) {
        // The status update is sent before any screen is opened, even when nothing is shown
        // because of the notify type.
        Log.d("onFailure", "onNewPush");
        // nofify 상태 업데이트
        NotificationClient.updateNotificationStatOperation(receiveId, this, new CommonClientResponseHandler());

        // link or msg 판단
       // Callers always pass a concatenated string, so this is non-null for pushes built in this
       // class.
       if(message != null) {
            // notifyType must not be null; every caller in this class passes "MSG" or "LINK".
            if (notifyType.equals("MSG")) {
                Intent intent = new Intent(this, MessageActivity.class);
                intent.putExtra("message", message);
                startActivity(intent);
                Log.d("onFailure", "start Message Activity : ");
            }
            else if (notifyType.equals("LINK")) {
                // A main screen loads the link in its own webview; any other screen opens the main
                // screen with the link as the "url" extra.
                if (this instanceof MainActivity) {
                    ((MainActivity) this).loadUrl(linkUrl);

                } else if (this instanceof MainCkActivity) {
                    ((MainCkActivity) this).loadUrl(linkUrl);
                } else {
                    Intent intent = null;
                    if (SwingVariable.IS_CKWEBVIEW) {
                        intent = new Intent(CommonActivity.this, MainCkActivity.class);
                    } else {
                        intent = new Intent(CommonActivity.this, MainActivity.class);
                    }
                    intent.putExtra("url",linkUrl);
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * An inner class rather than a static one, so it can reach isResume, NEW_MESSAGE_OBJECT and
     * the display methods of the activity that created it.
     */
    class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            String title = result.notification.payload.title;
            String body = result.notification.payload.body;

            Log.i("OneSignalExample", "ExampleNotificationOpenedHandler : " + result.notification.payload.title);

            // Native mode keeps the raw payload for the "meta" parser. Webview-only mode, or a
            // push with no additional data even in native mode, goes to the flat title, body and
            // link path.
            if(data != null && !SwingVariable.IS_WEBVIEW_ONLY) {
                NEW_MESSAGE_OBJECT = data;

                String customKey = data.optString("customkey", null);

                if (customKey != null) {
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
                }

                // While the app is in focus the push is shown at once; otherwise it waits briefly
                // for the activity to resume.
                if (result.notification.isAppInFocus) {
                    Log.i("OneSignalExample", "isAppInFocus true ");
                    movePushNotification(data);
                }
                else {
                    Log.i("OneSignalExample", "isAppInFocus false ");
                    // The handler uses the looper of the calling thread. After 100 ms the push is
                    // shown only if the activity has resumed; if not, NEW_MESSAGE_OBJECT stays set
                    // so that onCheckNewPush can show it later.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isResume) {
                                Log.i("OneSignalExample", "isAppInFocus false , check new message ");
                                movePushNotification(data);
                            }
                        }
                    }, 100);

                }
            }
            else {

                try {
                    // A payload with "link" is kept as is, with the title and body added;
                    // otherwise a new object holds only the title and body, and any other keys of
                    // the payload are dropped.
                    if (data != null && data.has("link")) {
                        NEW_MESSAGE_OBJECT = data;
                        data.put("title", title);
                        data.put("body", body);
                    }
                    else {
                       // Replaces any push that was still pending, so only the most recently
                       // opened push is ever shown.
                       NEW_MESSAGE_OBJECT = new JSONObject();
                       NEW_MESSAGE_OBJECT.put("title", title);
                       NEW_MESSAGE_OBJECT.put("body", body);
                    }
                } catch (Exception e) {

                }

                // Same timing as the native branch, but the webview variant is called because the
                // stored object is flat.
                if (result.notification.isAppInFocus) {
                    Log.i("OneSignalExample", "isAppInFocus true ");
                    onCheckNewPushForWebView();
                }
                else {
                    Log.i("OneSignalExample", "isAppInFocus false ");
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isResume) {
                                Log.i("OneSignalExample", "isAppInFocus false , check new message ");
                                onCheckNewPushForWebView();
                            }
                        }
                    }, 100);
                }
            }

            // A button press is only logged; the same payload handling as above has already run.
            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }
    }

    /**
     * Receiving a push only logs its customkey; showing it is left to OneSignal's display and to
     * the opened handler.
     */
    class ExampleNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("customkey", null);
                if (notification.isAppInFocus) {
                }

                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }

    /**
     * A full-screen black container whose onTouchEvent always returns true, so touches that reach
     * it are consumed and do not pass to the views beneath it.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }
}
