/*
 * Follows the privacy link from About into AgentWebActivity and checks the page. The header starts
 * with the privacy policy title, and the web view loads privacy_url. A title reported by the page
 * replaces the header text. The back button goes back through web history while there is an
 * earlier entry, and finishes the activity once there is none.
 */
package com.talsavel.jyelves.ui.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.ui.About.Act_About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AgentWebTest {

    @Test
    public void pageShowsTitlesLoadsUrlAndWalksBackBeforeClosing() {
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getString(R.string.privacy_url);
        Robolectric.buildActivity(Act_About.class).setup().get().findViewById(R.id.rl_privacy).performClick();
        // The click only queues the intent, so it is read back and handed to buildActivity with
        // its extras intact.
        Intent intent = shadowOf(app).getNextStartedActivity();
        AgentWebActivity page = Robolectric.buildActivity(AgentWebActivity.class, intent).setup().get();
        TextView header = page.findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.privacy_policy), header.getText().toString());

        ViewGroup container = page.findViewById(R.id.container);
        // The WebView is the first child of the container's second child, so this depends on the
        // layout's nesting.
        WebView web = (WebView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // Calling the chrome client directly acts as the page reporting its title.
        shadow.getWebChromeClient().onReceivedTitle(web, "Page A");
        assertEquals("Page A", header.getText().toString());

        // Two history entries: the first back press goes back one entry, and the second has
        // nothing earlier left, so it finishes.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory("https://example.com/b");
        page.findViewById(R.id.iv_back).performClick();
        assertFalse(page.isFinishing());
        // Exactly one goBack shows the first press went back in history rather than closing the
        // page.
        assertEquals(1, shadow.getGoBackInvocations());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }
}
