/*
 * Shows alert dialogs on the given context and keeps the most recently shown one in a single
 * static field, so that dismissSwingDialog can close it later from anywhere. Every public method
 * builds its dialog and hands it to show(), which replaces that field. An earlier dialog that is
 * still on screen is not closed by this; it only stops being reachable through the field. The
 * confirm/cancel variant reports the user's choice through the caller's
 * CommonClientResponseHandler.
 */
package com.belvirio.swing_module.system.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.system.network.CommonClientResponseHandler;

public class SwingAndroidUtils {

    /**
     * 지금 보이는 다이얼로그입니다.
     */
    private static AlertDialog swingDialog;

    /**
     * 확인 버튼만 있는 다이얼로그를 보여줍니다.
     */
    public static void showSwingDialog(String message, Context context) {
        // The button has no listener, so pressing it only closes the dialog. The dialog also stays
        // cancelable by back or an outside touch.
        show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null));
    }

    /**
     * 확인을 누르면 화면을 닫는 다이얼로그를 보여줍니다.
     */
    public static void showFinishSwingDialog(String message, final Context context) {
        // The dialog is not cancelable, so the confirm button is the only way to close it and
        // finish the screen.
        show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an Activity can be finished; with any other context the button just
                        // closes the dialog.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }));
    }

    /**
     * 확인 / 취소 다이얼로그를 보여줍니다. 확인은 onSuccess, 취소는 onFailure 를 부릅니다.
     */
    public static void showSwingDialog(String message, String confirm, String cancel, Context context, final CommonClientResponseHandler handler) {
        show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The handler must be non-null, because it is only dereferenced when a
                        // button is pressed.
                        handler.onSuccess();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel passes null to onFailure, so handlers must accept a missing error
                        // value.
                        handler.onFailure(null);
                    }
                }));
    }

    /**
     * 보이는 다이얼로그를 닫습니다.
     */
    public static void dismissSwingDialog() {
        if (swingDialog != null) {
            // The field is cleared before dismiss runs, so a second call made meanwhile finds null
            // and does nothing.
            AlertDialog dialog = swingDialog;
            swingDialog = null;
            dialog.dismiss();
        }
    }

    private static void show(AlertDialog.Builder builder) {
        // builder.show() creates and shows the dialog in one step, and the field now points at it.
        swingDialog = builder.show();
    }
}
