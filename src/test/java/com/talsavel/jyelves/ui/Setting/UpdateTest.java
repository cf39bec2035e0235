package com.talsavel.jyelves.ui.Setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.TestDevice;
import com.talsavel.jyelves.widget.UpdateAutoDia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/** Runs against the update server stand-in in stubs/, started on the port of the update_server setting. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = "the new version".getBytes();
    private File config;
    private Process server;
    private Act_Setting setting;

    @Before
    public void setUp() throws Exception {
        TestDevice.forgetFileProviderPaths();
        File dir = Files.createTempDirectory("update").toFile();
        Files.write(new File(dir, "new.apk").toPath(), apk);
        config = new File(dir, "update.properties");
        setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (server != null) server.destroyForcibly().waitFor();
    }

    private void serve(int versionCode, int state) throws Exception {
        Files.write(config.toPath(), ("versionCode=" + versionCode + "\nstate=" + state
                + "\ntitle=Version 2\nmessage=Faster|Smaller\napk=new.apk\n").getBytes());
        if (server != null) return;
        int port = Uri.parse(app.getString(R.string.update_server)).getPort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/update-server/UpdateServer.java", String.valueOf(port), config.getPath()).inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("update server did not start");
    }

    private Dialog checkForDialog() throws Exception {
        setting.findViewById(R.id.rl_upgrage).performClick();
        assertTrue(TestDevice.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateAutoDia));
        return ShadowDialog.getLatestDialog();
    }

    private boolean checkToasts(String text) throws Exception {
        setting.findViewById(R.id.rl_upgrage).performClick();
        return TestDevice.waitUntil(() -> ShadowToast.showedToast(text));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void olderVersionIsOfferedTheUpdateAndNewestIsTold() throws Exception {
        serve(2, 1);
        Dialog dialog = checkForDialog();
        assertEquals("Version 2", text(dialog, R.id.tv_title));
        assertEquals("Faster\nSmaller", text(dialog, R.id.tv_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!dialog.isShowing());

        serve(1, 1);
        assertTrue(checkToasts("It's the latest version"));
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndDownloadsToTheInstaller() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serve(2, 5);
        Dialog dialog = checkForDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals("downloading", text(dialog, R.id.btn_download));
        assertTrue(ShadowToast.showedToast("start download..."));
        Intent installer = TestDevice.waitForStarted(app, Intent.ACTION_VIEW);
        assertNotNull(installer);
        File downloaded = new File(app.getExternalFilesDir(null), "download/" + installer.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertEquals(app.getString(R.string.update), text(dialog, R.id.btn_download));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void serverDownFailsTheCheck() throws Exception {
        assertTrue(checkToasts("Update check failed"));
    }
}
