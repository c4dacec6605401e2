/*
 * Settings dialog built entirely in its constructor: the title, the app's version name in the
 * message, a button that opens SetNotificationConfigDialog, and a close button.
 */
package com.belvirio.swing_module.system.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.belvirio.swing_module.R;

/**
 * 설정 : 앱 버전과 알림 설정으로 가는 버튼을 보여줍니다.
 */
public class ConfigDialog extends AlertDialog {

    public ConfigDialog(final Context context) {
        super(context);
        setTitle(R.string.config_title);

        // The version stays empty if the package lookup fails, so the message still shows with a
        // blank version.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setMessage(context.getString(R.string.config_version, version));

        // AlertDialog buttons dismiss the dialog after the listener runs, so this dialog is
        // replaced by the notification dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.notification_config), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SetNotificationConfigDialog(context).show();
            }
        });
        // A null listener makes the button only dismiss the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.close), (OnClickListener) null);
    }
}
