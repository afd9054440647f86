/*
 * Fills in the settings screen built from R.xml.preferences. It fills the "folders_to_purge"
 * choices from MainActivity.directoryNames, and it makes the "purge_enabled" switch schedule or
 * cancel a weekly repeating alarm that broadcasts to PurgeBroadCastReceiver. The existence check,
 * the cancel and the scheduling all use the same receiver intent and request code 0, so they refer
 * to one alarm.
 */
package com.galvatec.fileexplorer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences,rootKey);

        // Multiselect preference
        MultiSelectListPreference multiSelectListPreference=findPreference("folders_to_purge");
        // Entry values are indexes into initial_folders_paths as strings, so a stored selection
        // such as "2" names the Favorites folder whichever tabs exist; PurgeBroadCastReceiver
        // reads them without the activity.
        CharSequence[] entries=new CharSequence[MainActivity.directoryList.size()];
        // Both arrays are sized from directoryList but filled from directoryNames at the same
        // index, so the two lists must be the same length.
        CharSequence[] entryValues=new CharSequence[MainActivity.directoryList.size()];
        List<String> initialNames = Arrays.asList(getResources().getStringArray(R.array.initial_folders_names));
        for (int i=0;i<MainActivity.directoryList.size();i++){
            // The stored value is the position of the tab name in initial_folders_names, or "-1"
            // if the name is not found. For example, with names [Download, WeChat, Favorites] and
            // tabs [Download, Favorites], the values are "0" and "2".
            entryValues[i] = String.valueOf(initialNames.indexOf(MainActivity.directoryNames.get(i)));
            entries[i] = MainActivity.directoryNames.get(i);
        }
        multiSelectListPreference.setEntries(entries);
        multiSelectListPreference.setEntryValues(entryValues);

        Preference purgeEnabledPreference = getPreferenceManager().findPreference("purge_enabled");
        // Schedule the weekly purge when the setting is changed
        purgeEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Taken once, so both delay calculations below measure from the same instant.
                Date now = new Date();

                // nextFiringTime: weekly on Sunday at 19h10

                Calendar nextFiringTime=Calendar.getInstance();

                // Setting DAY_OF_WEEK stays inside the current week, whose first day depends on
                // the locale, so the resulting Sunday can already be in the past. For example, on
                // a Monday in a locale whose weeks start on Sunday it lands on the previous day.
                nextFiringTime.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                nextFiringTime.set(Calendar.HOUR_OF_DAY, 19);
                nextFiringTime.set(Calendar.MINUTE, 10);
                nextFiringTime.set(Calendar.SECOND, 0);
                long nextFiringTimeInMillis = nextFiringTime.getTime().getTime();
                // check if triggered in the past
                long timeUntilNextFiring=(nextFiringTimeInMillis - now.getTime());
                // A negative delay means the target has passed; one added week is enough, because
                // the target always falls in the current week.
                if (timeUntilNextFiring<0){
                    nextFiringTime.add(Calendar.DAY_OF_MONTH, 7);  // Add 1 week
                    nextFiringTimeInMillis = nextFiringTime.getTime().getTime();
                    timeUntilNextFiring=(nextFiringTimeInMillis - now.getTime());
                }
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists; matching uses
                // the receiver component and request code 0, not the extras.
                PendingIntent existingAlarm = PendingIntent.getBroadcast(getContext(), 0,
                        new Intent(getContext(), PurgeBroadCastReceiver.class),
                        PendingIntent.FLAG_NO_CREATE);
                boolean alarmUp = (existingAlarm != null);

                // Turning the setting off cancels the alarm and its PendingIntent.
                if (!(Boolean) newValue && alarmUp) {
                    ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE)).cancel(existingAlarm);
                    // Cancelling the PendingIntent as well as the alarm makes the next
                    // FLAG_NO_CREATE lookup return null, so turning the switch back on schedules
                    // again.
                    existingAlarm.cancel();
                }
                // Turning the switch on while an alarm already exists schedules nothing and shows
                // no toast.
                if ((Boolean) newValue == true && !alarmUp) {
                        // Create the schedule
                    AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    Intent weeklyPurgeNotifyIntent = new Intent(getContext(),PurgeBroadCastReceiver.class);
                    PendingIntent purgePendingIntent = PendingIntent.getBroadcast(getContext(), 0,weeklyPurgeNotifyIntent,0);

                    // Inexact repeating lets the system shift delivery; after the first firing it
                    // repeats every seven days.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            nextFiringTime.getTime().getTime(),AlarmManager.INTERVAL_DAY * 7, purgePendingIntent);
                    // Integer division by 60000 truncates to whole minutes, so 90,000 ms shows as
                    // 1 min.
                    Toast.makeText(getContext(),"Weekly purged enabled, next purge in "+ timeUntilNextFiring/60000 + " min",Toast.LENGTH_SHORT).show();
                }
                // Returning true lets the new switch value be saved.
                return true;
            }
        });
    }

}
