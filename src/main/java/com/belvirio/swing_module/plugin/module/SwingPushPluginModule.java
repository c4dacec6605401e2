/*
 * Both push calls build form parameters and share sendPush, which adds the user list and the
 * content and posts once to the server's /push/send-push path. The image variant adds the image
 * and link URLs first. The request goes through SwingAsyncHttpClient, so it carries the stored
 * session cookies. Only failures are handled, by showing a server-disconnect dialog on the given
 * context.
 */
package com.belvirio.swing_module.plugin.module;

import android.content.Context;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.plugin.protocol.SwingPushPluginInterface;
import com.belvirio.swing_module.system.httpclient.SwingAsyncHttpClient;
import com.belvirio.swing_module.system.resource.SwingVariable;
import com.belvirio.swing_module.system.utils.SwingAndroidUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 서버에 목록의 사용자 (쉼표로 구분한 아이디) 에게 푸시를 보내도록 요청합니다.
 */
public class SwingPushPluginModule implements SwingPushPluginInterface {

    @Override
    public void sendImagePush(Context context, String pushUserIdList, String content, String pushImageUrl, String pushLinkUrl) {
        RequestParams rp = new RequestParams();
        rp.add("push_image_url", pushImageUrl);
        rp.add("push_link_url", pushLinkUrl);
        sendPush(context, pushUserIdList, content, rp);
    }

    @Override
    public void sendTextPush(Context context, String pushUserIdList, String content) {
        sendPush(context, pushUserIdList, content, new RequestParams());
    }

    private void sendPush(final Context context, String pushUserIdList, String content, RequestParams rp) {
        // The caller's params are extended in place, so the image fields and these two fields
        // travel in the same request.
        rp.add("push_user_id_list", pushUserIdList);
        rp.add("content", content);
        new SwingAsyncHttpClient(context).post(SwingVariable.getServerHttpUrl("/push/send-push"), rp, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Success needs no handling, and any failure, whatever its status, shows the same
                // dialog.
                SwingAndroidUtils.showSwingDialog(context.getResources().getString(R.string.disconnect_server), context);
            }
        });
    }
}
