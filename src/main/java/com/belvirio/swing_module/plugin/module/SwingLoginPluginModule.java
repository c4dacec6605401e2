/*
 * Lets a web page sign an external user into the Swing server, sign them out, and set up cookies
 * for the plugin. Logging in first asks the server whether the id already exists for the app. It
 * then either logs that user in with the shared temporary password or has a new user made. Logging
 * out stores the user id and name the server reports in SwingSingleton. Each request replaces the
 * static client, shared by all instances, with a fresh SwingAsyncHttpClient for the given context.
 * Empty replies and failed requests both end in a server-disconnect dialog.
 */
package com.belvirio.swing_module.plugin.module;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.plugin.protocol.SwingLoginPluginInterface;
import com.belvirio.swing_module.system.httpclient.SwingAsyncHttpClient;
import com.belvirio.swing_module.system.model.UserInfoModel;
import com.belvirio.swing_module.system.network.SwingCommonClient;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;
import com.belvirio.swing_module.system.utils.SwingAndroidUtils;
import com.belvirio.swing_module.system.utils.SwingUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SwingLoginPluginModule implements SwingLoginPluginInterface {
    /**
     * 서버 클라이언트 리퀘스트 모듈입니다.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * 외부 사용자 로그인에 사용하는 임시 패스워드입니다.
     */
    public static String EXT_TEMP_PW = "@wd";

    /**
     * 플러그인에서 쿠키를 사용 할 수 있게 초기화 해줍니다.
     */

    @Override
    public void initCookie(Context context) {

        // Any exception from the cookie setup is swallowed, so the caller gets no sign that it
        // failed.
        try {

            // The sync manager must exist before getInstance().sync() below can be called on it,
            // so it is created first for this context.
            CookieSyncManager.createInstance(context);

            // Fetching the CookieManager singleton creates it if needed; the returned reference is
            // not kept.
            CookieManager.getInstance();

            CookieSyncManager.getInstance().sync();

        }catch (Exception e){

        }

    }
    /**
     * 외부 사용자를 로그인 시킵니다.
     *
     * @param context
     * @param id
     * @param userName
     */
    @Override
    public void loginExternalUser(Context context, String id, String userName, String appId) {

        // A login is sent only when a user model is already stored and its id differs from the
        // requested one. If no model is stored, or the same id is already current, nothing
        // happens. id must not be null, since equals is called on it.
        if(SwingSingleton.getInstance().getUserInfoModel() != null && !id.equals(SwingSingleton.getInstance().getUserInfoModel().getUserId())){
            // Every external user signs in with EXT_TEMP_PW as the password; checkToLogin decides
            // between logging in and creating the user.
            checkToLogin(context, id, EXT_TEMP_PW, userName, appId);
        }

    }

    /**
     * 외부 사용자를 로그아웃 시킵니다.
     *
     * @param context
     * @param id
     * @param appId
     */
    @Override
    public void logoutExternalUser(Context context, String id, String appId) {

        // id and appId are accepted but not used; the logout request carries no parameters.
        logoutToApp(context);

    }

    /**
     * 로그아웃 요청을 보냅니다.
     * @param context
     */
    private void logoutToApp(final Context context) {

        // Replaces the static client shared by all instances with one built for this context.
        client = new SwingAsyncHttpClient(context);
        RequestParams rp = new RequestParams();

        // The response is handled asynchronously, so this method returns before either callback
        // runs.
        client.get(SwingVariable.getServerHttpUrl("/user/logout-client-user"), rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                // A missing or empty JSON object is treated like a lost connection, but it uses
                // the finish-dialog helper rather than the plain dialog used in onFailure.
                if (response == null || response.length() == 0) {
                    SwingAndroidUtils.showFinishSwingDialog(context.getResources().getString(R.string.disconnect_server), context);
                    return;
                }

                try {

                    // user_info must be present as a nested object, since its map is read below
                    // without a null check.
                    Map<String, Object> resultBean = SwingUtils.jsonObjectToMap(response);
                    HashMap<String, String> userInfoMap = (HashMap<String, String>) resultBean.get("user_info");

                    /**
                     * 로그인 유저 정보를 셋팅합니다.
                     */
                    UserInfoModel userInfoModel = new UserInfoModel();
                    userInfoModel.setUserId(userInfoMap.get("userStringId"));
                    userInfoModel.setUserName(userInfoMap.get("userName"));
                    // The server-reported user replaces whatever model was stored, so a later
                    // loginExternalUser compares against this id.
                    SwingSingleton.getInstance().setUserInfoModel(userInfoModel);

                } catch (JSONException e) {
                    // Only JSONException from the map conversion is caught; it is printed and the
                    // stored user model stays unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request shows the disconnect message and leaves the stored user
                // unchanged.
                SwingAndroidUtils.showSwingDialog(context.getResources().getString(R.string.disconnect_server), context);
            }
        });

    }

    /**
     * 사용자가 존재하는지 검사한 뒤 로그인하거나 새로 생성합니다.
     * @param context
     * @param id
     * @param userName
     */
    private void checkToLogin(Context context, String id, String pw, String userName, String appId) {

        client = new SwingAsyncHttpClient(context);
        RequestParams rp = new RequestParams();
        rp.add("user_string_id", id);
        rp.add("app_id", appId);

        client.get(SwingVariable.getServerHttpUrl("/user/get-count-user"), rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (response == null || response.length() == 0) {
                    SwingAndroidUtils.showFinishSwingDialog(context.getResources().getString(R.string.disconnect_server), context);
                    return;
                }

                try {

                    Map<String, Object> resultBean = SwingUtils.jsonObjectToMap(response);
                    // count may arrive as a JSON number or string; toString followed by parseInt
                    // accepts either, so 1 and "1" both give 1. Only JSONException is caught
                    // below, so a missing or non-numeric count is not handled here.
                    int userCount = Integer.parseInt(resultBean.get("count").toString());

                    // For example, count 0 creates the user from id and userName, while count 2
                    // logs in with id and the temporary password. Only the login path passes pw
                    // and appId.
                    if(userCount > 0){
                        SwingCommonClient.loginToUser(context, id, pw, appId, false);
                    }else{
                        SwingCommonClient.makeUserToLogin(context, id, userName, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed count request shows the disconnect message, and neither login nor user
                // creation is attempted.
                SwingAndroidUtils.showSwingDialog(context.getResources().getString(R.string.disconnect_server), context);
            }
        });

    }
}
