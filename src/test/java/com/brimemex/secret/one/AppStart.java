/*
 * Resolves the activity the package declares for MAIN/LAUNCHER, runs it and its queued main-thread
 * work, then reports the first screen: its class, whether it is finishing, any activity it
 * started, and the text of each showing dialog. The decor view and each showing dialog are drawn
 * into one bitmap, dialogs centred over the screen, and saved as a PNG.
 */
package com.brimemex.secret.one;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android would, with Robolectric as its host: the launcher intent goes to the
 * package's MAIN/LAUNCHER activity. Prints what the screen shows and writes it to
 * target/screen.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class AppStart {

    /**
     * Native graphics mode on the class makes these draw calls produce real pixels, and the
     * qualifiers give an 800×450 dp landscape screen.
     */
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Takes the launcher activity from the manifest instead of naming it, so it follows
        // whatever the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launched =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launched, launcher).setup().get();
        // Runs work the activity posted during setup, such as showing dialogs, before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        // peek leaves the intent queued, unlike getNextStartedActivity.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("   started: " + next.getComponent().getShortClassName());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out pixel size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Dialogs live in their own windows, outside the decor view, so each showing one is
        // printed and drawn separately.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            System.out.println("== Window: " + dialog.getClass().getSimpleName());
            View window = dialog.getWindow().getDecorView();
            print(window);
            canvas.save();
            // Centres the dialog: for an 800-pixel-wide bitmap and a 600-pixel dialog the shift is
            // (800 − 600) / 2 = 100.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // Relative to the working directory; the target folder must already exist or the stream
        // cannot be opened.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                // Button extends TextView, so buttons are caught here and set apart by brackets.
                System.out.println(view instanceof Button ? "   [" + text + "]" : "   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
