/*
 * Exercises cloning from Home. setUp clears FileProvider's cached paths, registers 1 GiB of free
 * storage and starts Act_Home. Each test then sends the first home app through CloneMessageManager
 * or drags its icon onto the centre. Depending on permissions, the installed package, storage,
 * network, a recorded order and the rename setting, the app shows an error dialog, waits for
 * payment, asks for a name, or makes an APK and starts the installer. madeClone finds the made
 * file from the installer's content URI and parses it, so tests can check its package and label.
 */
package com.talsavel.jyelves.ui.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.talsavel.jyelves.R;
import com.talsavel.jyelves.TestDevice;
import com.talsavel.jyelves.abs.CloneMessageManager;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.bean.UserModel;
import com.talsavel.jyelves.biz.MultOpenManager;
import com.talsavel.jyelves.db.OrderDataDbHelper;
import com.talsavel.jyelves.db.UserSpUtils;
import com.talsavel.jyelves.util.PayHelper;
import com.talsavel.jyelves.widget.MultiProgressPoup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloneTest {

    /**
     * The package installed to stand as the official app that the first home entry clones.
     */
    private static final String LINE = "jp.naver.line.android";
    private Application app;
    private Act_Home home;

    @Before
    public void setUp() throws Exception {
        // Must run before any file is shared, because the cache lives for the JVM while each test
        // gets new folders.
        TestDevice.forgetFileProviderPaths();
        app = RuntimeEnvironment.getApplication();
        // 1L << 30 bytes, 1 GiB, is registered as free; the storage check later drops this to 1L
        // << 20.
        TestDevice.freeStorage(1L << 30);
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    private void grant() {
        // Grants every permission in HomeModel.permissions at once, so the permission dialog does
        // not appear.
        shadowOf(app).grantPermissions(HomeModel.permissions);
    }

    /** The billing service's part: the SKU details it would return, then a completed purchase. */
    @SuppressWarnings("unchecked")
    private void billingSellsSku() throws Exception {
        // The field is private, so it is made accessible and its list filled in place; the JSON
        // carries the productId, type and price that SkuDetails parses.
        Field field = Act_Home.class.getDeclaredField("mSkuDetails");
        field.setAccessible(true);
        ((List<SkuDetails>) field.get(home)).add(new SkuDetails(
                "{\"productId\":\"" + Act_Home.SKU_ID + "\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
    }

    private PackageInfo madeClone(Intent installer) {
        assertNotNull(installer);
        // The installer intent must carry the APK MIME type and a content URI rather than a file
        // path.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        File file = new File(MultOpenManager.getCloneDir(app), installer.getData().getLastPathSegment());
        // getPackageArchiveInfo gives null for a file that is not a parsable APK, which the next
        // assert catches.
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        assertNotNull(info);
        return info;
    }

    private static String label(PackageInfo info, Context context) {
        // Trimmed so comparisons do not depend on whitespace around the stored label.
        return info.applicationInfo.loadLabel(context.getPackageManager()).toString().trim();
    }

    @Test
    public void dragLineMakesItsCloneAfterPayment() throws Exception {
        grant();
        TestDevice.install(app, LINE, "LINE");
        billingSellsSku();

        // A drop on the centre starts the purchase, and getPurchase(true) then reports it
        // complete.
        TestDevice.drag(home.findViewById(R.id.img_drag_line), home.findViewById(R.id.img_drag_center));
        PayHelper.getInstance().getPurchase(true);
        // The finished purchase leaves an unfinished order for this package, holding the SKU id,
        // until making ends.
        assertEquals(Act_Home.SKU_ID, new OrderDataDbHelper(app).getUnCompleteOrder(LINE));
        assertTrue(MultiProgressPoup.isPoupShowing());

        PackageInfo clone = madeClone(TestDevice.waitForStarted(app, Intent.ACTION_VIEW));
        assertEquals("com.huihu.multplugin01", clone.packageName);
        // The label comes from the home entry's name, "Line", not from the installed label "LINE".
        assertEquals("Line", label(clone, app));
        assertFalse(MultiProgressPoup.isPoupShowing());
    }

    private AppBean line() {
        // The first home app; the error texts below name it Line.
        return HomeModel.getHomeApps().get(0);
    }

    private String errorShown() {
        // Dialogs are shown from posted work, so the looper is flushed before reading the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.pay_prompt_tv)).getText().toString();
    }

    @Test
    public void environmentChecksEachShowTheirMessage() throws Exception {
        grant();
        CloneMessageManager.getInstace().sendNotifyMessage(line());
        assertEquals("Please install the \nofficial Line First！", errorShown());

        TestDevice.install(app, LINE, "LINE");
        TestDevice.freeStorage(1L << 20);
        CloneMessageManager.getInstace().sendNotifyMessage(line());
        assertEquals("Mobile phone memory, \nplease clean up the cell phone memory!", errorShown());

        // A null active network makes the device report no connection.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CloneMessageManager.getInstace().sendNotifyMessage(line());
        assertEquals("Please check your \nnetwork...", errorShown());
    }

    @Test
    public void unpaidMakesNothingAndARecordedOrderGoesStraightToMaking() throws Exception {
        grant();
        TestDevice.install(app, LINE, "LINE");
        CloneMessageManager.getInstace().sendNotifyMessage(line());
        TestDevice.settle();
        assertFalse(MultiProgressPoup.isPoupShowing());
        // With no order, nothing is made: list() returns null because the clone folder was never
        // created.
        assertNull(MultOpenManager.getCloneDir(app).list());

        // A recorded order skips payment, so this send goes straight to making.
        OrderDataDbHelper.addUnCompleteOrder(app, "order-1", LINE);
        CloneMessageManager.getInstace().sendNotifyMessage(line());
        assertEquals("com.huihu.multplugin01", madeClone(TestDevice.waitForStarted(app, Intent.ACTION_VIEW)).packageName);
    }

    @Test
    public void renameUsesTypedNameOrAppNameAndCancelMakesNothing() throws Exception {
        grant();
        TestDevice.install(app, LINE, "LINE");
        OrderDataDbHelper.addUnCompleteOrder(app, "order-1", LINE);
        UserModel settings = new UserModel();
        // Turning on the rename setting makes each send show a name prompt before making.
        settings.isChangeName = true;
        UserSpUtils.saveUserSettings(app, settings);

        CloneMessageManager.getInstace().sendNotifyMessage(line());
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.content_ed)).setText("Café Дом");
        prompt.findViewById(R.id.right_rl).performClick();
        PackageInfo named = madeClone(TestDevice.waitForStarted(app, Intent.ACTION_VIEW));
        assertEquals("Café Дом", label(named, app));

        CloneMessageManager.getInstace().sendNotifyMessage(line());
        // Confirming with the field left empty falls back to the app name. This second clone gets
        // the next package suffix, ...02.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_rl).performClick();
        PackageInfo unnamed = madeClone(TestDevice.waitForStarted(app, Intent.ACTION_VIEW));
        assertEquals("com.huihu.multplugin02", unnamed.packageName);
        assertEquals("Line", label(unnamed, app));

        CloneMessageManager.getInstace().sendNotifyMessage(line());
        // The left button cancels the prompt, so the folder still holds only the two files made
        // earlier.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_rl).performClick();
        TestDevice.settle();
        assertFalse(MultiProgressPoup.isPoupShowing());
        assertEquals(2, MultOpenManager.getCloneDir(app).list().length);
    }

    @Test
    public void failedMakingShowsTheReasonAndHidesProgress() throws Exception {
        grant();
        TestDevice.install(app, LINE, "LINE");
        OrderDataDbHelper.addUnCompleteOrder(app, "order-1", LINE);
        File dir = MultOpenManager.getCloneDir(app);
        // A plain file is created at the clone folder's own path, so making fails when it needs
        // that folder.
        assertTrue(dir.getParentFile().mkdirs() || dir.getParentFile().isDirectory());
        assertTrue(dir.createNewFile());

        CloneMessageManager.getInstace().sendNotifyMessage(line());
        TestDevice.settle();
        assertTrue(errorShown().startsWith("Clone failed"));
        assertFalse(MultiProgressPoup.isPoupShowing());
    }

    @Test
    public void backDuringMakingStopsItAndLeavesNoFile() throws Exception {
        grant();
        TestDevice.install(app, LINE, "LINE");
        OrderDataDbHelper.addUnCompleteOrder(app, "order-1", LINE);

        CloneMessageManager.getInstace().sendNotifyMessage(line());
        assertTrue(MultiProgressPoup.isPoupShowing());
        // Back while the progress popup shows must stop the making, close the popup and keep Home
        // open.
        home.onBackPressed();
        assertFalse(MultiProgressPoup.isPoupShowing());
        TestDevice.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // list() returns an empty array, not null: the folder exists but the partly made file is
        // gone.
        assertEquals(0, MultOpenManager.getCloneDir(app).list().length);
        assertFalse(home.isFinishing());
    }
}
