/*
 * Dialog with one check box for push reception. The box starts from the "push" flag in the
 * package-named preferences, which is true when never stored. Every toggle calls
 * SwingJavascriptModule at once, so the change applies without pressing confirm.
 */
package com.belvirio.swing_module.system.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.system.control.webview.javascript.SwingJavascriptModule;

/**
 * 알림 설정 : 푸시 수신을 켜고 끕니다. (JS activePush / inactivePush 와 같이 저장)
 */
public class SetNotificationConfigDialog extends AlertDialog {

    public SetNotificationConfigDialog(final Context context) {
        super(context);
        setTitle(R.string.notification_config);

        CheckBox pushCheckBox = new CheckBox(context);
        pushCheckBox.setText(R.string.push_receive);
        pushCheckBox.setChecked(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("push", true));
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SwingJavascriptModule javascriptModule = new SwingJavascriptModule(context);
                if (isChecked) {
                    javascriptModule.activePush();
                } else {
                    javascriptModule.inactivePush();
                }
            }
        });
        // The spacing values are in pixels, so the padding does not scale with screen density.
        setView(pushCheckBox, 48, 24, 48, 0);
        // Confirm only closes the dialog; the listener has already applied the setting.
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (OnClickListener) null);
    }
}
