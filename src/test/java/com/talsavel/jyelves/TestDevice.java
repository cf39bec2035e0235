package com.talsavel.jyelves;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device's part in the tests: installed apps, free storage, and waiting for the app's worker
 * threads to reach the main thread.
 */
public class TestDevice {

    public static void install(Application app, String packageName, String label) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        File apk = File.createTempFile(packageName, ".apk");
        Files.write(apk.toPath(), new byte[1 << 20]);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.firstInstallTime = 1_600_000_000_000L;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * FileProvider caches each authority's folders for the JVM, and every Robolectric test has
     * folders of its own: a test that installs a file starts with an empty cache.
     */
    public static void forgetFileProviderPaths() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A long press on the icon, a move that puts its middle on the target's middle, and a release. */
    public static void drag(View icon, View onto) {
        int x = 10 + (onto.getLeft() + onto.getRight() - icon.getLeft() - icon.getRight()) / 2;
        int y = 10 + (onto.getTop() + onto.getBottom() - icon.getTop() - icon.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void freeStorage(long bytes) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, (int) (bytes / 4096));
    }

    /** Runs the main looper until the app starts an activity with this action; null after 10 s. */
    public static Intent waitForStarted(Application app, String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper while the app's worker threads finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
