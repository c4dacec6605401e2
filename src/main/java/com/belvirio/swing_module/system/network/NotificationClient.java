/*
 * Wraps the notification server calls, each made on a new SwingAsyncHttpClient that carries the
 * stored session cookies. The two updates post one parameter each and report through
 * resultHandler, so their handler hears of both success and failure. The two reads are GETs whose
 * results are turned into strings before they reach the handler. They define only onSuccess, so on
 * failure their handler is never called.
 */
package com.belvirio.swing_module.system.network;

import android.content.Context;

import com.belvirio.swing_module.system.httpclient.SwingAsyncHttpClient;
import com.belvirio.swing_module.system.resource.SwingVariable;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 알림 관련 서버 요청입니다. 모두 세션의 사용자 기준입니다.
 */
public class NotificationClient {

    /**
     * 기기의 푸시 토큰을 서버에 등록합니다.
     */
    public static void updateDeviceTokenOperation(String token, Context context, CommonClientResponseHandler handler) {
        RequestParams rp = new RequestParams();
        rp.add("device_token", token);
        new SwingAsyncHttpClient(context).post(SwingVariable.getServerHttpUrl("/notification/update-device-token"), rp, resultHandler(handler));
    }

    /**
     * 알림을 읽음으로 표시합니다.
     */
    public static void updateNotificationStatOperation(String receiveId, Context context, CommonClientResponseHandler handler) {
        RequestParams rp = new RequestParams();
        rp.add("receive_id", receiveId);
        new SwingAsyncHttpClient(context).post(SwingVariable.getServerHttpUrl("/notification/update-notification-stat"), rp, resultHandler(handler));
    }

    /**
     * 읽지 않은 알림 수를 문자열로 가져옵니다.
     */
    public static void getNotificationCount(Context context, final NotificationClientResponseHandler handler) {
        new SwingAsyncHttpClient(context).get(SwingVariable.getServerHttpUrl("/notification/get-new-count"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optString gives "" when the response has no count.
                handler.onSuccess(statusCode, response.optString("count"));
            }
        });
    }

    /**
     * 알림 목록을 JSON 배열 문자열로 가져옵니다.
     */
    public static void getNotificationList(Context context, final NotificationClientResponseHandler handler) {
        new SwingAsyncHttpClient(context).get(SwingVariable.getServerHttpUrl("/notification/get-notification-list"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The array is serialized back to text, and NotificationFragment parses it again.
                handler.onSuccess(statusCode, response.optJSONArray("list").toString());
            }
        });
    }

    private static JsonHttpResponseHandler resultHandler(final CommonClientResponseHandler handler) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Prefers the server's "error" field, which is "" when absent. With no JSON body,
                // it falls back to the throwable's text, which is "null" if the throwable is
                // missing too.
                handler.onFailure(errorResponse != null ? errorResponse.optString("error") : String.valueOf(throwable));
            }
        };
    }
}
