package com.belvirio.swing_module.system.resource;

/**
 * 빌드 설정값입니다. 다른 형태의 앱을 실행할 수 있도록 final 이 아닙니다.
 */
public class SwingVariable {

    /**
     * 웹뷰 전용 화면 (WEBVIEW_LOAD_SRC 를 로딩, 네비게이션 없음)
     */
    public static boolean IS_WEBVIEW_ONLY = false;

    /**
     * Crosswalk 웹뷰 사용 (MainCkActivity)
     */
    public static boolean IS_CKWEBVIEW = false;

    /**
     * 하단 네비게이션 사용
     */
    public static boolean IS_TOOLBAR = true;

    /**
     * 위치 권한 요청
     */
    public static boolean IS_USE_LOCATION_PERMISSION = true;

    /**
     * 웹뷰 전용 화면의 URL 입니다. IS_WEBVIEW_ONLY 와 함께 설정합니다.
     */
    public static String WEBVIEW_LOAD_SRC = null;

    /**
     * API 서버는 웹 서버 아래 이 경로에 있습니다.
     */
    private static final String API_SERVER_PATH = "/api";

    /**
     * The web server URL and path are joined as they are, with no slash added, so path should
     * start with "/".
     */
    public static String getServerHttpUrl(String path) {
        return SwingSingleton.getInstance().getWebServerUrl() + path;
    }

    /**
     * For example, path "/user" gives the web server URL followed by "/api/user".
     */
    public static String getSwingAPIServerHttpUrl(String path) {
        return getServerHttpUrl(API_SERVER_PATH + path);
    }
}
