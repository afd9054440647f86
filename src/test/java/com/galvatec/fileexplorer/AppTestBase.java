/*
 * Base class for the app's Robolectric tests. Before each test it empties one shared storage
 * folder, points emulated external storage at it, and resets MainActivity's and FilesAdapter's
 * static lists and flags. It also grants the storage permission and links the public Download path
 * into that folder. Subclasses build folders and aged files, launch MainActivity through a
 * controller kept in a field, and drive the screen. The helpers force a layout pass or drain the
 * main looper after each action, so the next assertion sees settled state.
 */
package com.galvatec.fileexplorer;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Emulated storage with the app's folders, a fresh start of the app's static state, and launch helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to backdate modification times.
     */
    static final long DAY = 24L * 3600 * 1000;
    static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "fileexplorer-test-storage");
    Application app;
    File storage;
    File download;
    ActivityController<MainActivity> controller;

    @Before
    public void resetAppState() {
        // One storage folder for the whole run, as MainActivity.TEMP_DIRECTORY and FileProvider's
        // paths are read once per process; the public Downloads folder is storage/Download.
        deleteContents(STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        storage = Environment.getExternalStorageDirectory();
        // These statics outlive each test within the process, so they are reset here. Otherwise
        // selections and folder lists from an earlier test would carry over.
        MainActivity.directoryList.clear();
        MainActivity.directoryNames.clear();
        MainActivity.favDirectory = null;
        FilesAdapter.fullDirectoryFileList = new ArrayList<>();
        FilesAdapter.displayFileList = new ArrayList<>();
        FilesAdapter.mSelection = new ArrayList<>();
        FilesAdapter.multiSelectionMode = false;
        FilesAdapter.selectAllStatus = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Files made through this path land in storage/Download by way of the link below, and the
        // app shows this path as its current folder.
        download = new File(Environment.getExternalStoragePublicDirectory(null), "Download");
        try {
            Files.createSymbolicLink(download.toPath(), folder("Download").toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empties dir but keeps dir itself. Each child is emptied before it is deleted because
     * File.delete fails on a non-empty folder. listFiles returns null for a plain file, which ends
     * the recursion.
     */
    static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    File folder(String path) {
        File dir = new File(storage, path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes size zero bytes, then moves the modification time back by ageDays. For example, 30
     * gives now minus 2,592,000,000 ms, which the date ordering and the date-based select rely on.
     */
    static File file(File dir, String name, int size, long ageDays) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(System.currentTimeMillis() - ageDays * DAY);
        return f;
    }

    /**
     * Takes MainActivity through create, start and resume, then drains posted work. The controller
     * is kept so tests can pause, stop or destroy this instance, and the next launch replaces it.
     */
    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names in the rows that the list shows. */
    static List<String> shown(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list_layout);
        // RecyclerView creates row views only during layout, so a fixed 1080 by 4000 pixel pass is
        // forced. Only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }

    /** The names on the tab buttons that show. */
    static List<String> visibleTabs(MainActivity activity) {
        LinearLayout strip = activity.findViewById(R.id.horizontal_menu);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(((TextView) strip.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }

    /** Taps row i of the list. */
    static void tapRow(MainActivity activity, int i) {
        shown(activity);
        RecyclerView list = activity.findViewById(R.id.list_layout);
        // Child i matches list position i while the list is unscrolled; the shown() call above
        // makes the rows reflect the current data.
        list.getChildAt(i).performClick();
        idle();
    }

    static void longPressRow(MainActivity activity, int i) {
        shown(activity);
        RecyclerView list = activity.findViewById(R.id.list_layout);
        list.getChildAt(i).performLongClick();
        idle();
    }

    static void tap(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
    }

    /** Taps item i of the dialog's list, or its button when i is a DialogInterface.BUTTON_* value. */
    static void answerDialog(int i) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The DialogInterface.BUTTON_* constants are negative, so a negative i picks a button and
        // zero or more picks a list item.
        if (i < 0) {
            dialog.getButton(i).performClick();
        } else {
            ListView list = dialog.getListView();
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle();
    }

    /** Waits for work done off the main thread (filters, thumbnails) until done() holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling each round so results posted
        // back to the main thread arrive. On timeout it returns quietly and the caller's assertion
        // reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
