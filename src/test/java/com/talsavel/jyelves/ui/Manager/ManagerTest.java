/*
 * Checks the clone manager opened from Settings. makeCloneFile runs MultOpenManager directly and
 * waits for onSuccess, which leaves an APK in the clone folder. Installing a package with a
 * clone's name and a launcher activity gives an installed clone. The list is expected to show both
 * kinds of row: a file row whose buttons install and delete, and an installed row whose buttons
 * open and uninstall. The second test starts empty and checks that package broadcasts bring a
 * clone in and swap the empty view for the list.
 */
package com.talsavel.jyelves.ui.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.TestDevice;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.biz.MultOpenManager;
import com.talsavel.jyelves.ui.Setting.Act_Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * Differs from the ...01 name carried by the file made in makeCloneFile, so the two rows stay
     * distinct.
     */
    private static final String INSTALLED_CLONE = "com.huihu.multplugin02";
    private Application app;
    private Activity setting;

    @Before
    public void setUp() throws Exception {
        // Cleared for the same reason as in CloneTest: the cache lasts for the JVM while each test
        // gets new folders.
        TestDevice.forgetFileProviderPaths();
        app = RuntimeEnvironment.getApplication();
        setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
    }

    private Act_Manager openFromSettings() throws Exception {
        setting.findViewById(R.id.rl_manager).performClick();
        // The click only queues the intent, so the manager is built from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_Manager.class.getName(), intent.getComponent().getClassName());
        Act_Manager manager = Robolectric.buildActivity(Act_Manager.class, intent).setup().get();
        // Lets the background scan fill the list before rows are read.
        TestDevice.settle();
        return manager;
    }

    private static View row(Act_Manager manager, String name) {
        RecyclerView rows = manager.findViewById(R.id.rcyclerview);
        rows.measure(0, 0);
        // Only rows laid out in this 320 by 470 area become children. A name not among them ends
        // in the AssertionError below.
        rows.layout(0, 0, 320, 470);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.manage_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void makeCloneFile() throws Exception {
        AppBean line = new AppBean();
        line.packageName = "jp.naver.line.android";
        line.appName = "Line";
        // A one-element array lets the anonymous listener hand back the path, because captured
        // locals must be effectively final.
        final String[] made = new String[1];
        new MultOpenManager(setting, line, new MultOpenManager.OnMakingListener() {
            public void onSuccess(String apkPath) {
                made[0] = apkPath;
            }

            public void onFail(String reason) {
            }

            public void onProgress(int progress) {
            }
        }).start();
        // onFail records nothing, so a failed making shows up as made[0] staying null.
        TestDevice.settle();
        assertNotNull(made[0]);
    }

    @Test
    public void listsCloneFileAndInstalledCloneWithTheirActions() throws Exception {
        makeCloneFile();
        TestDevice.install(app, INSTALLED_CLONE, "Work chat");
        ComponentName main = new ComponentName(INSTALLED_CLONE, INSTALLED_CLONE + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        Act_Manager manager = openFromSettings();
        View file = row(manager, "Line");
        // Only the prefix is checked, because the time shown is the file's own and not a fixed
        // value.
        assertTrue(text(file, R.id.manage_time).startsWith("Time:20"));
        file.findViewById(R.id.manage_ok).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Installing a file row opens the installer on that file, named after the clone package.
        assertEquals("com.huihu.multplugin01.apk", install.getData().getLastPathSegment());

        View installed = row(manager, "Work chat");
        assertEquals("Open", text(installed, R.id.manage_ok));
        installed.findViewById(R.id.manage_ok).performClick();
        // The Open button starts the launcher activity registered above for the installed clone.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        installed.findViewById(R.id.manage_no).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // Uninstall is a DELETE intent with a package: URI. The shadow does not act on it, so the
        // installed row remains.
        assertEquals(Uri.parse("package:" + INSTALLED_CLONE), uninstall.getData());

        assertEquals("Delete", text(file, R.id.manage_no));
        file.findViewById(R.id.manage_no).performClick();
        TestDevice.settle();
        // Deleting the file row removes the APK, leaving one row: the installed clone.
        assertFalse(new File(MultOpenManager.getCloneDir(app), "com.huihu.multplugin01.apk").exists());
        assertEquals(1, ((RecyclerView) manager.findViewById(R.id.rcyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void emptyViewUntilAPackageBroadcastFindsAClone() throws Exception {
        Act_Manager manager = openFromSettings();
        // With no clone file and no clone installed, the empty view shows and the list is gone.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rl_no_app).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.rcyclerview).getVisibility());

        TestDevice.install(app, INSTALLED_CLONE, "Work chat");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + INSTALLED_CLONE)));
        // Both ADDED and REPLACED are sent for one package; a single row afterwards shows the
        // repeat adds no duplicate.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + INSTALLED_CLONE)));
        TestDevice.settle();
        // Every dialog shown during the search must be closed once the scan ends.
        for (Dialog searching : ShadowDialog.getShownDialogs()) assertFalse(searching.isShowing());
        assertEquals(1, ((RecyclerView) manager.findViewById(R.id.rcyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rcyclerview).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.rl_no_app).getVisibility());

        manager.findViewById(R.id.title_back).performClick();
        assertTrue(manager.isFinishing());
        // Back finishes the manager with the slide-in-from-left enter animation.
        assertEquals(R.anim.slide_in_from_left, shadowOf(manager).getPendingTransitionEnterAnimationResourceId());
    }
}
