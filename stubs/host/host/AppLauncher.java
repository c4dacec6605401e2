/*
 * The host's part of the start command (Robolectric is the app's host here; not a test): starts
 * the manifest's launcher activity, follows the activity it opens, lets the main looper settle,
 * prints the screen it reached and saves a PNG of it. -Dlaunch.mode picks another form of the app
 * (crosswalk, webview-only, no-toolbar); -Dlaunch.png names the picture (target/screen.png).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvirio.swing_module.R;
import com.belvirio.swing_module.activity.main.MainActivity;
import com.belvirio.swing_module.activity.splash.SplashActivity;
import com.belvirio.swing_module.system.resource.SwingVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xwalk.core.XWalkView;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String mode = System.getProperty("launch.mode", "");
        SwingVariable.IS_CKWEBVIEW = mode.equals("crosswalk");
        SwingVariable.IS_WEBVIEW_ONLY = mode.equals("webview-only");
        SwingVariable.IS_TOOLBAR = !mode.equals("no-toolbar");
        if (SwingVariable.IS_WEBVIEW_ONLY) {
            SwingVariable.WEBVIEW_LOAD_SRC = RuntimeEnvironment.getApplication().getString(R.string.app_url);
        }

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        System.out.println("screen:  " + screen.getClass().getName());
        View content = screen.findViewById(android.R.id.content);
        if (screen instanceof MainActivity) {
            System.out.println("web view: " + ((MainActivity) screen).getMainWebViewControl().getMainWebView().getUrl());
        } else if (((ViewGroup) content).getChildAt(0) instanceof XWalkView) {
            System.out.println("crosswalk view: " + ((XWalkView) ((ViewGroup) content).getChildAt(0)).getUrl());
        }
        printButtons(content);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:  " + shadowOf(dialog).getMessage());
        }

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("launch.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("button:  " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
