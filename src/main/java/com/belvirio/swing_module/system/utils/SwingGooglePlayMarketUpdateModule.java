package com.belvirio.swing_module.system.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 플레이 마켓을 통한 업데이트입니다. 앱의 마켓 페이지를 엽니다.
 */
public class SwingGooglePlayMarketUpdateModule {

    public SwingGooglePlayMarketUpdateModule(Activity activity) {
    }

    /**
     * Every call opens the market page for this app's own package name, whatever updateFlag holds.
     */
    public void doCheckUpdate(Activity activity, String updateFlag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
