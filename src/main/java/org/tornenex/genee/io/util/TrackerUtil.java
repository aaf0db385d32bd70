/*
 * Sends usage events and page views to an analytics tracker, gated by a per-user flag stored with
 * the Preferences API. Each public tracking call checks the version and the flag first, and the
 * tracker is only built lazily on the first call that gets past those checks.
 */
package org.tornenex.genee.io.util;

import com.dmurph.tracking.AnalyticsConfigData;
import com.dmurph.tracking.JGoogleAnalyticsTracker;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.tornenex.genee.application.Application;

public class TrackerUtil {

    /**
     * Read from the preference, defaulting to true; if reading throws, the field stays false,
     * Java's default.
     */
    private static boolean allowUsageStats;
    private static JGoogleAnalyticsTracker tracker;
    private static final String USAGE_STATS_PREF_KEY = "usage.stats";

    static {
        try {
            allowUsageStats = Preferences.userNodeForPackage(Application.class)
                    .getBoolean(USAGE_STATS_PREF_KEY, true);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    private TrackerUtil() {
        // disable construction as all methods are static
    }


    public static boolean isAllowUsageStats() {
        return allowUsageStats;
    }

    public static void setAllowUsageStats(boolean b) {
        // The field changes before persisting, so a failed sync still changes the setting for the
        // current run.
        allowUsageStats = b;
        Preferences p = Preferences.userNodeForPackage(Application.class);
        p.putBoolean(USAGE_STATS_PREF_KEY, b);
        try {
            p.sync();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String username, String name) {
        // Nothing is sent when the version reports latest or usage stats are disallowed.
        if (Application.getVersion().isLatest() || !allowUsageStats) {
            return;
        }
        // The name is passed as both the first and the second argument, and the username as the
        // third.
        getTracker().trackEvent(name, name, username);
    }

    public static void trackPageView(String name) {
        // Page views and logged events follow one path, with the same checks.
        logEvent(name);

    }

    public static void logEvent(String name) {
        if (Application.getVersion().isLatest()) return;
        if (name == null) return;
        if (!allowUsageStats) return;
        // Any failure while sending is printed and swallowed, so callers never see it.
        try {

            // For example, "Open…" is sent as "Open".
            if (name.endsWith("\u2026")) {    // strip a trailing ellipsis
                name = name.substring(0, name.length() - "\u2026".length());
            }
            getTracker().trackPageViewFromReferrer(
                    name, name, "GENE-E", "http://www.software-site.example/GENE-E", "/");
        } catch (Exception x) {
            x.printStackTrace();
        }
    }


    private static JGoogleAnalyticsTracker getTracker() {

        if (tracker == null) {
            // The proxy comes from the http_proxy environment variable and is set only once, when
            // the tracker is first built.
            JGoogleAnalyticsTracker.setProxy(System.getenv("http_proxy"));
            AnalyticsConfigData config = new AnalyticsConfigData("UA-XXXXXXXX-X");
            tracker = new JGoogleAnalyticsTracker(config,
                    JGoogleAnalyticsTracker.GoogleAnalyticsVersion.V_4_7_2);
        }
        return tracker;
    }


}
