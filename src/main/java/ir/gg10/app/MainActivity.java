package ir.gg10.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MainActivity — launches the web app inside a Trusted Web Activity.
 *
 * Picks the first installed browser from a preferred list that offers a
 * Custom Tabs service and launches via TrustedWebActivityIntentBuilder.
 * If no such browser exists or the launch fails, falls back to a normal
 * Custom Tabs launch, then to a plain view intent.
 */
public class MainActivity extends Activity {

    private static final String START_URL = "https://app.webshell.example/";

    /** Preferred browsers, in order of preference. */
    private static final List<String> TWA_BROWSERS = Arrays.asList(
        "com.android.chrome",
        "com.chrome.beta",
        "com.chrome.dev",
        "com.chrome.canary",
        "com.microsoft.emmx",
        "com.brave.browser",
        "com.opera.browser",
        "com.sec.android.app.sbrowser",
        "com.vivaldi.browser",
        "com.kiwibrowser.browser"
    );

    private CustomTabsServiceConnection connection;
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String pkg = pickTwaBrowser();
        if (pkg == null) {
            fallback();
            return;
        }

        /*
         * Bind to the CustomTabs service, warm it up, then launch the TWA.
         */
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Guards against the service connecting more than once, so only one launch attempt
                // is made per activity instance.
                if (launched) return;
                launched = true;
                try {
                    client.warmup(0);
                    CustomTabsSession session = client.newSession(null);
                    // A null session means the browser refused it; a TWA cannot be built without
                    // one.
                    if (session == null) {
                        fallback();
                        return;
                    }

                    TrustedWebActivityIntentBuilder builder =
                            new TrustedWebActivityIntentBuilder(Uri.parse(START_URL))
                                    .setToolbarColor(0xFF131313)
                                    .setNavigationBarColor(0xFF131313);
                    Intent intent = builder.build(session).getIntent();
                    // Pins the intent to the browser the session was bound to, so another handler
                    // cannot receive the launch.
                    intent.setPackage(pkg);
                    startActivity(intent);
                } catch (Exception e) {
                    fallback();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        boolean bound = CustomTabsClient.bindCustomTabsService(this, pkg, connection);
        if (!bound) {
            // Cleared so onDestroy does not unbind a connection that was never bound.
            connection = null;
            fallback();
        }
    }

    /** Returns the first preferred browser that provides a Custom Tabs service. */
    private String pickTwaBrowser() {
        PackageManager pm = getPackageManager();
        Intent serviceIntent = new Intent().setAction(
                "android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> services = pm.queryIntentServices(serviceIntent, 0);
        List<String> providers = new ArrayList<>();
        if (services != null) {
            for (ResolveInfo r : services) {
                if (r.serviceInfo != null)
                    providers.add(r.serviceInfo.packageName);
            }
        }
        // Iterates the preference list rather than the query results, so list order decides the
        // pick, not the order the system returns services in.
        for (String preferred : TWA_BROWSERS) {
            if (providers.contains(preferred))
                return preferred;
        }
        return null;
    }

    /**
     * Opens the site as a standard Custom Tabs launch. Last resort: bare
     * view intent, or a toast if nothing can open it. Finishes afterwards.
     */
    private void fallback() {
        // Avoids a second launch when the activity is already closing, since both the bind-failure
        // path and the connection callback can reach here.
        if (isFinishing()) return;
        try {
            CustomTabsIntent ct = new CustomTabsIntent.Builder().build();
            ct.launchUrl(this, Uri.parse(START_URL));
        } catch (Exception e) {
            try {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(START_URL));
                startActivity(view);
            } catch (Exception ex) {
                Toast.makeText(this,
                        "مرورگری برای باز کردن اپ پیدا نشد",
                        Toast.LENGTH_LONG).show();
            }
        }
        // Runs on every path, including when only the toast was shown.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only set after the service connected, so the first onResume before binding completes
        // leaves this activity open to wait for the callback.
        if (launched) {
            /*
             * Close this launcher activity once the TWA has been started.
             */
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (connection != null) {
            try {
                // Unbinding can throw if the service is already gone; the error is ignored because
                // the activity is being torn down anyway.
                unbindService(connection);
            } catch (Exception ignored) {}
            connection = null;
        }
        super.onDestroy();
    }
}
