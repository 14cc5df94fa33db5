/*
 * Resolves the launcher activity from the package manager, runs TestSupport.bindService before the
 * activity is built, then drives it through setup and drains the main looper. The decor view tree,
 * and a showing dialog if any, are walked for visible text, and the decor is drawn into a bitmap
 * of its laid-out size.
 */
package app.pridevex.vpncore.netguard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): launches the manifest's launcher activity as Android would, lets it reach its
 * resumed state, prints the visible texts of the screen and saves a screenshot to target/screenshot.png.
 * Not part of the test suite (its name matches none of surefire's test patterns); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, which fails on the next line.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        TestSupport.bindService();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Runs tasks posted during onCreate and onResume so their results are in the views before
        // printing.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        System.out.println("== " + launcher.getName() + " resumed: " + activity.getWindow().getDecorView().isShown());
        View root = activity.getWindow().getDecorView();
        printTexts(root, "");
        // Only the most recent dialog is checked; one that was dismissed is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top:");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
        // createBitmap throws for a zero width or height, so this relies on the decor having been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // isShown also checks the ancestors, so one hidden view hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent, so the output is a flat list in tree order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
