package com.talsavel.jyelves.ui.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ToggleButton;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.TestDevice;
import com.talsavel.jyelves.db.UserSpUtils;
import com.talsavel.jyelves.ui.About.Act_About;
import com.talsavel.jyelves.ui.Home.AgentWebActivity;
import com.talsavel.jyelves.ui.others.ContractMeActivity;
import com.talsavel.jyelves.util.NotifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void touch(ToggleButton toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    @Test
    public void togglesAreSavedAndShownAgain() {
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        touch(setting.findViewById(R.id.set_changename));
        assertTrue(UserSpUtils.isChangeName(app));

        Act_Setting again = Robolectric.buildActivity(Act_Setting.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.set_changename)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.set_protect)).isChecked());
        touch(again.findViewById(R.id.set_changename));
        assertFalse(UserSpUtils.getUserInfo(app).isChangeName);
    }

    @Test
    public void protectShowsCloneCountUntilTurnedOff() throws Exception {
        TestDevice.install(app, "com.huihu.multplugin01", "Line");
        TestDevice.install(app, "com.huihu.multplugin02", "Work chat");
        TestDevice.install(app, "com.example.notes", "Notes");
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        touch(setting.findViewById(R.id.set_protect));
        Notification shown = shadowOf(manager).getNotification(NotifyManager.NORMAL_NOTIFY_ID);
        assertEquals("2 clone apps are protected", shadowOf(shown).getContentText().toString());
        assertTrue(UserSpUtils.getUserInfo(app).isProtect);

        touch(setting.findViewById(R.id.set_protect));
        assertNull(shadowOf(manager).getNotification(NotifyManager.NORMAL_NOTIFY_ID));
        assertFalse(UserSpUtils.getUserInfo(app).isProtect);
    }

    @Test
    public void aboutOpensPrivacyPage() {
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        setting.findViewById(R.id.rl_aboutus).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_About.class.getName(), about.getComponent().getClassName());

        Act_About page = Robolectric.buildActivity(Act_About.class, about).setup().get();
        page.findViewById(R.id.rl_privacy).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(AgentWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(R.string.privacy_policy, web.getIntExtra("titleRedId", 0));
        assertEquals(app.getString(R.string.privacy_url), web.getStringExtra("h5Url"));
        page.findViewById(R.id.title_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void contactSendsMailToTheAddress() {
        ContractMeActivity contact = Robolectric.buildActivity(ContractMeActivity.class).setup().get();
        contact.findViewById(R.id.btn_send_mail).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + app.getString(R.string.contact_email)), mail.getData());
    }
}
