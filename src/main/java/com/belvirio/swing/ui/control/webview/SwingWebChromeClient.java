/*
 * Connects a WebView's browser-level requests to the screen that hosts it: popup windows, file
 * uploads and location prompts. A window.open call gets a popup web view from SwingWebViewControl,
 * and a close request removes that view again. A file request keeps the page's callback here and
 * stores the camera and video target URIs on the control, then starts a chooser whose result
 * arrives in the activity, which reads them back through the getters. A location request is either
 * answered at once or waits on the static permissionCallBackInterface until the activity passes on
 * its permission result.
 */
package com.belvirio.swing.ui.control.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

public class SwingWebChromeClient extends WebChromeClient {

    /**
     * 권한 요청 결과를 받습니다. (Activity.onRequestPermissionsResult 에서 호출)
     */
    public interface PermissionCallBackInterface {
        void doResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * 페이지가 위치를 요청하여 권한을 묻는 동안 설정됩니다.
     */
    public static PermissionCallBackInterface permissionCallBackInterface;

    /**
     * 파일 선택 요청 코드입니다. (MainActivity 의 FILECHOOSER_LOLLIPOP_REQ_CODE)
     */
    private static final int FILECHOOSER_REQ_CODE = 2;

    /**
     * Differs from FILECHOOSER_REQ_CODE so the permission callback can ignore results it did not
     * ask for.
     */
    private static final int GEOLOCATION_REQ_CODE = 3;

    private SwingWebViewControl webViewControl;

    private ValueCallback<Uri> filePathCallbackNormal;

    private ValueCallback<Uri[]> filePathCallbackLollipop;

    public SwingWebChromeClient(SwingWebViewControl webViewControl) {
        this.webViewControl = webViewControl;
    }

    /**
     * window.open 으로 팝업 웹뷰를 엽니다.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // resultMsg carries a transport. Giving it the new popup view and sending the message
        // makes WebView load the new window there, and returning true reports that a window was
        // created. openSubWebView first drops any popup that is already open.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webViewControl.openSubWebView());
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // The window argument is not checked: any close request removes the single popup, if one
        // is open.
        webViewControl.closeSubWebView();
    }

    /**
     * 갤러리, 카메라, 동영상 촬영을 고르는 선택 화면을 엽니다. 결과는 Activity.onActivityResult 로 옵니다.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A request still pending from before is answered with null, so that page's chooser ends
        // as cancelled before the callback slot is reused.
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
        }
        filePathCallbackLollipop = filePathCallback;

        Context context = webViewControl.getContext();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Fresh target files are made for each request and stored on the control, so the result
        // code can find what the camera wrote.
        webViewControl.setCameraImageUri(captureUri(context, ".jpg"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, webViewControl.getCameraImageUri());

        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        webViewControl.setVideoCaptureImageUri(captureUri(context, ".mp4"));
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, webViewControl.getVideoCaptureImageUri());

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");
        // Multiple selection is offered only when params are present and ask for
        // MODE_OPEN_MULTIPLE.
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);

        Intent chooser = Intent.createChooser(contentIntent, null);
        // The capture intents sit next to the content pickers in one chooser. The cast below needs
        // the control to have been built with an Activity context.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent, videoIntent});
        ((Activity) context).startActivityForResult(chooser, FILECHOOSER_REQ_CODE);
        return true;
    }

    /**
     * 촬영 결과를 받을 캐시 파일의 content Uri 입니다.
     */
    private static Uri captureUri(Context context, String extension) {
        // The file is only named here, from the current time in milliseconds plus the extension,
        // and the capture app writes it. The authority, the package name plus ".provider", must
        // match a FileProvider declared for the cache directory, or getUriForFile throws.
        File file = new File(context.getCacheDir(), "capture_" + System.currentTimeMillis() + extension);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * 위치 권한이 없으면 먼저 요청하고, 그 결과를 페이지에 넘깁니다.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        Activity activity = (Activity) webViewControl.getContext();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // When permission is already granted, the origin is allowed without asking. Retain is
            // false, so the page is asked again next time.
            callback.invoke(origin, true, false);
            return;
        }
        permissionCallBackInterface = new PermissionCallBackInterface() {
            @Override
            public void doResult(int requestCode, String[] permissions, int[] grantResults) {
                // Other request codes leave this callback in place, so it keeps waiting for its
                // own result.
                if (requestCode != GEOLOCATION_REQ_CODE) {
                    return;
                }
                permissionCallBackInterface = null;
                // An empty result array, as when the request is cancelled, counts as denied.
                callback.invoke(origin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
            }
        };
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GEOLOCATION_REQ_CODE);
    }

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
}
