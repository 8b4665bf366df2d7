/*
 * Checks through Robolectric what tapping the launcher icon of ir.gg10.app opens: the site as a
 * Trusted Web Activity when Chrome is installed and accepts a session, a plain Custom Tab in the
 * other cases, or a toast with no browser. Each test installs browsers with StandInPhone.install,
 * taps with StandInPhone.tap, then reads the next started intent from the application shadow.
 * Browsers installed within one test add up, so the order of steps matters.
 */
package ir.gg10.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.TrustedWebUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SITE = "https://app.webshell.example/";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh tap must finish the launcher and start SITE with a session extra but without the
     * Trusted Web Activity flag, which is a Custom Tab tied to a connection.
     */
    private void assertCustomTabOfSite() {
        assertTrue(StandInPhone.tap().get().isFinishing());
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(SITE, tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertFalse(tab.hasExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY));
    }

    @Test
    public void opensTheSiteAsTrustedWebActivity() throws Exception {
        // Brave is installed as well, so the package check below shows that Chrome is picked when
        // both are present.
        StandInPhone.install("com.brave.browser");
        StandInPhone.install("com.android.chrome");
        assertTrue(StandInPhone.tap().get().isFinishing());
        Intent twa = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twa.getAction());
        assertEquals(SITE, twa.getDataString());
        assertEquals("com.android.chrome", twa.getPackage());
        assertTrue(twa.getBooleanExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false));
        // The default of 0 is not the expected color, so an absent toolbar-color extra fails here.
        assertEquals(0xFF131313, twa.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        // The manifest is checked too: the launch entry must be MainActivity, and the
        // asset_statements meta-data must name a string resource whose JSON lists the site without
        // its trailing slash.
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage("ir.gg10.app").getComponent().getClassName());
        int statements = app.getPackageManager().getApplicationInfo("ir.gg10.app",
                PackageManager.GET_META_DATA).metaData.getInt("asset_statements");
        assertTrue(app.getString(statements).contains("\"site\": \"https://app.webshell.example\""));
    }

    @Test
    public void fallsBackAndFinishes() {
        // With no browser installed nothing starts, yet the launcher still finishes after showing
        // this toast.
        assertTrue(StandInPhone.tap().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("مرورگری برای باز کردن اپ پیدا نشد", ShadowToast.getTextOfLatestToast());

        // An unknown browser package still gets a Custom Tab.
        StandInPhone.install("org.example.other");
        assertCustomTabOfSite();

        // Chrome now refuses new sessions, so the launch falls back to a Custom Tab instead of a
        // Trusted Web Activity.
        StandInPhone.install("com.android.chrome").acceptsSession = false;
        assertCustomTabOfSite();

        // Binding for the Custom Tabs action now fails for every package, and the launch must
        // still end in a Custom Tab.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        assertCustomTabOfSite();
    }

    @Test
    public void releasesTheBrowserOnDestroy() {
        StandInPhone.install("com.android.chrome");
        StandInPhone.tap().destroy();
        // Destroying the launcher must unbind the one connection it opened and leave none bound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
