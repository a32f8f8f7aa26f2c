import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import static org.robolectric.Shadows.shadowOf;

import com.midanex.AppTestBase;
import com.midanex.activity.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Android's part around the app, under Robolectric. The user grants the permissions,
 * the launcher activity of the manifest goes through create, start and resume with the portal
 * setting pointed at the portal stand-in on 127.0.0.1; the URL the WebView loads and any dialog
 * are printed, and the screen is saved as target/start-screen.png.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        grantPermissions();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest, so the run follows whichever activity it names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, which gives the decor view the size used for the picture.
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
        System.out.println("Portal stand-in: " + portal.url());
        System.out.println("WebView loads: " + shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());

        // A dialog is required: the drawing below uses it even when it is not an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog)
            System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());

        View screen = activity.getWindow().getDecorView();
        // A zero-sized decor view would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        View dialogView = dialog.getWindow().getDecorView();
        // The dialog has its own window, outside the decor view, so it is drawn centred over the
        // screen.
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        // The target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/start-screen.png");
    }
}
