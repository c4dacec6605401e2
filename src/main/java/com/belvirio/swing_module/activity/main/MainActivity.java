/*
 * Hosts the app's main web view and the native screen around it, and routes Android callbacks into
 * the web view control that `setLayoutItem` finds and initialises. `onCreate` picks a layout, asks
 * for runtime permissions, binds the views and the JavaScript bridge, chooses a start URL from the
 * launching intent, and wires the bottom navigation buttons when that layout has them. Outside
 * web-view-only mode it also checks the server for a newer version, which can download an APK and
 * open the installer. Page file pickers get their results back through `onActivityResult`, and
 * back presses close the notification panel, then pop-up web views, then step back in history.
 * Every lifecycle method after `onCreate` uses `mainWebViewControl`, so `setLayoutItem` must run
 * first.
 */
package com.belvirio.swing_module.activity.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belvirio.swing.ui.control.webview.SwingWebChromeClient;
import com.belvirio.swing.ui.control.webview.SwingWebClient;
import com.belvirio.swing.ui.control.webview.SwingWebViewChangeInterface;
import com.belvirio.swing.ui.control.webview.SwingWebViewControl;
import com.belvirio.swing_module.R;
import com.belvirio.swing_module.activity.common.CommonActivity;
import com.belvirio.swing_module.fragment.NotificationFragment;
import com.belvirio.swing_module.system.control.dialog.ConfigDialog;
import com.belvirio.swing_module.system.control.dialog.SetNotificationConfigDialog;
import com.belvirio.swing_module.system.control.webview.javascript.SwingJavascriptModule;
import com.belvirio.swing_module.system.httpclient.SwingAsyncHttpClient;
import com.belvirio.swing_module.system.network.CommonClientResponseHandler;
import com.belvirio.swing_module.system.network.NotificationClient;
import com.belvirio.swing_module.system.network.NotificationClientResponseHandler;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;
import com.belvirio.swing_module.system.utils.SwingAndroidUtils;
import com.belvirio.swing_module.system.utils.SwingGooglePlayMarketUpdateModule;
import com.belvirio.swing_module.system.utils.SwingUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen of the module; the swing web view control reports URL events back to it through
 * `webViewChange`, and it passes permission results on to the chrome client.
 */
public class MainActivity extends SwingMainActivity implements SwingWebViewChangeInterface , ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Holds the swing_main_webview_layout container, which gates whether the navigation button
     * listeners are wired in `onCreate`.
     */
    private ViewGroup webviewLayout;

    private View webViewBackButton;
    private View webViewNextButton;
    private View navigationHomeButton;
    private View navigationShareButton;
    private View navigationConfigButton;
    private ViewGroup navigationLayout;
    private Button navigationNotificationButton;

    /**
     * Set from the layout in `setLayoutItem` and used by nearly every callback here, so it must be
     * non-null before any lifecycle method after `onCreate` runs.
     */
    private SwingWebViewControl mainWebViewControl;

    public SwingWebViewControl getMainWebViewControl() {
        return mainWebViewControl;
    }

    public void setMainWebViewControl(SwingWebViewControl mainWebViewControl) {
        this.mainWebViewControl = mainWebViewControl;
    }

    /**
     * Exposed through accessors only; `onActivityResult` reads and clears the callbacks held by
     * the swing chrome client, not these fields.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    public ValueCallback<Uri> getFilePathCallbackNormal() {
        return filePathCallbackNormal;
    }

    public void setFilePathCallbackNormal(ValueCallback<Uri> filePathCallbackNormal) {
        this.filePathCallbackNormal = filePathCallbackNormal;
    }

    public ValueCallback<Uri[]> getFilePathCallbackLollipop() {
        return filePathCallbackLollipop;
    }

    public void setFilePathCallbackLollipop(ValueCallback<Uri[]> filePathCallbackLollipop) {
        this.filePathCallbackLollipop = filePathCallbackLollipop;
    }

    public File mTempFile;

    /**
     * Request codes that `onActivityResult` tells apart: 1 is for the single-URI callback, 2 for
     * the `Uri[]` callback used from Lollipop on.
     */
    private static final int FILECHOOSER_NORMAL_REQ_CODE = 1;
    private static final int FILECHOOSER_LOLLIPOP_REQ_CODE = 2;

    public FrameLayout fragmentContentView;

    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private CommonActivity.FullscreenHolder mFullscreenContainer;
    private int mOriginalOrientation;
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Built at field initialisation with this activity, before `onCreate`; it is used only from
     * the version check.
     */
    private SwingGooglePlayMarketUpdateModule swingGooglePlayMarketUpdateModule = new SwingGooglePlayMarketUpdateModule(this);

    /**
     * Saves the main web view's back/forward state next to the activity state so
     * `onRestoreInstanceState` can rebuild the history after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mainWebViewControl.getMainWebView().saveState(outState);
    }

    /**
     * Runs after `onCreate`, so the control already exists and the restored history replaces the
     * page `onCreate` loaded.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.mainWebViewControl.getMainWebView().restoreState(savedInstanceState);
    }

    /**
     * Request code for the single batch permission request in `onCreate`; results arrive in
     * `onRequestPermissionsResult`.
     */
    private static final int PERMISSION_ALL = 1;

    /**
     * Passes every permission result, whatever the request code, to the static callback on
     * `SwingWebChromeClient` when one is registered, so that a page's permission prompts can
     * finish; with none registered the result is only handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(SwingWebChromeClient.permissionCallBackInterface != null){
            SwingWebChromeClient.permissionCallBackInterface.doResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Returns false on the first permission not granted. A null context, a null array or an empty
     * array all yield true, so `onCreate` then skips the request.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo){
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // The hit test describes the element under the long press on the main web view, which
        // `registerForContextMenu` in `onCreate` tied to this menu.
        final WebView.HitTestResult webViewHitTestResult = this.mainWebViewControl.getMainWebView().getHitTestResult();

        // Only plain images and images inside links get the save entry; any other hit type leaves
        // the menu as the superclass built it.
        if (webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
            webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
            contextMenu.add(0, 1, 0, getString(R.string.save_image))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // For image hit types `getExtra` holds the image URL; a value that
                    // `URLUtil.isValidUrl` rejects, such as a data URI, goes to the error toast
                    // and nothing is downloaded.
                    String DownloadImageURL = webViewHitTestResult.getExtra();

                    if(URLUtil.isValidUrl(DownloadImageURL)){
                        Uri uri = Uri.parse(DownloadImageURL);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The file name is guessed from the URL with an image MIME hint; for
                        // example a URL ending in `/photo.png` saves as `photo.png` in the public
                        // Downloads folder.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(DownloadImageURL, null, "image/*"));
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        // The toast appears as soon as the request is queued, before
                        // DownloadManager has fetched anything.
                        Toast.makeText(MainActivity.this, "Image Downloaded Successfully.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(MainActivity.this, "Sorry.. Something Went Wrong.", Toast.LENGTH_LONG).show();
                    }
                    // Returning false means the click is not consumed here, so normal menu item
                    // handling still runs afterwards.
                    return false;
                }
            });
            return ;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // 설정에 따라 화면 선택

        if(SwingVariable.IS_WEBVIEW_ONLY) {
            // 그냥 웹뷰 전용 화면 . ㅜㅜ
            setContentView(R.layout.main_empty);
        } else {
            // Outside web-view-only mode the toolbar flag decides between the layout with
            // navigation buttons and the bare one; web-view-only mode always uses the bare layout.
            if(SwingVariable.IS_TOOLBAR){
                //네비게이션 버튼이 있는 화면 선택
                setContentView(R.layout.main);
            } else {
                //네비게이션 없는 화면 선택
                setContentView(R.layout.main_empty);
            }
        }

        // Storage and vibrate are always requested, and fine location only when the location flag
        // is set; for example, with the flag on, four permissions go into a single request.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.VIBRATE);
        if(SwingVariable.IS_USE_LOCATION_PERMISSION)
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        String[] permissionArray = new String[permissions.size()];
        // `toArray` fills the presized array, so the `String[]` matches the list order and length.
        permissionArray = permissions.toArray(permissionArray);
        if (!hasPermissions(this, permissionArray)) {
            ActivityCompat.requestPermissions(this, permissionArray, PERMISSION_ALL);
        }

        // Binds the views and creates the web view control; everything below, including
        // `setWebViewSetting` and `registerForContextMenu`, relies on `mainWebViewControl` being
        // set here.
        setLayoutItem();
        // The version check runs only on a fresh start, not when the activity is recreated from
        // saved state, so a rotation does not repeat the request or its dialogs.
        if(savedInstanceState == null){
            try {
                // 버전 업 유무 확인
                if(!SwingVariable.IS_WEBVIEW_ONLY) {
                    onNewVersion();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // 오픈 웹 사이트 정의
        // 인텐트 시작으로 받아온 ulr 에 대한 처리

        String initUrl = null;
        // A data URI from the launching intent is used only when `SwingUtils.isAppSiteUrl` accepts
        // it; otherwise it is dropped back to null.
        if(this.getIntent() != null && this.getIntent().getData() != null){
            initUrl = this.getIntent().getData().toString();
            if(!SwingUtils.isAppSiteUrl(initUrl))
                initUrl = null;
        }
        // A non-empty `link_url` extra that passes the same site check overrides the data URI.
        // When neither survives, `initUrl` stays null and `setWebViewSetting` falls back to the
        // `url` extra or the home URL.
        if(this.getIntent() != null){
            String linkUrl = this.getIntent().getStringExtra("link_url");

            if(linkUrl != null && !linkUrl.equals("") && SwingUtils.isAppSiteUrl(linkUrl)){
                initUrl = linkUrl;
            }
        }

        setWebViewSetting(initUrl);

        // In the bare layout this lookup, or the back button lookup, can return null, and then
        // none of the navigation listeners below are set.
        webviewLayout = (ViewGroup)findViewById(R.id.swing_main_webview_layout);

        // 하단 네비게이션 버튼 이벤트 설정
        if(webviewLayout != null && webViewBackButton != null){
            // 뒤로
            webViewBackButton.setOnClickListener(new View.OnClickListener() {
                // After going back or forward the navigation buttons report to `webViewChange`
                // with a null URL and event, so that method's try/catch also covers a null URL.
                @Override
                public void onClick(View v) {
                    mainWebViewControl.getCurrentWebView().goBack();
                    webViewChange(mainWebViewControl.getCurrentWebView(), null, null);
                }
            });

            // 앞으로
            if(webViewNextButton != null){
                webViewNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainWebViewControl.getCurrentWebView().goForward();
                        webViewChange(mainWebViewControl.getCurrentWebView(), null, null);
                    }
                });
            }

            // 홈 화면으로 (기본 설정 페이지 로딩)
            if(navigationHomeButton != null){

                // Home closes any pop-up web view, reloads the app's base URL and clears history.
                // `clearHistory` runs before the new page has loaded, so that page itself can
                // still appear as an entry.
                navigationHomeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainWebViewControl.closeSubWebView();

                        mainWebViewControl.getMainWebView().loadUrl(SwingSingleton.getInstance().getAppData().getUrl());

                        mainWebViewControl.getMainWebView().clearHistory();

                    }
                });
            }

            // 공유하기 버튼 ( 기본 페이지 공유하기 )
            if(navigationShareButton != null){
                // Shares the main web view's current URL as text and its title as the subject
                // through the system chooser; a pop-up sub web view's page is not what gets
                // shared.
                navigationShareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //share
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        // With this flag the chosen target app is dropped from this task when the
                        // task is reset from the launcher.
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        // Add data to the intent, the receiving app will decide what to do with it.
                        String shareUrl = mainWebViewControl.getMainWebView().getUrl();
                        String shareTitle = mainWebViewControl.getMainWebView().getTitle();

                        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                        share.putExtra(Intent.EXTRA_TEXT, shareUrl);

                        startActivity(Intent.createChooser(share, getText(R.string.share_string)));
                    }
                });
            }

            // 알림 메세지 연결
            if(navigationNotificationButton != null){
                navigationNotificationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleNotificationList();
                    }
                });
            }

            // 환경 설정
            if(navigationConfigButton != null){
                navigationConfigButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfigDialog configDialog = new ConfigDialog(MainActivity.this);
                        configDialog.show();
                    }
                });
            }
        }


        // Enables `onCreateContextMenu` for long presses on the main web view only.
        registerForContextMenu(this.mainWebViewControl.getMainWebView());

        //푸쉬 및 이름 확인.
        onUserRefresh();

        // Both refresh calls run on every creation, including a recreation from saved state,
        // unlike the version check above.
        onCheckNewPush();
    }

    /**
     * Opens or closes the notification panel depending on whether a fragment with the notification
     * tag is attached. Closing pops the last back-stack entry, which is the one
     * `slidingFragmentAdd` pushed when the panel was opened.
     */
    private void toggleNotificationList(){


        NotificationFragment notificationFragment = (NotificationFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_NOTIFICATION_TAG);

        if ( notificationFragment != null ){
            slidingFragmentRemove();
        } else {
            //open
            slidingFragmentAdd(new NotificationFragment(), FRAGMENT_NOTIFICATION_TAG);
        }

    }

    /**
     * Unlike the toggle, this only ever opens the panel, and it does nothing when one is already
     * attached, so repeated calls do not stack duplicate panels.
     */
    public void showNotificationList(){


        NotificationFragment notificationFragment = (NotificationFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_NOTIFICATION_TAG);

        if ( notificationFragment == null ){
            slidingFragmentAdd(new NotificationFragment(), FRAGMENT_NOTIFICATION_TAG);
        }

    }

    /**
     * Sends the installed version name to the version-check endpoint and acts on the returned
     * update flag. It throws only if the package manager cannot find this app's own package, which
     * `onCreate` catches and prints.
     */
    private void onNewVersion() throws PackageManager.NameNotFoundException {

        final SwingAsyncHttpClient client = new SwingAsyncHttpClient(this);
        RequestParams requestParams = new RequestParams();

        // 업데이트 체크 실행

        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        // The version name from the manifest is what gets compared with the server's
        // `version_value`.
        final String versionName = packageInfo.versionName;

        requestParams.add("platform", "AND");
        requestParams.add("currentVersion", versionName);
        requestParams.add("appId", "YOUR_APP_ID");

        // The response is handled asynchronously; a failed request shows the disconnect dialog
        // rather than trying again.
        client.get(SwingVariable.getSwingAPIServerHttpUrl("/mobile/version-check"), requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    // The response goes through a map and back into a JSON object so its `version`
                    // member can be read; a missing `version_value` or `update_flag` throws
                    // `JSONException`, which is printed and ignored.
                    Map versionCheckMap = SwingUtils.jsonObjectToMap(response);
                    JSONObject versionModel = new JSONObject((Map)versionCheckMap.get("version"));
                    // A result above zero from `compareVersion(latest, installed)` means the
                    // server lists a newer version than the installed one; equal or older versions
                    // do nothing.
                    String lastestVersion = versionModel.getString("version_value");

                    // 버전 업이 일어난 경우
                    if(SwingUtils.compareVersion(lastestVersion, versionName) > 0){

                        // 버전 업
                        final String updateFlag = versionModel.getString("update_flag");

                        // 플레이 마켓 이용
                        if("P".equals("T")){

                            // 무시 시 동작 안함.
                            if(!"I".equals(updateFlag)){
                                swingGooglePlayMarketUpdateModule.doCheckUpdate(MainActivity.this, updateFlag);
                            }

                        } else {
                            // 플레이 마켓 이용안함.
                            String appName = "temp";
                            // The download URL carries the server's `version_id` as `versionCode`,
                            // and the file name joins the app name, an underscore and the latest
                            // version; for example version `2.1.0` gives `temp_2.1.0.apk`.
                            final String downLoadUrl = SwingVariable.getSwingAPIServerHttpUrl("/maker/version-download-apk?versionCode=" + versionModel.getString("version_id"));

                            final  String fileName = appName + "_" + lastestVersion+".apk";

                            // 필수업데이트
                            if("M".equals(updateFlag)){

                                // With flag `M` the user only gets a notice dialog and the
                                // download starts at once; any exception from starting it is
                                // swallowed. With flag `O` the download starts only when the
                                // dialog's confirm button reports success, and with any other flag
                                // nothing happens.
                                SwingAndroidUtils.showSwingDialog(getResources().getString(R.string.required_update), MainActivity.this);
                                // 다운로드 실행
                                try {
                                    downloadUpdate(MainActivity.this, fileName, downLoadUrl);
                                } catch (Exception e){

                                }


                            } else if("O".equals(updateFlag)){
                                // 선택 업데이트

                                SwingAndroidUtils.showSwingDialog(getResources().getString(R.string.come_out_new_version) + "( " + lastestVersion + " ) ",
                                        getResources().getString(R.string.confirm),
                                        getResources().getString(R.string.cancel),
                                        MainActivity.this,
                                        new CommonClientResponseHandler() {
                                            @Override
                                            public void onSuccess() {
                                                super.onSuccess();
                                                // 다운로드 실행
                                                downloadUpdate(MainActivity.this, fileName, downLoadUrl);
                                            }

                                            @Override
                                            public void onFailure(String errorMessage) {
                                                super.onFailure(errorMessage);
                                            }
                                        });

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // Also runs when the response is not valid JSON, since the JSON handler reports
                // parse errors as failures.
                SwingAndroidUtils.showSwingDialog(getResources().getString(R.string.disconnect_server), MainActivity.this);
            }
        });

    }

    /**
     * Downloads the APK to the public Downloads folder and, once DownloadManager reports this
     * download finished, opens the system installer on it. The `context` argument only supplies
     * the package name for the FileProvider authority; the download and the receiver use this
     * activity.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void downloadUpdate(Context context, String fileName, String url){


        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        final String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

        final String destinationtemp =  destination+ fileName;


        final Uri uri = Uri.parse("file://" + destinationtemp);

        // Deleting any earlier file with the same name stops DownloadManager from writing the new
        // copy under a changed name, which would leave `file` pointing at the old path.
        File file = new File(destinationtemp);
        if (file.exists())
            file.delete();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(uri);
        // The id from `enqueue` lets the receiver ignore completion broadcasts from other
        // downloads.
        final long downloadId = dm.enqueue(request);

        // Registered for every download-complete broadcast, so it checks the id first and
        // unregisters itself only after starting the installer for its own download; a broadcast
        // for another id leaves it registered.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus `.provider`, and `getUriForFile`
                    // throws `IllegalArgumentException` unless a provider with that authority
                    // covers the Downloads path.
                    Uri apkUri = FileProvider.getUriForFile(ctxt, context.getPackageName() + ".provider", file);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(installIntent);
                    unregisterReceiver(this);
                } else {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(install);

                    unregisterReceiver(this);
                }

            }
        };
        // The receiver lives on this activity's context, so completion is only seen while the
        // activity's registration is active.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Wraps a file in a content URI from the FileProvider whose authority is the application
     * package plus `.HelperClasses.GenericFileProvider`, a different authority from the one
     * `downloadUpdate` uses. It throws if no provider matches.
     */
    public Uri getFileUri(Context context, File fileUrl) {

        Uri copyUri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".HelperClasses.GenericFileProvider",
                fileUrl);

        return copyUri;


    }

    /**
     * In web-view-only mode the superclass refresh and the notification count are both skipped.
     */
    @Override
    public void onUserRefresh(){

        if(!SwingVariable.IS_WEBVIEW_ONLY) {
            super.onUserRefresh();
            getNotificationCount();
        }

    }

    /**
     * Delivers picked files back to the page's file input through whichever callback the chrome
     * client is holding, then clears that callback so the next chooser request can set a new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            // The single-URI path builds a full `Uri[]` from the data string or clip data but
            // passes only its first element, or null when nothing was picked.
            if (requestCode == FILECHOOSER_NORMAL_REQ_CODE) {

                Uri[] results = null;

                if(this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackNormal() != null) {

                    // A single pick arrives as the data string; a multi-pick with no data arrives
                    // as clip data, which exists only from Jelly Bean.
                    if (intent.getDataString() != null) {
                        results = new Uri[]{Uri.parse(intent.getDataString())};
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            if(intent.getClipData() != null){
                                final int numSelectedFiles = intent.getClipData().getItemCount();


                                results = new Uri[numSelectedFiles];
                                for (int i = 0; i < numSelectedFiles; i++) {
                                    results[i] = intent.getClipData().getItemAt(i).getUri();

                                }
                            }
                        }
                    }
                    this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackNormal().onReceiveValue(results == null ? null : results[0]);
                    this.mainWebViewControl.getSwingWebChromeClient().setFilePathCallbackNormal(null);
                }

            } else if (requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE && this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackLollipop() != null) {

                // Branches are checked in order: camera photo, video capture, multi-select clip
                // data, then a plain data string. In the first two conditions `&&` binds tighter
                // than `||`, so they match when the intent is null or has neither data nor clip
                // data, and the captured file exists.
                Uri[] results = null;

                // If there is no intent and no data, it came from the camera
                if ((intent == null || intent.getData() == null && intent.getClipData() == null)
                        && this.mainWebViewControl.getCameraImageUri() != null && DocumentFile.fromSingleUri(this, this.mainWebViewControl.getCameraImageUri()).exists()) {

                    // The camera URI is put into a new or empty intent so
                    // `FileChooserParams.parseResult` can read it like a picked file, for example
                    // turning the stored URI into a one-element array.
                    if (intent == null) {
                        intent = new Intent();
                    }
                    if (intent.getData() == null) {
                        intent.setData(this.mainWebViewControl.getCameraImageUri());
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                        this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackLollipop().onReceiveValue(results);
                    }
                    this.mainWebViewControl.getSwingWebChromeClient().setFilePathCallbackLollipop(null);
                    this.mainWebViewControl.setCameraImageUri(null);
                }else if ((intent == null || intent.getData() == null && intent.getClipData() == null)
                        && this.mainWebViewControl.getVideoCaptureImageUri() != null && DocumentFile.fromSingleUri(this, this.mainWebViewControl.getVideoCaptureImageUri()).exists()) {
                    // If there is not data, then we may have taken a video

                    if (intent == null) {
                        intent = new Intent();
                    }
                    if (intent.getData() == null) {
                        intent.setData(this.mainWebViewControl.getVideoCaptureImageUri());
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                        this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackLollipop().onReceiveValue(results);
                    }
                    this.mainWebViewControl.getSwingWebChromeClient().setFilePathCallbackLollipop(null);
                    // The stored capture URI is cleared after use so a later chooser that returns
                    // no data cannot reuse an old capture.
                    this.mainWebViewControl.setVideoCaptureImageUri(null);
                }else if (intent != null && intent.getClipData() != null) {
                    //multi-select
                    results = new Uri[intent.getClipData().getItemCount()];
                    // Each clip item becomes one array entry; for example three selected images
                    // give a three-element array in selection order.
                    for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                        results[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                    this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackLollipop().onReceiveValue(results);
                    this.mainWebViewControl.getSwingWebChromeClient().setFilePathCallbackLollipop(null);
                }else {
                    // When neither data nor clip data is present, `results` stays null and the
                    // page receives null, which WebView treats as no file chosen.
                    String dataString = intent != null ? intent.getDataString() : null;
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent != null && intent.getClipData() != null) {
                        final int numSelectedFiles = intent.getClipData().getItemCount();


                        results = new Uri[numSelectedFiles];
                        for (int i = 0; i < numSelectedFiles; i++) {
                            results[i] = intent.getClipData().getItemAt(i).getUri();
                        }

                    }
                    this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackLollipop().onReceiveValue(results);
                    this.mainWebViewControl.getSwingWebChromeClient().setFilePathCallbackLollipop(null);
                }
            }
        } else {
            // On cancel or failure the Lollipop callback gets null; WebView does not call
            // `onShowFileChooser` again until the pending callback has received a value, so this
            // keeps the file input usable.
            if(this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackLollipop() != null) {
                this.mainWebViewControl.getSwingWebChromeClient().getFilePathCallbackLollipop().onReceiveValue(null);
                this.mainWebViewControl.getSwingWebChromeClient().setFilePathCallbackLollipop(null);
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * An open notification panel is closed first. Otherwise the web view's back/forward list
     * decides: at its first entry an open pop-up web view is closed, and if there is none the
     * activity's default back handling runs.
     */
    @Override
    public void onBackPressed(){

        // `getTopStackFragment` returns the first non-null fragment in the manager's list, so this
        // check sees the panel only when it is the first attached fragment.
        Fragment fragment = getTopStackFragment();
        if (fragment != null && fragment instanceof NotificationFragment){
            slidingFragmentRemove();
        }else {
            // pressback mainWebView
            WebBackForwardList mWebBackForwardList = this.mainWebViewControl.getCurrentWebView().copyBackForwardList();
            // An index of 0 or less means the current web view has no earlier page in its history.
            if (mWebBackForwardList.getCurrentIndex() <= 0) {
                if (this.mainWebViewControl.isPopupShowing()) {
                    this.mainWebViewControl.closeSubWebView();
                    return;
                }
                super.onBackPressed();
            }
            // A full-screen custom view is hidden through the chrome client before any history
            // navigation is tried.
            if (this.mCustomView != null) {
                this.mainWebViewControl.getSwingWebChromeClient().onHideCustomView();
            } else {

                if (this.mainWebViewControl.getCurrentWebView().canGoBack()) {
                    this.mainWebViewControl.getCurrentWebView().goBack();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // `resumeTimers` and `pauseTimers` apply to every WebView in the process, not only the
        // current one, so they are paired in `onResume` and `onPause`.
        this.mainWebViewControl.getCurrentWebView().resumeTimers();
        this.mainWebViewControl.getCurrentWebView().onResume();
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }


    }

    @Override
    protected void onPause() {
        // The web view is paused before the superclass pause; cookie syncing is started and
        // stopped by hand only before Lollipop, where `CookieSyncManager` is needed.
        this.mainWebViewControl.getCurrentWebView().pauseTimers();
        this.mainWebViewControl.getCurrentWebView().onPause();
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }

        // Calls `WebView.onPause` a second time through reflection; any exception, such as a
        // missing method, is only printed.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(this.mainWebViewControl.getCurrentWebView(), (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy(){

        // The view tree is recycled and garbage collection requested before the current web view
        // is destroyed and the superclass cleans up.
        SwingUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        this.mainWebViewControl.getCurrentWebView().destroy();
        super.onDestroy();
    }

    /**
     * Returns the first non-null entry of the fragment manager's list, or null when the list is
     * null or empty. The last-element fallback is reached only when every entry is null, and then
     * it also returns null.
     */
    protected Fragment getTopStackFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();

        if (fragmentList != null) {
            for (Fragment cur : fragmentList) {
                if (cur != null) {
                    return cur;
                }
            }
            if (fragmentList.size() > 0) {
                return fragmentList.get(fragmentList.size() - 1);
            }
        }

        return null;
    }

    /**
     * Looks up every view the navigation code uses; in the bare layout the navigation lookups
     * return null, and the callers check for that.
     */
    public void setLayoutItem(){
        navigationLayout = (ViewGroup)findViewById(R.id.navi_layout);


        webViewBackButton = findViewById(R.id.before_webview_navi_button);
        webViewNextButton = findViewById(R.id.next_webview_navi_button);
        navigationLayout = (ViewGroup)findViewById(R.id.navi_layout);
        navigationHomeButton = findViewById(R.id.navi_webview_home);
        navigationNotificationButton = (Button)findViewById(R.id.navi_notify_button);
        navigationShareButton = findViewById(R.id.navi_share_button);
        navigationConfigButton  = findViewById(R.id.navi_config_button);

        // The control must exist in both layouts, and `init(this)` must run before its web client,
        // JavaScript interface or home URL are used below.
        this.mainWebViewControl = (SwingWebViewControl)findViewById(R.id.main_webview_control);
        this.mainWebViewControl.init(this);

        // Registers a web client listener whose `onPageStarted` does nothing.
        this.mainWebViewControl.getSwingWebClient().setWebClientInterface(new SwingWebClient.SwingWebClientInterface() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
        });

        // Pages in this control can call `SwingJavascriptModule` methods through the global
        // `SwingJavascriptInterface` object.
        this.mainWebViewControl.addJavascriptInterface(new SwingJavascriptModule(this), "SwingJavascriptInterface");

        // The same base URL from the singleton's app data is used by the Home button and as the
        // fallback start page.
        mainWebViewControl.setHomeUrl(SwingSingleton.getInstance().getAppData().getUrl());

    }

    // 웹뷰 기반 설정 지정
    public void setWebViewSetting(String initUrl){

        // Requests hardware acceleration from Honeycomb on, then loads the start page: `initUrl`
        // when present, otherwise the `url` extra when it passes the site check, otherwise the
        // base URL. Each path closes any pop-up web view first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if(initUrl == null){
            // 초기 로드 URL
            String loadUrl = getIntent().getStringExtra("url");

            // For example, a `url` extra for an outside site fails `isAppSiteUrl` and the base URL
            // is loaded instead.
            if(loadUrl == null || !SwingUtils.isAppSiteUrl(loadUrl)){
                this.mainWebViewControl.closeSubWebView();

                this.mainWebViewControl.getMainWebView().loadUrl(SwingSingleton.getInstance().getAppData().getUrl());

            } else {
                this.mainWebViewControl.closeSubWebView();

                this.mainWebViewControl.getMainWebView().loadUrl(loadUrl);
            }
        } else {
            this.mainWebViewControl.closeSubWebView();


            this.mainWebViewControl.getMainWebView().loadUrl(initUrl);
        }

    }

    /**
     * Closing the pop-up first makes the requested page show in the main web view rather than
     * behind a sub view.
     */
    @Override
    public void loadUrl(String url){

        this.mainWebViewControl.closeSubWebView();

        this.mainWebViewControl.getMainWebView().loadUrl(url);

    }

    /**
     * Fetches the unread notification count and shows it on the navigation button on the UI
     * thread. A result longer than two characters shows `N`; for example `7` and `42` are shown as
     * they are, while `105` becomes `N`. With no button, as in the bare layout, nothing is shown.
     */
    @Override
    public void getNotificationCount(){
        NotificationClient.getNotificationCount(this, new NotificationClientResponseHandler(){
            public void onSuccess(int statusCode, final String resultStr){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(navigationNotificationButton != null){
                            if(resultStr.length() > 2){
                                navigationNotificationButton.setText("N");
                            } else {
                                navigationNotificationButton.setText(resultStr);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the fragment into the main_notification_layout container with slide animations and a
     * back-stack entry, so `popBackStack` and the back key remove it with the reverse animation.
     */
    public void slidingFragmentAdd(Fragment newFragment, String fragmentTag){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        final FrameLayout slidingView = (FrameLayout)findViewById(R.id.main_notification_layout);

        // The four animators are enter, exit, pop enter and pop exit, so the panel slides the same
        // way when it is removed by popping.
        transaction.setCustomAnimations(R.anim.slide_down_object_animator, R.anim.slide_up_object_animator, R.anim.slide_down_object_animator, R.anim.slide_up_object_animator);
        transaction.add(slidingView.getId(), newFragment, fragmentTag);

        // Without this entry `slidingFragmentRemove` would have nothing to pop and the panel would
        // stay open.
        transaction.addToBackStack(null);

        transaction.show(newFragment);
        // 트렌젝션 실행.
        transaction.commit();
    }

    /**
     * Pops the most recent back-stack entry asynchronously, whichever fragment it belongs to.
     */
    public void slidingFragmentRemove(){
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Called by the web view control on URL events and by the back/forward buttons. Only a URL
     * starting with `swing2adconfig` arriving through `shouldOverrideUrlLoading` opens the
     * notification settings dialog.
     */
    @Override
    public void webViewChange(View webview, String url, String eventName){

        this.mainWebViewControl.getCurrentWebView();


        try {
            // Any exception here, including the null URL passed by the navigation buttons, is
            // caught and ignored.
            if(url.startsWith("swing2adconfig") && "shouldOverrideUrlLoading".equals(eventName)){
                SetNotificationConfigDialog dialog = new SetNotificationConfigDialog(this);
                dialog.show();
            }
        } catch (Exception e){

        }

    }
}
