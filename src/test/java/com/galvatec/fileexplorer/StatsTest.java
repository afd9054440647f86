/*
 * Checks the Stats screen's per-folder file counts and sizes as files are added to Download,
 * Favorites and the WeChat download folder one step at a time, reopening Stats after each step. A
 * folder with no directory on disk must have its block hidden.
 */
package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Stats per folder. */
public class StatsTest extends AppTestBase {

    /** Opens Stats from a fresh start of the app, whose folder list follows the folders now on disk. */
    private StatsActivity openStats() {
        // Both lists are static, so entries from an earlier launch in the same test stay unless
        // cleared.
        MainActivity.directoryList.clear();
        MainActivity.directoryNames.clear();
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.stats);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(StatsActivity.class, started).setup().get();
    }

    private static String text(StatsActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }

    @Test
    public void statsCountEachFolderOwnFilesAndHideMissingFolders() throws Exception {
        file(download, "big.bin", 5_000_000, 1);
        StatsActivity stats = openStats();
        assertEquals("1 files", text(stats, R.id.dl_nb_files));
        // 5,000,000 bytes / 1024 / 1024 ≈ 4.77, shown to one decimal as 4.8 MB; the 2048 bytes
        // below give 2 KB.
        assertEquals("4.8 MB", text(stats, R.id.dl_ttl_size));
        assertEquals(View.GONE, stats.findViewById(R.id.wechat_block).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.fav_block).getVisibility());

        file(folder("FileExplorer/Favorites"), "f.txt", 2048, 1);
        stats = openStats();
        assertEquals(View.GONE, stats.findViewById(R.id.wechat_block).getVisibility());
        assertEquals("1 files", text(stats, R.id.fav_nb_files));
        assertEquals("2 KB", text(stats, R.id.fav_ttl_size));

        file(folder("tencent/MicroMsg/Download"), "w1.txt", 10, 1);
        file(folder("tencent/MicroMsg/Download"), "w2.txt", 10, 1);
        stats = openStats();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.wechat_block).getVisibility());
        assertEquals("2 files", text(stats, R.id.wechat_nb_files));
        // Favorites still shows 1 file after the WeChat files appear, so each block counts only
        // its own folder.
        assertEquals("1 files", text(stats, R.id.fav_nb_files));
    }
}
