/*
 * Contract for asking the server to send a text push, or a push with an image and a link, to a
 * list of users.
 */
package com.belvirio.swing_module.plugin.protocol;

import android.content.Context;

public interface SwingPushPluginInterface {

    void sendImagePush(Context context, String pushUserIdList, String content, String pushImageUrl, String pushLinkUrl);

    void sendTextPush(Context context, String pushUserIdList, String content);
}
