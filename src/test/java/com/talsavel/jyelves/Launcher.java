/*
 * Boots the app the way a launcher would and records what ends up on screen. start() resolves the
 * MAIN/LAUNCHER entry of the app's own package, builds and resumes that activity under
 * Robolectric, then flushes the main looper before reading anything. printTexts walks the decor
 * view tree depth-first. The same decor view is then drawn into an ARGB bitmap, so the printed
 * texts and the picture come from one state.
 */
package com.talsavel.jyelves;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the application from the manifest, then the MAIN/LAUNCHER
 * activity, resumed. Prints the texts on screen and saves target/screen.png. Not part of the
 * default test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so a launcher activity of another installed
        // package cannot be chosen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // If nothing matches, info is null and this line throws; asSubclass fails early if the
        // manifest entry is not an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs the lifecycle through resume, and passing the intent makes getIntent()
        // return the launch intent.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Runs work posted during startup so it is reflected in the output.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + cls.getName());
        printTexts(root);
        // Uses the laid-out size of the decor view; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target is missing,
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Returning here skips a hidden view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with empty text falls through to the content-description branch instead.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  image: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
