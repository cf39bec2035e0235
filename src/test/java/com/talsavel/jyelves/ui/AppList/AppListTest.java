/*
 * Checks the app list end to end. Three packages are installed, but only one has an unfinished
 * order, and the list is expected to show just that one with its name and size. Tapping its clone
 * button must close the list. The Act_Home built earlier then carries the work through to an
 * installer intent, whose file is parsed back to check the clone's package name and label.
 */
package com.talsavel.jyelves.ui.AppList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.TestDevice;
import com.talsavel.jyelves.biz.MultOpenManager;
import com.talsavel.jyelves.db.OrderDataDbHelper;
import com.talsavel.jyelves.ui.Home.Act_Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Test
    public void cloneOnARowClosesTheListAndHomeMakesThatApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestDevice.freeStorage(1L << 30);
        TestDevice.install(app, "com.example.notes", "Notes");
        TestDevice.install(app, "com.example.bankapp", "My Bank");
        TestDevice.install(app, "com.example.game2", "Game");
        // Only this package gets an order, so one row is expected out of three installed packages.
        OrderDataDbHelper.addUnCompleteOrder(app, "order-1", "com.example.notes");
        // Home is started first. Per the test's name, Home makes the clone after the list closes.
        Robolectric.buildActivity(Act_Home.class).setup();

        Act_Applist list = Robolectric.buildActivity(Act_Applist.class).setup().get();
        // Lets the list's worker threads finish loading before rows are read.
        TestDevice.settle();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 470);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Notes", ((TextView) rows.getChildAt(0).findViewById(R.id.item_app_name)).getText().toString());
        // TestDevice.install writes a 1 << 20 byte APK, which the row shows as "1.0M".
        assertEquals("1.0M", ((TextView) rows.getChildAt(0).findViewById(R.id.item_app_size)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.item_clone).performClick();
        assertTrue(list.isFinishing());
        // Drains the started intents until one has ACTION_VIEW, for up to about 10 s.
        Intent installer = TestDevice.waitForStarted(app, Intent.ACTION_VIEW);
        assertNotNull(installer);
        // The last segment of the content URI is the file name inside the clone folder.
        File file = new File(MultOpenManager.getCloneDir(app), installer.getData().getLastPathSegment());
        PackageInfo clone = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        assertEquals("com.huihu.multplugin01", clone.packageName);
        assertEquals("Notes", clone.applicationInfo.loadLabel(app.getPackageManager()).toString().trim());
    }
}
