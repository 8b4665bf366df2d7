// Stand-in phone: Robolectric as Android, with a stand-in browser installed under each package
// named in -Dbrowsers (default com.android.chrome, empty for none). It taps the launcher icon and
// prints what opened, or the toast, and whether the launcher finished.
package ir.gg10.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.TrustedWebUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StandInPhone {

    static StandInBrowser install(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName view = new ComponentName(pkg, pkg + ".View");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        pm.addActivityIfNotPresent(view);
        pm.addIntentFilterForActivity(view, https);
        ComponentName tabs = new ComponentName(pkg, pkg + ".Tabs");
        Intent bind = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter(bind.getAction()));
        StandInBrowser browser = new StandInBrowser();
        // Binding with this package returns the in-process browser object's binder, whereas on a
        // device the browser's service runs in its own app.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind.setPackage(pkg), tabs, browser.onBind(null));
        return browser;
    }

    static ActivityController<MainActivity> tap() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        Intent icon = app.getPackageManager().getLaunchIntentForPackage("ir.gg10.app");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, icon).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher.pause().resume();
    }

    @Test
    public void run() {
        for (String pkg : System.getProperty("browsers", "com.android.chrome").split(",")) {
            if (!pkg.isEmpty()) install(pkg);
        }
        ActivityController<MainActivity> launcher = tap();
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println("opened " + opened.getData() + " in "
                    + opened.resolveActivity(app.getPackageManager()).getPackageName()
                    + ", as a Trusted Web Activity: "
                    + opened.hasExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY));
        }
        System.out.println("launcher finished: " + launcher.get().isFinishing());
    }
}
