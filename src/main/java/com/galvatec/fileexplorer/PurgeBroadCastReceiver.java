/*
 * Deletes old files from user-chosen folders when an alarm broadcast arrives. It reads the
 * retention period and the folder choices from default shared preferences, then computes a cutoff
 * date. It deletes each plain file directly inside each folder whose last change is before the
 * cutoff, counting successes and failures. When enabled, it posts a notification with those
 * counts. Folder choices are stored as indices into the initial_folders_paths array, resolved
 * under external storage.
 */
package com.galvatec.fileexplorer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PurgeBroadCastReceiver extends BroadcastReceiver
{
	boolean sendNotif;
	/**
	 * Set in onReceive and used by displayNotification, so calling runPurge without onReceive
	 * first leaves it null when a notification is sent.
	 */
	Context mContext;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mContext = context;
		Log.i("WORK", "alarm received");
		runPurge(context);
	}

	public void runPurge(Context context)
	{
		Log.i("WORK","start Work");

		//get sharedPreferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		//calculate file retention date
		String purgeTime = sharedPref.getString("purge_retention_time", "3M");
		// Retention codes: "1W", "1M" and "3M" (the default); displayNotification runs only after
		// these have been read.
		int changeTimeQty;
		int changeTimeField;
		Calendar fileRetentionDateCalendar = Calendar.getInstance();

		switch (purgeTime)
		{
			case "1W":
				changeTimeQty = -7;
				changeTimeField = Calendar.DATE;
				break;

			case "1M":
				changeTimeQty = -1;
				changeTimeField = Calendar.MONTH;
				break;

			case "3M":
				changeTimeQty = -3;
				changeTimeField = Calendar.MONTH;
				break;

			// Any other code keeps files for 99 months.
			default:
				changeTimeQty = -99;
				changeTimeField = Calendar.MONTH;
				break;
		}
		// Moves the calendar back from now: with "1M" on 15 March at 10:00, the cutoff is 15
		// February at 10:00.
		fileRetentionDateCalendar.add(changeTimeField, changeTimeQty);

		//get list of folders
		Set<String> selectedFolders = sharedPref.getStringSet("folders_to_purge", new HashSet<>());
		String[] selectedFoldersArray = selectedFolders.toArray(new String[0]);
		String[] initialPathArray = context.getResources().getStringArray(R.array.initial_folders_paths);

		if (selectedFoldersArray.length > 0)
		{

			//delete files
			int counterDeletedFiles = 0;
			int counterNotDeletedFiles = 0;
			for (int i = 0; i < selectedFoldersArray.length; i++)
			{
				// Each preference value must be a numeric index; non-numeric text throws
				// NumberFormatException and an out-of-range index throws
				// ArrayIndexOutOfBoundsException.
				int n = Integer.parseInt(selectedFoldersArray[i]);
				Log.i("ALARM", "runPurge: index " + n);

				File selectedFolder = new File(Environment.getExternalStorageDirectory() + File.separator + initialPathArray[n]);
				Log.i("ALARM", "runPurge: index " + selectedFolder.getName());

				// listFiles returns null when the path is not a readable directory; such folders
				// are skipped.
				File[] filesToPurge = selectedFolder.listFiles();
				if (filesToPurge == null)
				{
					continue;
				}
				for (File f : filesToPurge)
				{
					// Only plain files at the top level are considered, and only those strictly
					// older than the cutoff; subfolders and their contents are left alone.
					if (!f.isDirectory() && f.exists() && (new Date(f.lastModified()).before(fileRetentionDateCalendar.getTime())))
					{
						if (f.delete())
						{
							counterDeletedFiles++;
						}
						else
						{
							counterNotDeletedFiles++;
						}
					}
				}
			}

			//send notification
			sendNotif = sharedPref.getBoolean("purge_notif", true);
			if (sendNotif)
			{
				// Sent even when both counts are zero, as long as the preference is on.
				displayNotification("Weekly purge:", counterDeletedFiles + " files deleted. " + counterNotDeletedFiles + " files could not be deleted");
			}

		}
		else
		{
			Log.i("ALARM", "runPurge: no folder selected");
		}
	}

	//setup notification channels to send messages
	private void displayNotification(String title, String body)
	{
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Channels are required from Android O; creating one that already exists with the same
			// id does not add another.
			NotificationChannel channel = new NotificationChannel("wechatDownloadManager", "wechatDownloadManager", NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "wechatDownloadManager")
				.setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(R.mipmap.ic_launcher);

		Notification notification = mBuilder.build();
		// A fixed id, so each purge's notification replaces the previous one.
		int NOTIFICATION_ID = 1;
		manager.notify(NOTIFICATION_ID, notification);
	}

}
