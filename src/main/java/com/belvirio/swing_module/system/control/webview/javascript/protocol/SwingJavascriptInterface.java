/*
 * Every method returns void, including query-like ones such as getAppVersion, isCanBack and
 * getNewPushCount, so an implementation cannot answer the page through a return value.
 */
package com.belvirio.swing_module.system.control.webview.javascript.protocol;

/**
 * 웹 페이지에서 "SwingJavascriptInterface" 로 호출하는 기능입니다.
 */
public interface SwingJavascriptInterface {

    void doShare(String url, String shareName);

    void doLogin(String id, String userName);

    void doLogout(String id);

    void doExternalOpen(String url);

    void sendImagePush(String pushUserIdList, String content, String pushImageUrl, String pushLinkUrl);

    void sendTextPush(String pushUserIdList, String content);

    void getAppVersion();

    void goHome();

    void inactivePush();

    void activePush();

    void showConfig();

    void showNotificationList();

    void hideNotificationList();

    void isFirstRun();

    void forward();

    void isCanForward();

    void isCanBack();

    void back();

    void getNewPushCount();
}
