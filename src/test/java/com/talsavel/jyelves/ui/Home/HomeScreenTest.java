/*
 * Checks Home as a launcher starts it. launch() builds Act_Home from the package's launch intent
 * and flushes the looper. nextStarted takes the next intent queued on the application. The tests
 * cover the startup state and the three navigation buttons, the first-run guide, the centre tip
 * dialog, and the talk icon, which opens a store page only when some activity can handle it.
 */
package com.talsavel.jyelves.ui.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.ui.AppList.Act_Applist;
import com.talsavel.jyelves.ui.MyApplication;
import com.talsavel.jyelves.ui.Setting.Act_Setting;
import com.talsavel.jyelves.ui.others.ContractMeActivity;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Activity launch() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so Home receives the same
        // intent a launcher would send.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(Act_Home.class, intent).setup().get();
        // Runs work posted during startup, such as adding the guide overlay.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Intent nextStarted(Activity activity) {
        // Each call removes one intent from the queue, so calls must follow the clicks in order.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appStartsOnHomeWithItsButtons() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // appOpenManager is expected to be set while the Application is created, before any
        // activity exists.
        assertNotNull(app.appOpenManager);
        Activity home = launch();
        // The launch intent must name Act_Home, so the app really starts on this screen.
        assertEquals(Act_Home.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertNotNull(home.findViewById(R.id.drag_layout));
        assertTrue(UMConfigure.getInitStatus());

        home.findViewById(R.id.btn_more_apps).performClick();
        assertEquals(Act_Applist.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(Act_Setting.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.tv_contractme).performClick();
        assertEquals(ContractMeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void guideShowsOnFirstStartOnlyAndTapsThroughFourImages() {
        Activity home = launch();
        FrameLayout content = home.findViewById(android.R.id.content);
        // On first start the content frame holds the layout plus a guide overlay at index 1.
        assertEquals(2, content.getChildCount());
        ImageView guide = (ImageView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        int[] images = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};
        // Each tap moves on to the next image; after the fourth tap the overlay is removed,
        // leaving one child.
        for (int image : images) {
            assertEquals(image, shadowOf(guide.getDrawable()).getCreatedFromResId());
            guide.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, content.getChildCount());

        // A second launch shows no guide, so the first-run flag outlasts the first activity.
        FrameLayout second = launch().findViewById(android.R.id.content);
        assertEquals(1, second.getChildCount());
    }

    @Test
    public void centreTapShowsTipUntilGotIt() {
        Activity home = launch();
        home.findViewById(R.id.img_drag_center).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The tip dialog reuses the pay prompt layout, with center_tv as its text and a single
        // button.
        assertEquals(home.getString(R.string.center_tv), ((TextView) dialog.findViewById(R.id.pay_prompt_tv)).getText().toString());
        assertEquals("Got it", ((TextView) dialog.findViewById(R.id.bottom_tv)).getText().toString());
        dialog.findViewById(R.id.bottom_rl).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void talkIconOpensStorePageOrTellsToInstallAStore() {
        Activity home = launch();
        home.findViewById(R.id.img_drag_talk).performClick();
        // With no activity able to handle the view intent, nothing is started and the
        // notify_install toast shows.
        assertNull(nextStarted(home));
        assertEquals(home.getString(R.string.notify_install), ShadowToast.getTextOfLatestToast());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // Registers an activity with a VIEW/DEFAULT/https filter so the store intent resolves on
        // the second tap.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(store, filter);
        home.findViewById(R.id.img_drag_talk).performClick();
        Intent started = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the details?id= part is checked, not the full store address.
        assertTrue(started.getDataString().contains("details?id="));
    }
}
