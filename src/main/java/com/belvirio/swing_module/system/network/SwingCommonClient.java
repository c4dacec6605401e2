/*
 * Sends login requests and sign-up-then-login requests, and applies a shared result handler. Both
 * calls build form parameters, post to their server path through SwingAsyncHttpClient, and use
 * loginHandler. On success, loginHandler records the user in SwingSingleton for this process and
 * saves the ids to the package-named preferences. A response without user_info, or any failed
 * request, shows the server-disconnect dialog on the given context.
 */
package com.belvirio.swing_module.system.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.plugin.module.SwingLoginPluginModule;
import com.belvirio.swing_module.system.httpclient.SwingAsyncHttpClient;
import com.belvirio.swing_module.system.model.UserInfoModel;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;
import com.belvirio.swing_module.system.utils.SwingAndroidUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 사용자 로그인 요청입니다.
 */
public class SwingCommonClient {

    /**
     * 사용자를 로그인 시킵니다.
     */
    public static void loginToUser(Context context, String id, String pw, String appId, boolean option) {
        RequestParams rp = new RequestParams();
        rp.add("user_string_id", id);
        rp.add("user_password", pw);
        rp.add("app_id", appId);
        new SwingAsyncHttpClient(context).post(SwingVariable.getServerHttpUrl("/user/login-client-user"), rp, loginHandler(context));
    }

    /**
     * 사용자를 만들고 로그인 시킵니다.
     */
    public static void makeUserToLogin(Context context, String id, String userName, boolean option) {
        RequestParams rp = new RequestParams();
        rp.add("user_string_id", id);
        rp.add("user_name", userName);
        // New users get the fixed EXT_TEMP_PW from the login plugin instead of a password from the
        // caller.
        rp.add("user_password", SwingLoginPluginModule.EXT_TEMP_PW);
        new SwingAsyncHttpClient(context).post(SwingVariable.getServerHttpUrl("/user/make-client-user"), rp, loginHandler(context));
    }

    /**
     * 로그인한 사용자를 SwingSingleton 과 설정에 저장합니다.
     */
    private static JsonHttpResponseHandler loginHandler(final Context context) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject userInfo = response.optJSONObject("user_info");
                if (userInfo == null) {
                    // A reply without user_info goes down the failure path with a null throwable,
                    // so it shows the same dialog.
                    onFailure(statusCode, headers, null, response);
                    return;
                }
                UserInfoModel userInfoModel = new UserInfoModel();
                // Missing fields become "" through optString rather than null.
                userInfoModel.setUserId(userInfo.optString("userStringId"));
                userInfoModel.setUserName(userInfo.optString("userName"));
                userInfoModel.setUserDbId(userInfo.optString("userDbId"));
                SwingSingleton.getInstance().setUserInfoModel(userInfoModel);

                // Only the two ids are saved to preferences; the user name lives only in the
                // in-memory model. commit writes before it returns.
                SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putString("user_id", userInfoModel.getUserId());
                editor.putString("user_db_id", userInfoModel.getUserDbId());
                editor.commit();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                SwingAndroidUtils.showSwingDialog(context.getResources().getString(R.string.disconnect_server), context);
            }
        };
    }
}
