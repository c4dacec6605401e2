/*
 * Bridges pages in a Crosswalk web view to native actions through methods marked with its
 * JavascriptInterface annotation. The context given at construction starts the share and browser
 * intents and is passed to the login and push plugins. Those plugins default to
 * SwingLoginPluginModule and SwingPushPluginModule and can be swapped through the setters. A null
 * plugin makes the matching call return without effect. Exceptions from sharing, login, logout and
 * external opening are swallowed, so they never reach the page.
 */
package com.belvirio.swing_module.system.control.ckwebview.javascript;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvirio.swing_module.plugin.module.SwingLoginPluginModule;
import com.belvirio.swing_module.plugin.module.SwingPushPluginModule;
import com.belvirio.swing_module.plugin.protocol.SwingLoginPluginInterface;
import com.belvirio.swing_module.plugin.protocol.SwingPushPluginInterface;
import com.belvirio.swing_module.system.control.webview.javascript.protocol.SwingJavascriptInterface;

import org.xwalk.core.JavascriptInterface;

public class SwingCkJavascriptModule implements SwingJavascriptInterface {

    /**
     * If this is not an Activity, startActivity can throw without FLAG_ACTIVITY_NEW_TASK; doShare
     * and doExternalOpen catch that silently.
     */
    private Context webViewContext;

    private SwingLoginPluginInterface loginPluginInterface;

    private SwingPushPluginInterface pushPluginInterface;

    public SwingCkJavascriptModule(Context webViewContext) {

        this.webViewContext = webViewContext;

        // 로그인 처리를 추가합니다.
        loginPluginInterface = new SwingLoginPluginModule();
        pushPluginInterface = new SwingPushPluginModule();

    }

    public SwingLoginPluginInterface getLoginPluginInterface() {
        return loginPluginInterface;
    }

    /**
     * Passing null turns doLogin and doLogout into no-ops rather than failures.
     */
    public void setLoginPluginInterface(SwingLoginPluginInterface loginPluginInterface) {
        this.loginPluginInterface = loginPluginInterface;
    }

    public SwingPushPluginInterface getPushPluginInterface() {
        return pushPluginInterface;
    }

    /**
     * Passing null turns sendImagePush and sendTextPush into no-ops.
     */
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
            // ACTION_SEND with text/plain lets any app that accepts plain text receive the url as
            // the body and shareName as the subject.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // This flag clears the chosen share activity from the task when the task is reset, so
            // relaunching the app does not return into it.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareName);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            // The chooser title here is a fixed Korean literal, unlike the string resource used by
            // SwingJavascriptModule.
            this.webViewContext.startActivity(Intent.createChooser(sendIntent, "공유하기"));
        } catch (Exception e) {
            // Any failure only prints a fixed marker to standard output.
            System.out.print("test");
        }
    }

    /**
     * 외부 사용자를 로그인 시킨다.
     * @param id
     * @param userName
     */
    @Override
    @JavascriptInterface
    public void doLogin(final String id, final String userName) {

        try {
            if (loginPluginInterface != null) {
                // The app id is a fixed literal, so every page login targets the same app. With
                // the default plugin the login finishes asynchronously after this returns.
                loginPluginInterface.loginExternalUser(webViewContext, id, userName, "YOUR_APP_ID");
            }
        } catch (Exception e) {
            System.out.print("test");
        }

    }


    /**
     * 외부 사용자를 로그아웃 시킨다.
     * @param id
     */
    @Override
    @JavascriptInterface
    public void doLogout(String id) {
        try {
            if (loginPluginInterface != null) {
                // Exceptions from the plugin are dropped with no output at all, unlike doLogin,
                // which prints a marker.
                loginPluginInterface.logoutExternalUser(webViewContext, id, "YOUR_APP_ID");
            }
        } catch (Exception e) {

        }
    }

    /**
     * URL을 외부 브라우저로 연다.
     * @param url
     */
    @Override
    @JavascriptInterface
    public void doExternalOpen(final String url) {

        try {

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            // Uri.parse accepts any string, so the URI is opened by whatever app handles its
            // scheme. If none does, startActivity throws ActivityNotFoundException, which is
            // caught silently.
            myIntent.setData(Uri.parse(url));
            webViewContext.startActivity(myIntent);

        } catch (Exception e) {

        }

    }

    /**
     * 이미지 푸시를 전송합니다.
     * @param pushUserIdList
     * @param content
     * @param pushImageUrl
     * @param pushLinkUrl
     */
    @Override
    @JavascriptInterface
    public void sendImagePush(String pushUserIdList, String content, String pushImageUrl, String pushLinkUrl) {

        if (pushPluginInterface != null) {
            // pushUserIdList is one string passed through unchanged; splitting it into ids is left
            // to the push plugin.
            pushPluginInterface.sendImagePush(webViewContext, pushUserIdList, content, pushImageUrl, pushLinkUrl);
        }

    }

    /**
     * 텍스트 푸시를 전송합니다.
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

    @Override
    public void getAppVersion() {

    }

    @Override
    public void goHome() {

    }

    @Override
    public void inactivePush() {

    }

    @Override
    public void activePush() {

    }

    @Override
    public void showConfig() {

    }

    @Override
    public void showNotificationList() {

    }

    @Override
    public void hideNotificationList() {

    }

    @Override
    public void isFirstRun() {

    }

    @Override
    public void forward() {

    }

    @Override
    public void isCanForward() {

    }

    @Override
    public void isCanBack() {

    }

    @Override
    public void back() {

    }

    @Override
    public void getNewPushCount() {

    }
}
