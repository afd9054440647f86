/*
 * Exercises the settings screen and the weekly purge under Robolectric: tests reach
 * SettingsActivity through MainActivity's menu, toggle the purge switch and read back the shadow
 * AlarmManager, then fire the alarm or call PurgeBroadCastReceiver directly and check which files
 * survive and which notifications exist. Preferences are written with commit, so they are stored
 * before the code under test reads them. Folders to purge are picked by entry value, and "0" is
 * Download.
 */
package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Settings and the weekly purge. */
public class SettingsPurgeTest extends AppTestBase {
    SettingsActivity settings;

    /**
     * Takes the route a user would: the menu click records a start-for-result, and its intent is
     * replayed into a fresh SettingsActivity kept in settings so tests can read its result code;
     * idle() runs before the fragment is looked up in android.R.id.content.
     */
    private SettingsFragment openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        idle();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Passing no folders stores an empty set, which the last test uses to check that nothing is
     * purged.
     */
    private void setPurge(String retention, String... folders) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("purge_retention_time", retention)
                .putStringSet("folders_to_purge", new HashSet<>(Arrays.asList(folders))).commit();
    }

    @Test
    public void settingsListTheTabsAndThePurgeSwitchSchedulesAndStopsTheAlarm() {
        // A WeChat download folder on disk plus fav_enabled make all three tabs appear, giving
        // entries with values 0 to 2.
        folder("tencent/MicroMsg/Download");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fav_enabled", true).commit();
        SettingsFragment fragment = openSettings(launch());
        MultiSelectListPreference folders = fragment.findPreference("folders_to_purge");
        assertEquals(Arrays.asList("Download", "WeChat", "Favorites"), Arrays.asList(folders.getEntries()));
        assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(folders.getEntryValues()));
        // The test never writes this key, so "3M" is a default that the settings screen stores
        // when it opens.
        assertEquals("3M", PreferenceManager.getDefaultSharedPreferences(app).getString("purge_retention_time", null));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        TwoStatePreference purge = fragment.findPreference("purge_enabled");
        purge.performClick();
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().interval);
        assertTrue(toast().startsWith("Weekly purged enabled, next purge in "));

        // Turning the switch off must cancel both the alarm and the PendingIntent, so a
        // FLAG_NO_CREATE lookup with request code 0 finds nothing; the third click checks that
        // exactly one alarm comes back.
        purge.performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(PendingIntent.getBroadcast(app, 0, new Intent(app, PurgeBroadCastReceiver.class), PendingIntent.FLAG_NO_CREATE));
        purge.performClick();
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void theAlarmPurgesOldFilesOfTheSelectedFoldersAndNotifies() throws Exception {
        // No WeChat folder: Favorites is the second tab but keeps its own path's index.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fav_enabled", true).commit();
        File favorites = folder("FileExplorer/Favorites");
        File old = file(favorites, "old.txt", 10, 10);
        File recent = file(favorites, "new.txt", 10, 1);
        File sub = folder("FileExplorer/Favorites/sub");
        // A month-old directory must outlive a one-week purge, so only files are removed.
        sub.setLastModified(System.currentTimeMillis() - 30 * DAY);
        File downloadOld = file(download, "d.txt", 10, 10);
        setPurge("1W");
        SettingsFragment fragment = openSettings(launch());
        MultiSelectListPreference folders = fragment.findPreference("folders_to_purge");
        assertEquals("Favorites", folders.getEntries()[1]);
        // Selects only Favorites by whatever value its entry carries, so Download's d.txt must
        // survive.
        folders.setValues(new HashSet<>(Arrays.asList(folders.getEntryValues()[1].toString())));
        ((TwoStatePreference) fragment.findPreference("purge_enabled")).performClick();

        // Sending the alarm's PendingIntent delivers the broadcast, and idle() runs before the
        // files are checked.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(sub.exists());
        assertTrue(downloadOld.exists());
        assertEquals("1 files deleted. 0 files could not be deleted",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void retentionCutOffsAndTheCasesWithoutANotification() throws Exception {
        PurgeBroadCastReceiver receiver = new PurgeBroadCastReceiver();
        // Each row gives a retention, the age of a file that must stay and the age of one that
        // must go, bracketing the cut-off: 6 and 8 for a week, 27 and 32 for a month, 88 and 93
        // for three months.
        String[][] cases = {{"1W", "6", "8"}, {"1M", "27", "32"}, {"3M", "88", "93"}};
        for (String[] c : cases) {
            File kept = file(download, "kept.txt", 10, Long.parseLong(c[1]));
            File gone = file(download, "gone.txt", 10, Long.parseLong(c[2]));
            setPurge(c[0], "0");
            receiver.onReceive(app, new Intent());
            assertTrue(c[0], kept.exists());
            assertFalse(c[0], gone.exists());
        }
        assertEquals(1, notifications().size());

        File old = file(download, "old.txt", 10, 200);
        // With purge_notif off, the file is still deleted, but the notification count stays at
        // one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("purge_notif", false).commit();
        receiver.onReceive(app, new Intent());
        assertFalse(old.exists());
        assertEquals(1, notifications().size());

        old = file(download, "old.txt", 10, 200);
        // No folder is selected, so a file aged 200 stays and no notification is posted even with
        // notifications on.
        setPurge("1W");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("purge_notif", true).commit();
        receiver.onReceive(app, new Intent());
        assertTrue(old.exists());
        assertEquals(1, notifications().size());
    }

    @Test
    public void mainActivityStartsPurgeServiceWhichRegistersTheWeeklyAlarm() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("purge_enabled", true).commit();
        launch();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PurgeService.class.getName(), service.getComponent().getClassName());

        // Calls onHandleIntent directly on a built service rather than waiting for the started
        // service to run.
        Robolectric.buildService(PurgeService.class, service).create().get().onHandleIntent(service);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().interval);
    }
}
