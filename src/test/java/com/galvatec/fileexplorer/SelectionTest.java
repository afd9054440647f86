/*
 * Tests MainActivity's multi-selection action mode on fixed rows: a subfolder sub, a newer a.txt
 * and an older b.txt in Download, with folders shown. A long press starts a selection and later
 * taps toggle rows. The tests check the title count, which action buttons are enabled, and the
 * hidden tabs. They also check what delete, share, favorite and rename do on disk and in started
 * intents. Some tests cover state that outlives one activity: the temporary share copy and the
 * favorites folder.
 */
package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/** Selection, delete, share, favorites and rename. */
public class SelectionTest extends AppTestBase {
    File sub;
    File a;
    File b;

    /** Rows: sub (a folder), a.txt (newer), b.txt (older). */
    private MainActivity launchWithFolderShown() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hide_folders", false).commit();
        // The WeChat folder adds a second tab, so hiding and restoring the tab strip can be
        // checked.
        folder("tencent/MicroMsg/Download");
        sub = folder("Download/sub");
        file(sub, "inner.txt", 10, 1);
        a = file(download, "a.txt", 10, 1);
        // b.txt is 30 days old, older than the ten-days-back date picked in the date-based select.
        b = file(download, "b.txt", 10, 30);
        return launch();
    }

    private static String title(MainActivity activity) {
        // The action mode's title carries the selected count.
        return activity.mMode.getTitle().toString();
    }

    private static boolean enabled(MainActivity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    private static void register(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.receiver";
        info.activityInfo.name = "org.example.receiver.Receive";
        // Registers a receiving activity so the share intent resolves; before any is registered,
        // the app toasts that nothing can receive.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void selectionCountsTogglesHidesTheTabsAndRestoresThemOnce() throws Exception {
        MainActivity activity = launchWithFolderShown();
        // Row 1 is a.txt, and starting a selection leaves only the Download tab visible.
        longPressRow(activity, 1);
        assertEquals("1 selected", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_wrap_action_mode).getVisibility());
        assertEquals(Arrays.asList("Download"), visibleTabs(activity));

        tapRow(activity, 2);
        assertEquals("2 selected", title(activity));
        // Rename needs exactly one selected item, while share accepts several files.
        assertFalse(enabled(activity, R.id.button_rename));
        assertTrue(enabled(activity, R.id.button_share));

        tapRow(activity, 0);
        assertEquals("3 selected", title(activity));
        // Selecting the folder sub turns share and favorite off; deselecting it turns them back
        // on.
        assertFalse(enabled(activity, R.id.button_share));
        assertFalse(enabled(activity, R.id.button_favorite));

        tapRow(activity, 0);
        assertEquals("2 selected", title(activity));
        assertTrue(enabled(activity, R.id.button_share));
        assertTrue(enabled(activity, R.id.button_favorite));
        assertFalse(enabled(activity, R.id.button_rename));
        tapRow(activity, 2);
        assertEquals("1 selected", title(activity));
        assertTrue(enabled(activity, R.id.button_rename));
        assertTrue(enabled(activity, R.id.button_share));
        tapRow(activity, 1);
        // Unselecting the last row keeps the action mode open at 0 selected, with delete disabled.
        assertEquals("0 selected", title(activity));
        assertFalse(enabled(activity, R.id.button_delete));

        activity.mMode.finish();
        idle();
        assertEquals(Arrays.asList("Download", "WeChat"), visibleTabs(activity));
        // Two children after finishing the mode means the tabs were shown again, not added a
        // second time.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.horizontal_menu)).getChildCount());
        longPressRow(activity, 1);
        assertEquals(Arrays.asList("Download"), visibleTabs(activity));
        assertTrue(enabled(activity, R.id.button_delete));
    }

    @Test
    public void selectDialogSelectsAllOrOnlyFilesOlderThanThePickedDate() throws Exception {
        MainActivity activity = launchWithFolderShown();
        tap(activity, R.id.button_select);
        answerDialog(0);
        assertEquals("3 selected", title(activity));
        assertFalse(enabled(activity, R.id.button_share));
        activity.mMode.finish();
        idle();

        tap(activity, R.id.button_select);
        // Item 1 opens a date picker. Confirming ten days ago selects only files modified before
        // that day, so just b.txt, kept as list position 2 in mSelection.
        answerDialog(1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DATE, -10);
        picker.updateDate(tenDaysAgo.get(Calendar.YEAR), tenDaysAgo.get(Calendar.MONTH), tenDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1 selected", title(activity));
        assertEquals(Arrays.asList(2), FilesAdapter.mSelection);
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndFoldersAfterConfirmation() throws Exception {
        MainActivity activity = launchWithFolderShown();
        longPressRow(activity, 0);
        tapRow(activity, 1);
        tap(activity, R.id.button_delete);
        // Cancelling keeps the selection: the next tap on row 1 drops a.txt and leaves sub, so the
        // title reads 1 selected.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        tapRow(activity, 1);
        assertEquals("1 selected", title(activity));
        tapRow(activity, 1);
        tap(activity, R.id.button_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title counts the folder among the 2 files. Confirming removes sub with its inner.txt
        // and a.txt, keeps b.txt and updates the list.
        assertEquals("Confirm delete 2 files?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(sub.exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals("File(s) successfully deleted", toast());
        assertEquals(Arrays.asList("b.txt"), shown(activity));
    }

    @Test
    public void shareSendsOneFileAsACopyAndSeveralByTheirUris() throws Exception {
        MainActivity activity = launchWithFolderShown();
        longPressRow(activity, 1);
        tap(activity, R.id.button_share);
        assertEquals("No Application found to send the file", toast());

        register(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        longPressRow(activity, 1);
        tap(activity, R.id.button_share);
        // The started activity wraps the real intent in EXTRA_INTENT. A single file goes out as a
        // copy in TEMP_DIRECTORY under tmp_sending, with that copy's provider URI.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.parse("content://com.galvatec.fileexplorer.provider/external/tmp_sending/a.txt"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(MainActivity.TEMP_DIRECTORY, "a.txt").exists());

        register(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*"));
        longPressRow(activity, 1);
        tapRow(activity, 2);
        tap(activity, R.id.button_share);
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Several files go out as ACTION_SEND_MULTIPLE with their own Download URIs and no copies.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(Arrays.asList(Uri.parse("content://com.galvatec.fileexplorer.provider/external/Download/a.txt"),
                Uri.parse("content://com.galvatec.fileexplorer.provider/external/Download/b.txt")),
                sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The receiving app may still read the copy after this screen stops.
        controller.pause().stop();
        assertTrue(new File(MainActivity.TEMP_DIRECTORY, "a.txt").exists());
        // Only destroying the activity clears the copies, leaving TEMP_DIRECTORY empty.
        controller.destroy();
        assertEquals(0, MainActivity.TEMP_DIRECTORY.list().length);
    }

    @Test
    public void favoritesCopiesTheSelectionAlsoFromASecondScreenOfTheProcess() throws Exception {
        MainActivity activity = launchWithFolderShown();
        // Favorites turned on in the settings after the launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fav_enabled", true).commit();
        longPressRow(activity, 1);
        tap(activity, R.id.button_favorite);
        File favorites = new File(storage, "FileExplorer/Favorites");
        // The favorite is a copy in storage/FileExplorer/Favorites, made without a relaunch after
        // the setting changed.
        assertTrue(new File(favorites, "a.txt").exists());
        assertEquals("File(s) added to favorites", toast());

        controller.pause().stop().destroy();
        // A second MainActivity in the same process, after the first is destroyed, adds b.txt in
        // row 2 to the same folder.
        MainActivity second = launch();
        longPressRow(second, 2);
        tap(second, R.id.button_favorite);
        assertTrue(new File(favorites, "b.txt").exists());
    }

    @Test
    public void renameRenamesOnDiskOrShowsTheError() throws Exception {
        MainActivity activity = launchWithFolderShown();
        longPressRow(activity, 1);
        tap(activity, R.id.button_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The dialog's text field is the first child of its custom view and starts with the
        // current name.
        assertEquals("a.txt", name.getText().toString());
        name.setText("c.txt");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(download, "c.txt").exists());
        assertFalse(a.exists());
        assertEquals("File renamed", toast());

        // Row 1 is now c.txt. A name inside a folder that does not exist makes the rename fail
        // with an error toast.
        longPressRow(activity, 1);
        tap(activity, R.id.button_rename);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("missing/d.txt");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error when renaming", toast());
    }
}
