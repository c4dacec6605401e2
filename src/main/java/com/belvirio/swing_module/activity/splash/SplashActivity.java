/*
 * Runs once at launch. It records whether this is the first run, saves resource-based settings to
 * the package-named preferences, and then passes the launch intent's data and extras to the main
 * screen chosen by SwingVariable.IS_CKWEBVIEW before closing itself.
 */
package com.belvirio.swing_module.activity.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.activity.main.MainCkActivity;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;

/**
 * 시작 화면입니다. 설정을 저장하고 메인 화면을 엽니다.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences setting = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // This check runs before the write below, which always stores server_url, so only a launch
        // with no earlier save sees the key missing.
        SwingSingleton.isFirstRun = !setting.contains("server_url");

        // The values are rewritten on every launch, so they follow the current resources. commit
        // writes synchronously, before the main screen starts.
        setting.edit()
                .putString("server_url", getString(R.string.server_url))
                .putString("app_name", getString(R.string.app_name))
                .putString("app_url", getString(R.string.app_url))
                .commit();

        Intent intent = new Intent(this, SwingVariable.IS_CKWEBVIEW ? MainCkActivity.class : MainActivity.class);
        // Passing the data and extras on lets a link or push payload that opened the splash reach
        // the main screen.
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }
}
