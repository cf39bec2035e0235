/*
 * Drags the first drag icon around Home while no permission is granted, and follows the permission
 * path through to the clone checks. A drop on another icon does nothing, and a drop on the centre
 * shows the permissions dialog. A repeat drop right after it is ignored. Once a second has passed
 * the dialog returns, and its positive button requests HomeModel.permissions with code 321. A
 * granted result shows a success toast and goes on to the install check.
 */
package com.talsavel.jyelves.ui.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Drags on Home compare times with UtilTool's last click, which stays for the JVM: one class. */
@RunWith(RobolectricTestRunner.class)
public class HomePermissionTest {

    @Test
    public void offCentreAndFastSecondDropsAreIgnoredAndPermissionsAreAskedThenCloningGoesOn() {
        Act_Home home = Robolectric.buildActivity(Act_Home.class).setup().get();
        View line = home.findViewById(R.id.img_drag_line), center = home.findViewById(R.id.img_drag_center);
        // Dropping on a different icon rather than the centre must not show any dialog.
        TestDevice.drag(line, home.findViewById(R.id.img_drag_whatsapp));
        assertNull(ShadowDialog.getLatestDialog());
        TestDevice.drag(line, center);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.permissions_not_available), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        // The same dialog is still the latest, so this quick second drop was ignored by the time
        // gate on the last click.
        TestDevice.drag(line, center);
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // Under Robolectric this moves the clock forward 1000 ms, enough for the next drop to
        // count.
        SystemClock.sleep(1000);
        TestDevice.drag(line, center);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Flushing the looper first lets the request posted by the button's click be recorded.
        assertEquals(321, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(List.of(HomeModel.permissions), List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        // Permissions are granted in the shadow as well as reported in the callback, so any later
        // check sees them too.
        shadowOf(home.getApplication()).grantPermissions(HomeModel.permissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(321, HomeModel.permissions, granted);
        assertEquals(home.getString(R.string.permission_success), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        // The package is not installed, so after the permissions are granted the flow stops at the
        // install check.
        assertEquals("Please install the \nofficial Line First！", ((TextView) error.findViewById(R.id.pay_prompt_tv)).getText().toString());
    }
}
