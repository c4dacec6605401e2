/*
 * Exposes native actions to pages in the app's Android WebView through @JavascriptInterface
 * methods. Sharing, opening URLs, login, logout, push sending, push settings and the config dialog
 * work with any context. Navigation, notification-list and query methods act only when the context
 * is a MainActivity, and they use its main WebView. Queries answer by evaluating
 * callBackInterfaceByApp(name, value) in that WebView. Those calls are posted to the WebView's
 * thread, because bridge methods are called on a background thread. Whether pushes are received is
 * stored both in the package-named SharedPreferences under "push" and in the OneSignal
 * subscription.
 */
package com.belvirio.swing_module.system.control.webview.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.plugin.module.SwingLoginPluginModule;
import com.belvirio.swing_module.plugin.module.SwingPushPluginModule;
import com.belvirio.swing_module.plugin.protocol.SwingLoginPluginInterface;
import com.belvirio.swing_module.plugin.protocol.SwingPushPluginInterface;
import com.belvirio.swing_module.system.control.dialog.ConfigDialog;
import com.belvirio.swing_module.system.control.webview.javascript.protocol.SwingJavascriptInterface;
import com.belvirio.swing_module.system.network.NotificationClient;
import com.belvirio.swing_module.system.network.NotificationClientResponseHandler;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.onesignal.OneSignal;

public class SwingJavascriptModule implements SwingJavascriptInterface {

    /**
     * The UI methods check this with instanceof MainActivity and do nothing visible for any other
     * context.
     */
    private Context webViewContext;

    private SwingLoginPluginInterface loginPluginInterface;

    private SwingPushPluginInterface pushPluginInterface;

    public SwingJavascriptModule(Context webViewContext) {

        this.webViewContext = webViewContext;

        // 로그인 처리를 추가합니다.
        loginPluginInterface = new SwingLoginPluginModule();
        pushPluginInterface = new SwingPushPluginModule();

    }

    public SwingLoginPluginInterface getLoginPluginInterface() {
        return loginPluginInterface;
    }

    public void setLoginPluginInterface(SwingLoginPluginInterface loginPluginInterface) {
        this.loginPluginInterface = loginPluginInterface;
    }

    public SwingPushPluginInterface getPushPluginInterface() {
        return pushPluginInterface;
    }

    public void setPushPluginInterface(SwingPushPluginInterface pushPluginInterface) {
        this.pushPluginInterface = pushPluginInterface;
    }

    /**
     * 공유하기
     * @param url
     * @param shareName
     */
    @Override
    @JavascriptInterface
    public void doShare(final String url, final String shareName) {

        try {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareName);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            // The chooser title comes from the share_string resource of this context.
            this.webViewContext.startActivity(Intent.createChooser(sendIntent, this.webViewContext.getString(R.string.share_string)));

        } catch (Exception e) {

            // Any failure, such as a context that cannot start activities, only prints a fixed
            // marker.
            System.out.print("test");

        }

    }

    /**
     * 사용자를 로그인 시킵니다.
     * @param id
     * @param userName
     */
    @Override
    @JavascriptInterface
    public void doLogin(final String id, final String userName) {

        try {
            if (loginPluginInterface != null) {
                // Exceptions from the login plugin are dropped silently. With the default plugin
                // the login completes asynchronously after this returns.
                loginPluginInterface.loginExternalUser(webViewContext, id, userName, "YOUR_APP_ID");
            }
        } catch (Exception e) {

        }

    }

    /**
     * URL을 외부 브라우저로 엽니다.
     * @param url
     */
    @Override
    @JavascriptInterface
    public void doExternalOpen(final String url) {

        try {

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(url));
            // If no app handles the parsed URI, startActivity throws and only the marker is
            // printed.
            webViewContext.startActivity(myIntent);

        } catch (Exception e) {

            System.out.print("test");

        }

    }


    @Override
    @JavascriptInterface
    public void doLogout(String id) {
        try {
            if (loginPluginInterface != null) {
                // The id is forwarded, but the default login plugin's logout request does not use
                // it.
                loginPluginInterface.logoutExternalUser(webViewContext, id, "YOUR_APP_ID");
            }
        } catch (Exception e) {

        }
    }

    /**
     * 이미지 아이템을 가진 푸시를 전송합니다.
     * @param pushUserIdList
     * @param content
     * @param pushImageUrl
     * @param pushLinkUrl
     */
    @Override
    @JavascriptInterface
    public void sendImagePush(String pushUserIdList, String content, String pushImageUrl, String pushLinkUrl) {

        if (pushPluginInterface != null) {
            pushPluginInterface.sendImagePush(webViewContext, pushUserIdList, content, pushImageUrl, pushLinkUrl);
        }

    }

    /**
     * 텍스트 아이템을 가진 푸시를 전송합니다.
     *
     * @param pushUserIdList
     * @param content
     */
    @Override
    @JavascriptInterface
    public void sendTextPush(String pushUserIdList, String content) {

        if (pushPluginInterface != null) {
            pushPluginInterface.sendTextPush(webViewContext, pushUserIdList, content);
        }

    }


    /**
     * 어플의버전을 가져옵니다.
     */
    @JavascriptInterface
    @Override
    public void getAppVersion() {

        PackageInfo pInfo = null;

        String versionRelease = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int apiVersion = Build.VERSION.SDK_INT;

        String UserAgentStr = "";

        try {
            pInfo = this.webViewContext.getPackageManager().getPackageInfo(this.webViewContext.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            // Joins the app version and device fields. For example, versionName 1.2 on API 28 with
            // release 9 gives "1.2||API 28 9 <manufacturer> <model>".
            UserAgentStr = appVersion + "||API " + String.valueOf(apiVersion) + " " + versionRelease + " " + manufacturer + " " + model;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, UserAgentStr stays empty and the page still receives
            // the callback with an empty string.
            e.printStackTrace();
        }

        // The callback is sent only from a MainActivity context; for any other context the
        // computed string is discarded.
        if (this.webViewContext instanceof MainActivity) {
            final WebView finalWebView = ((MainActivity) webViewContext).getMainWebViewControl().getMainWebView();
            // The value is wrapped in single quotes, so the page receives it as a JavaScript
            // string.
            final String callBack = "callBackInterfaceByApp('getAppVersion','" + UserAgentStr + "')";
            // Posting moves evaluateJavascript onto the WebView's UI thread, which WebView
            // requires, since this method runs on the bridge thread.
            finalWebView.post(new Runnable() {
                @Override
                public void run() {
                    finalWebView.evaluateJavascript(callBack, null);
                }
            });
        }

    }

    /**
     * 홈으로 이동합니다.
     */
    @JavascriptInterface
    @Override
    public void goHome() {

        if (this.webViewContext instanceof MainActivity) {

            final MainActivity activity = (MainActivity) this.webViewContext;
            // loadUrl must run on the UI thread, so it is queued there. The home URL is read from
            // SwingSingleton's app data when the runnable runs, not when this method is called.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loadUrl(SwingSingleton.getInstance().getAppData().getUrl());
                }
            });

        }

    }

    /**
     * 푸시 수신을 비활성화 합니다.
     */
    @JavascriptInterface
    @Override
    public void inactivePush() {

        // The preferences file is named after the package and is private to the app; activePush
        // writes the same "push" key.
        SharedPreferences mPrefs = this.webViewContext.getSharedPreferences(webViewContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putBoolean("push", false);
        OneSignal.setSubscription(false);

        // commit writes synchronously, so the preference is stored by the time this method
        // returns; its boolean result is not checked.
        editor.commit();

    }

    /**
     * 푸시 수신을 활성화 합니다.
     */
    @JavascriptInterface
    @Override
    public void activePush() {

        SharedPreferences mPrefs = this.webViewContext.getSharedPreferences(webViewContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putBoolean("push", true);
        // Mirrors inactivePush, setting both the preference and the OneSignal subscription to
        // true.
        OneSignal.setSubscription(true);

        editor.commit();

    }

    @JavascriptInterface
    @Override
    public void showConfig() {

        // The dialog is built and shown directly on the calling thread, using the web view's
        // context.
        ConfigDialog configDialog = new ConfigDialog(webViewContext);
        configDialog.show();

    }

    /**
     * 노티피케이션 리스트를 오픈합니다.
     */
    @JavascriptInterface
    @Override
    public void showNotificationList() {

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            // Opening the list is left to MainActivity; unlike goHome, this call is made without
            // switching to the UI thread.
            activity.showNotificationList();

        }

    }

    /**
     * 노티피케이션 리스트를 닫습니다.
     */
    @JavascriptInterface
    @Override
    public void hideNotificationList() {

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            // Closing the list is done by MainActivity removing its sliding fragment.
            activity.slidingFragmentRemove();

        }

    }

    /**
     * 처음 구동 여부를 확인합니다.
     */
    @JavascriptInterface
    @Override
    public void isFirstRun() {

        // returnValue is inserted unquoted, so the page receives a JavaScript boolean, as in
        // callBackInterfaceByApp('isFirstRun',true).
        String returnValue = "false";
        if (SwingSingleton.isFirstRun) {
            returnValue = "true";
        }

        // This stays null for a non-MainActivity context. The runnable below is then built but
        // never posted, so no callback reaches the page.
        WebView finalWebView = null;

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            finalWebView = activity.getMainWebViewControl().getMainWebView();

        }

        // A final copy is needed because the anonymous Runnable can capture only effectively final
        // locals, and finalWebView is reassigned above.
        final WebView webView = finalWebView;

        final String callBack = "callBackInterfaceByApp('isFirstRun'," + returnValue + ")";
        Runnable runnableForJs = new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callBack, null);
            }
        };

        if (finalWebView != null) {
            finalWebView.post(runnableForJs);
        }

    }

    /**
     * 이후 페이지로 이동합니다.
     */
    @JavascriptInterface
    @Override
    public void forward() {

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            final WebView webView = activity.getMainWebViewControl().getMainWebView();
            // goForward must run on the UI thread; the WebView reference is fetched here and
            // captured by the runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.goForward();
                }
            });

        }

    }

    /**
     * 이후 버튼이 가능한지 가져옵니다.
     */
    @JavascriptInterface
    @Override
    public void isCanForward() {

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            final WebView finalWebView = activity.getMainWebViewControl().getMainWebView();

            Runnable runnableForJs = new Runnable() {
                @Override
                public void run() {
                    // canGoForward is read inside the runnable, so the history check runs on the
                    // WebView's thread when the callback is built. For example, false yields
                    // callBackInterfaceByApp('isCanForward',false).
                    final String returnValue = String.valueOf(finalWebView.canGoForward());

                    final String callBack = "callBackInterfaceByApp('isCanForward'," + returnValue + ")";
                    finalWebView.evaluateJavascript(callBack, null);
                }
            };

            finalWebView.post(runnableForJs);

        }

    }

    /**
     * 이전 버튼이 가능한지 가져옵니다.
     */
    @JavascriptInterface
    @Override
    public void isCanBack() {

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            final WebView finalWebView = activity.getMainWebViewControl().getMainWebView();

            Runnable runnableForJs = new Runnable() {
                @Override
                public void run() {
                    // canGoBack is likewise read on the WebView's thread, and the unquoted result
                    // reaches the page as a boolean.
                    final String returnValue = String.valueOf(finalWebView.canGoBack());

                    final String callBack = "callBackInterfaceByApp('isCanBack'," + returnValue + ")";
                    finalWebView.evaluateJavascript(callBack, null);
                }
            };

            finalWebView.post(runnableForJs);

        }

    }

    /**
     * 이전 버튼을 수행합니다.
     */
    @JavascriptInterface
    @Override
    public void back() {

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            final WebView webView = activity.getMainWebViewControl().getMainWebView();
            // goBack is queued on the UI thread, like forward.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.goBack();
                }
            });

        }

    }

    /**
     * 새로운 푸시 카운트를 가져옵니다.
     */
    @Override
    @JavascriptInterface
    public void getNewPushCount() {

        if (this.webViewContext instanceof MainActivity) {

            MainActivity activity = (MainActivity) webViewContext;
            final WebView finalWebView = activity.getMainWebViewControl().getMainWebView();

            // The count request is asynchronous and only onSuccess is overridden here; the page
            // gets a callback only when that runs.
            NotificationClient.getNotificationCount(webViewContext, new NotificationClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String resultStr) {

                    // resultStr is inserted as raw JavaScript, not quoted. A body of 3 becomes
                    // callBackInterfaceByApp('getNewPushCount',3), so the server text must be a
                    // valid JavaScript expression.
                    final String callBack = "callBackInterfaceByApp('getNewPushCount'," + resultStr + ")";
                    Runnable runnableForJs = new Runnable() {
                        @Override
                        public void run() {
                            finalWebView.evaluateJavascript(callBack, null);
                        }
                    };

                    // Posting puts evaluateJavascript on the WebView's thread, whichever thread
                    // runs this handler.
                    finalWebView.post(runnableForJs);

                }
            });

        }

    }
}
