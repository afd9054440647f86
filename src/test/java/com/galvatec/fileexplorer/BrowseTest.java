/*
 * Drives MainActivity end to end on emulated storage. It covers the Download, WeChat and Favorites
 * tabs, entering and leaving subfolders, and opening a file through a content URI. It also covers
 * the sort mode and order with their persistence, list and grid layouts with a rendered PDF
 * thumbnail, refresh after disk changes, and search. Each test creates files, launches, acts
 * through taps, menu clicks and dialog answers, then reads back rows, tab labels, toasts and
 * preferences.
 */
package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Tabs, folders, opening, sorting, layouts, refresh and search. */
public class BrowseTest extends AppTestBase {

    @Test
    public void launchShowsTheTabsAndListsTheFirstSortedWithoutFolders() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fav_enabled", true).commit();
        // The WeChat tab is expected once this folder exists, and fav_enabled adds the Favorites
        // tab.
        File wechat = folder("tencent/MicroMsg/Download");
        file(download, "b.txt", 10, 2);
        file(download, "a.txt", 10, 1);
        // This subfolder is not listed, unlike in tests that set hide_folders to false.
        folder("Download/sub");
        MainActivity activity = launch();

        assertEquals(Arrays.asList("Download", "WeChat", "Favorites"), visibleTabs(activity));
        assertEquals(Arrays.asList("a.txt", "b.txt"), shown(activity));
        assertEquals(download.getAbsolutePath(), ((TextView) activity.findViewById(R.id.folder_path)).getText().toString());

        // w.txt is written after launch, so seeing it after the tab tap shows that the tab reads
        // its folder anew.
        file(wechat, "w.txt", 10, 1);
        ((LinearLayout) activity.findViewById(R.id.horizontal_menu)).getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList("w.txt"), shown(activity));

        ((LinearLayout) activity.findViewById(R.id.horizontal_menu)).getChildAt(2).performClick();
        idle();
        // The Favorites folder holds nothing, so the empty-folder view shows instead of rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_folder_layout).getVisibility());
    }

    @Test
    public void launchAsksForTheStoragePermissionWhenNotGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void foldersAreEnteredAndLeftByBackAndBackward() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hide_folders", false).commit();
        file(folder("Download/sub"), "inner.txt", 10, 1);
        file(download, "top.txt", 10, 1);
        MainActivity activity = launch();
        assertEquals(Arrays.asList("sub", "top.txt"), shown(activity));

        // Row 0 is sub because folders come before files.
        tapRow(activity, 0);
        assertEquals(Arrays.asList("inner.txt"), shown(activity));
        activity.onBackPressed();
        assertEquals(Arrays.asList("sub", "top.txt"), shown(activity));

        // At the Download root the backward item stays put and only toasts; a further back press
        // then finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.backward);
        assertEquals("Reached download folder root", toast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAFileOpensItThroughTheFileProvider() throws Exception {
        file(download, "notes.txt", 10, 1);
        MainActivity activity = launch();
        tapRow(activity, 0);
        // No activity handles the view intent yet, so the app reports that nothing can open the
        // file.
        assertEquals("No Application found to open the file", toast());

        Uri uri = Uri.parse("content://com.galvatec.fileexplorer.provider/external/Download/notes.txt");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.View";
        // The viewer is registered for exactly this provider URI and text/plain type, so the
        // second tap finds it only if the app builds the same content URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain"), viewer);
        tapRow(activity, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(uri, opened.getData());
        assertEquals("text/plain", opened.getType());
    }

    @Test
    public void sortingByNameAndOrderIsAppliedSavedAndRestored() throws Exception {
        file(download, "b.txt", 10, 3);
        file(download, "c.txt", 10, 2);
        file(download, "a.txt", 10, 1);
        MainActivity activity = launch();
        tap(activity, R.id.button_sort_by);
        answerDialog(0);
        // Item 0 of the sort dialog gives name order, running descending at this point: c, b, a.
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), shown(activity));

        Button order = activity.findViewById(R.id.button_sort_asc);
        // The button names the order a tap switches to: it reads Ascending while the list
        // descends, and Descending once the tap sorts a, b, c.
        assertEquals("Ascending", order.getText().toString());
        order.performClick();
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), shown(activity));
        assertEquals("Descending", order.getText().toString());

        controller.pause().stop();
        // Date descending would order a, c, b, so seeing a, b, c shows that launch reads back the
        // saved name-ascending choice instead of these statics.
        FilesAdapter.sortingMode = 2;
        FilesAdapter.sortingAscending = false;
        // A saved tab whose folder is gone falls back to the first one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("saved_tab", 2).commit();
        MainActivity again = launch();
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), shown(again));
        assertEquals("Descending", ((Button) again.findViewById(R.id.button_sort_asc)).getText().toString());
    }

    @Test
    public void gridShowsIconsSizesAndAPdfThumbnailOfItsFirstPage() throws Exception {
        file(download, "data.csv", 3 * 1024, 2);
        File pdf = new File(download, "letter.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.LETTER));
            doc.save(pdf);
        }
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.list_layout);
        shown(activity);
        View csvRow = list.getChildAt(1);
        // 3 × 1024 bytes shows as 3 Kb. Row 1 is the CSV, so row 0 is the PDF used for the
        // thumbnail below.
        assertEquals("3 Kb", ((TextView) csvRow.findViewById(R.id.txtSize)).getText().toString());
        assertEquals(R.drawable.ic_file_csv, shadowOf(((ImageView) csvRow.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());

        tap(activity, R.id.button_switch_layout);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("List", ((Button) activity.findViewById(R.id.button_switch_layout)).getText().toString());
        shown(activity);
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.imgIcon);
        // The thumbnail is drawn off the main thread, so this polls until the bitmap's height is
        // no longer 282.
        waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() != 282);
        Bitmap page = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // 200 by 259 keeps a letter page's 612 by 792 point proportions: 200 × 792 / 612 ≈ 258.8.
        // The centre pixel being opaque white fits a blank page.
        assertEquals(200, page.getWidth());
        assertEquals(259, page.getHeight());
        assertEquals(0xFFFFFFFF, page.getPixel(100, 100));

        controller.pause().stop();
        // Stopping saves layout_mode, which is 1 after the switch to the grid.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("layout_mode", 0));
    }

    @Test
    public void refreshShowsFilesAddedAndRemovedOnDisk() throws Exception {
        File old = file(download, "old.txt", 10, 1);
        MainActivity activity = launch();
        old.delete();
        file(download, "new.txt", 10, 1);
        tap(activity, R.id.button_refresh);
        // Only the refresh re-reads the folder, dropping old.txt and showing new.txt.
        assertEquals(Arrays.asList("new.txt"), shown(activity));
    }

    @Test
    public void searchNarrowsTheListCaseInsensitivelyAndEmptyTextBringsAllBack() throws Exception {
        file(download, "Report.pdf", 10, 1);
        file(download, "photo.jpg", 10, 2);
        MainActivity activity = launch();
        assertNotNull(activity.searchMenuItem);
        activity.searchMenuItem.expandActionView();
        // Upper-case REP matches Report.pdf, so the filter ignores case; it runs off the main
        // thread, hence the wait on displayFileList.
        activity.searchView.setQuery("REP", false);
        waitFor(() -> FilesAdapter.displayFileList.size() == 1);
        assertEquals(Arrays.asList("Report.pdf"), shown(activity));

        activity.searchView.setQuery("", false);
        waitFor(() -> FilesAdapter.displayFileList.size() == 2);
        assertEquals(Arrays.asList("Report.pdf", "photo.jpg"), shown(activity));
    }
}
