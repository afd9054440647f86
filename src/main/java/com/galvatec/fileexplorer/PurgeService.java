/*
 * When started, registers an inexact alarm that repeats every seven days and broadcasts to
 * PurgeBroadCastReceiver, anchored at Saturday 16:00:00 of the current week.
 */
package com.galvatec.fileexplorer;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.Calendar;

public class PurgeService extends IntentService {

    public PurgeService() {
        super("PurgeService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        //Schedule the purge weekly, on Saturday at 4 pm

        Calendar calendar = Calendar.getInstance();
        // Moves within the current week, so the first trigger time may already be in the past,
        // which makes the alarm fire soon after scheduling.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent purgeIntent = new Intent(this, PurgeBroadCastReceiver.class);
        // Request code 0 with the same intent each time, so repeated starts replace the one alarm
        // rather than adding more.
        PendingIntent purgeAlarmIntent = PendingIntent.getBroadcast(this, 0, purgeIntent, 0);

        // RTC does not wake a sleeping device; the broadcast waits until it is awake, and inexact
        // timing lets the system batch it with other alarms.
        alarmMgr.setInexactRepeating(
                AlarmManager.RTC,
                calendar.getTime().getTime(),
                AlarmManager.INTERVAL_DAY * 7,
                purgeAlarmIntent);

    }
}
