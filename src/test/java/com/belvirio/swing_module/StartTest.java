/*
 * Tests app start: the splash hands off to MainActivity and records whether this is the first run,
 * and the start URL is chosen from intent extras or data. A screen with empty preferences restarts
 * the splash, while saved preferences refill the singleton. The toolbar flag removes the
 * navigation bar. Screens are built with Robolectric, and the started intents are read from their
 * shadows.
 */
package com.belvirio.swing_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.activity.message.MessageActivity;
import com.belvirio.swing_module.activity.splash.SplashActivity;
import com.belvirio.swing_module.system.resource.SwingSingleton;
import com.belvirio.swing_module.system.resource.SwingVariable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends SwingTestBase {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself after starting the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensMainActivityWithBarAndHomeUrl() {
        // With the preferences cleared, the launch counts as a first run.
        prefs().edit().clear().commit();
        Intent next = launch();
        assertTrue(SwingSingleton.isFirstRun);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Only server_url is restored, so app_url is missing and the home page is expected to fall
        // back to the R.string.app_url resource.
        prefs().edit().putString("server_url", server.url()).commit();
        MainActivity main = startMain(next);
        assertEquals(app.getString(R.string.app_url), webView(main).getUrl());
        assertEquals("Home", ((Button) main.findViewById(R.id.navi_webview_home)).getText().toString());

        // A second launch, with preferences now present, is no longer a first run.
        launch();
        assertFalse(SwingSingleton.isFirstRun);
    }

    @Test
    public void startUrlComesFromExtrasOrHttpData() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("url", url("/a"));
        // The "url" extra is loaded as the start page.
        assertEquals(url("/a"), webView(startMain(intent)).getUrl());
        intent = new Intent(app, MainActivity.class).putExtra("link_url", url("/b"))
                .setData(android.net.Uri.parse(url("/c")));
        // The link_url extra takes precedence over the intent's data URL.
        assertEquals(url("/b"), webView(startMain(intent)).getUrl());
        String other = "http://a.test/";
        intent = new Intent(app, MainActivity.class).putExtra("url", other).putExtra("link_url", other).setData(android.net.Uri.parse(other));
        // URLs whose host is not the app site's are all ignored, and the screen loads app_url
        // instead.
        assertEquals(url("/app"), webView(startMain(intent)).getUrl());
    }

    @Test
    public void emptyPrefsRestartTheSplashAndPrefsRebuildTheSingleton() {
        prefs().edit().clear().commit();
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries CLEAR_TOP, so screens above the splash are closed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        prefs().edit().putString("server_url", server.url()).putString("app_url", "http://x/app")
                .putString("user_id", "kim").putString("user_db_id", "7").commit();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Emptying the singleton acts like a new process that has only the preferences.
        clearSingleton();
        screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // With full preferences, the screen does not restart the splash.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(server.url(), SwingSingleton.getInstance().getWebServerUrl());
        assertEquals("kim", SwingSingleton.getInstance().getUserInfoModel().getUserId());
        assertEquals("7", SwingSingleton.getInstance().getUserInfoModel().getUserDbId());
        assertEquals("http://x/app", SwingSingleton.getInstance().getAppData().getUrl());
    }

    @Test
    public void withoutToolbarTheScreenHasNoBar() {
        SwingVariable.IS_TOOLBAR = false;
        MainActivity main = startMain();
        assertNull(main.findViewById(R.id.navi_layout));
        assertNotNull(main.findViewById(R.id.main_notification_layout));
        // Without the bar the notification layout is still there, and the home page is unchanged.
        assertEquals(url("/app"), webView(main).getUrl());
    }
}
