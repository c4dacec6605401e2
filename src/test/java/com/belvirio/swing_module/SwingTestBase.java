package com.belvirio.swing_module;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.belvirio.swing.ui.control.webview.SwingWebChromeClient;
import com.belvirio.swing_module.activity.common.CommonActivity;
import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.system.control.webview.javascript.SwingJavascriptModule;
import com.belvirio.swing_module.system.model.UserInfoModel;
import com.belvirio.swing_module.system.network.NotificationClientResponseHandler;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import host.SwingServer;

/** Shared by the tests: a fresh server stand-in, the app's settings pointing at it, clean statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class SwingTestBase {

    protected SwingServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As on a device, the public folders (Download) lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The user has allowed what the main screen asks for at start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Every test gets its own server. Publishing "1.0", the app's own version, means no update
        // dialog unless a test publishes another.
        server = new SwingServer(0);
        server.publishVersion("1.0", "I");
        // Static flags and the singleton outlive a test in the same JVM, so every one is reset
        // here.
        SwingVariable.IS_WEBVIEW_ONLY = false;
        SwingVariable.IS_CKWEBVIEW = false;
        SwingVariable.IS_TOOLBAR = true;
        SwingVariable.IS_USE_LOCATION_PERMISSION = true;
        SwingVariable.WEBVIEW_LOAD_SRC = null;
        clearSingleton();
        SwingSingleton.isFirstRun = false;
        // These statics also survive between tests: the pending push, FileProvider's path cache
        // and the chrome client's permission callback.
        CommonActivity.NEW_MESSAGE_OBJECT = null;
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        SwingWebChromeClient.permissionCallBackInterface = null;
        // The app points at this server, with app_url being the server URL followed by "/app".
        prefs().edit().putString("server_url", server.url()).putString("app_name", "Swing")
                .putString("app_url", server.url() + "/app").commit();
    }

    /** As in a new process, the singleton is empty until a screen fills it from the preferences. */
    protected static void clearSingleton() {
        SwingSingleton s = SwingSingleton.getInstance();
        s.setWebServerUrl(null);
        s.setUserInfoModel(null);
        s.setAppData(null);
        s.setBuildData(null);
        s.setDeviceToken(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    protected String url(String path) {
        return server.url() + path;
    }

    protected MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    protected MainActivity startMain(Intent intent) {
        // setup runs create, start and resume, and settle lets the start-up server calls finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    protected SwingJavascriptModule bridge(MainActivity activity) {
        // This object is what the page sees as SwingJavascriptInterface.
        return (SwingJavascriptModule) shadowOf(webView(activity)).getJavascriptInterface("SwingJavascriptInterface");
    }

    /** Logs the user in through the page's bridge, as the site does. */
    protected void login(SwingJavascriptModule bridge, String id) {
        UserInfoModel user = SwingSingleton.getInstance().getUserInfoModel();
        // A logged-in user is logged out first, and the wait makes sure the id is empty before the
        // new login.
        if (user != null && user.getUserId() != null && !user.getUserId().isEmpty()) {
            bridge.doLogout(user.getUserId());
            waitFor(() -> "".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId()));
        }
        bridge.doLogin(id, id.toUpperCase());
        waitFor(() -> id.equals(SwingSingleton.getInstance().getUserInfoModel().getUserId()));
    }

    /** Reports pages as loaded in the main web view, as the platform does: they enter its history. */
    protected void pagesLoaded(MainActivity activity, String... urls) {
        for (String url : urls) shadowOf(webView(activity)).pushEntryToHistory(url);
    }

    protected WebView webView(MainActivity activity) {
        return activity.getMainWebViewControl().getMainWebView();
    }

    /** Runs the main looper until the condition holds (the server's replies come back on it). */
    protected void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms, about 5 s, before the test fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /** Runs the main looper for a while, for replies that should change nothing. */
    protected void settle() {
        // 50 rounds of 10 ms, about half a second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt becomes an unchecked exception, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** What the server answers one of the app's notification calls. */
    protected String answer(Consumer<NotificationClientResponseHandler> call) {
        // A one-element array lets the anonymous handler store the reply; while it stays null,
        // waitFor keeps waiting until it fails.
        String[] reply = new String[1];
        call.accept(new NotificationClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String resultStr) {
                reply[0] = resultStr;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no alert dialog or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
