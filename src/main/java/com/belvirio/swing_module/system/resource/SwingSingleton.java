/*
 * One process-wide object, created when the class loads, that shares state between screens and
 * network code; getInstance never returns null. Its values live only in memory and are gone when
 * the process restarts, unlike the user ids that SwingCommonClient also saves to preferences.
 * isFirstRun is a static field, not part of the instance, and it holds its default until
 * SplashActivity sets it.
 */
package com.belvirio.swing_module.system.resource;

import com.belvirio.swing_module.system.model.UserInfoModel;

public class SwingSingleton {

    private static SwingSingleton instance = new SwingSingleton();

    /**
     * 앱이 처음 설치된 뒤 첫 구동인지 여부입니다. (SplashActivity 가 설정)
     */
    public static boolean isFirstRun = false;

    private String deviceToken;
    private String webServerUrl;
    /**
     * Set by SwingCommonClient after a successful login, and null before that.
     */
    private UserInfoModel userInfoModel;
    /**
     * MainCkActivity reads this object's URL when its intent gives no acceptable one, so it must
     * be set before that screen opens.
     */
    private AppData appData;
    private BuildData buildData;

    public static SwingSingleton getInstance() {
        return instance;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }

    public void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }

    public AppData getAppData() {
        return appData;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    public BuildData getBuildData() {
        return buildData;
    }

    public void setBuildData(BuildData buildData) {
        this.buildData = buildData;
    }
}
