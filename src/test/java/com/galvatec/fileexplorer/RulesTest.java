/*
 * Checks FilesAdapter's rules without launching a screen: the file comparator under each sorting
 * mode and direction, size labels at their unit boundaries (StatsActivity's formatter included),
 * and the icon chosen per extension.
 */
package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ordering, size labels and icons. */
public class RulesTest extends AppTestBase {

    private static File sized(File dir, String name, long bytes) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // setLength gives an exact byte count without writing the bytes, which suits sizes up
            // to 10 MB.
            raf.setLength(bytes);
        }
        return f;
    }

    private static List<String> sorted(List<File> files, int mode, boolean ascending) {
        // The comparator reads these static fields, and they stay set for any later sort in the
        // process.
        FilesAdapter.sortingMode = mode;
        FilesAdapter.sortingAscending = ascending;
        List<File> copy = new ArrayList<>(files);
        copy.sort(new FilesAdapter.FileComparator());
        List<String> names = new ArrayList<>();
        for (File f : copy) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void comparatorPutsFoldersFirstThenOrdersByNameSizeOrDate() throws Exception {
        File big = file(download, "b.txt", 300, 1);
        File small = file(download, "C.txt", 100, 3);
        File mid = file(download, "a.txt", 200, 2);
        File dir = folder("Download/z");
        List<File> files = Arrays.asList(big, dir, small, mid);
        // Folder z leads in every mode and direction. Mode 0 orders by name ignoring case (a, b,
        // C), mode 1 by size (100, 200, 300 bytes), and mode 2 by date with the oldest, C at 3
        // days, first when ascending.
        assertEquals(Arrays.asList("z", "a.txt", "b.txt", "C.txt"), sorted(files, 0, true));
        assertEquals(Arrays.asList("z", "C.txt", "b.txt", "a.txt"), sorted(files, 0, false));
        assertEquals(Arrays.asList("z", "C.txt", "a.txt", "b.txt"), sorted(files, 1, true));
        assertEquals(Arrays.asList("z", "b.txt", "a.txt", "C.txt"), sorted(files, 1, false));
        assertEquals(Arrays.asList("z", "C.txt", "a.txt", "b.txt"), sorted(files, 2, true));
        assertEquals(Arrays.asList("z", "b.txt", "a.txt", "C.txt"), sorted(files, 2, false));
    }

    @Test
    public void sizeLabelsAtTheirBoundaries() throws Exception {
        // Below 1 MB the label shows whole Kb rounded down, so 1023 bytes is 0 Kb and 1,048,575 is
        // 1023 Kb. From 1 MB it shows one decimal up to 10 MB, so 10,383,360 bytes is 9.9 Mb, then
        // whole Mb.
        assertEquals("0 Kb", FilesAdapter.getFileSizeLabel(sized(download, "a", 1023)));
        assertEquals("1023 Kb", FilesAdapter.getFileSizeLabel(sized(download, "b", 1024 * 1024 - 1)));
        assertEquals("1.0 Mb", FilesAdapter.getFileSizeLabel(sized(download, "c", 1024 * 1024)));
        assertEquals("9.9 Mb", FilesAdapter.getFileSizeLabel(sized(download, "d", 10 * 1024 * 1024 - 1024 * 100)));
        assertEquals("10 Mb", FilesAdapter.getFileSizeLabel(sized(download, "e", 10 * 1024 * 1024)));

        StatsActivity stats = new StatsActivity();
        assertEquals("0 KB", stats.reformatSize(1023));
        assertEquals("1.0 MB", stats.reformatSize(1024 * 1024));
        assertEquals("10 MB", stats.reformatSize(10 * 1024 * 1024));
        // GB starts only above 1024 MB: exactly 1,073,741,824 bytes stays 1024 MB, and 1024 bytes
        // more reads 1.0 GB.
        assertEquals("1024 MB", stats.reformatSize(1024L * 1024 * 1024));
        assertEquals("1.0 GB", stats.reformatSize(1024L * 1024 * 1024 + 1024));
    }

    @Test
    public void iconsFollowTheExtensionInAnyCase() {
        // Extensions match in any letter case, and related formats share an icon: docx with doc,
        // Xlsm with xls, m4a with mp3, cbz with zip, gif with png. No extension gives the generic
        // icon.
        assertEquals(R.drawable.ic_file_pdf, FilesAdapter.getIcon(new File("REPORT.PDF")));
        assertEquals(R.drawable.ic_file_doc, FilesAdapter.getIcon(new File("letter.docx")));
        assertEquals(R.drawable.ic_file_xls, FilesAdapter.getIcon(new File("sheet.Xlsm")));
        assertEquals(R.drawable.ic_file_mp3, FilesAdapter.getIcon(new File("song.M4A")));
        assertEquals(R.drawable.ic_file_zip, FilesAdapter.getIcon(new File("comic.cbz")));
        assertEquals(R.drawable.ic_file_png, FilesAdapter.getIcon(new File("anim.gif")));
        assertEquals(R.drawable.ic_file_jpg, FilesAdapter.getIcon(new File("photo.JPEG")));
        assertEquals(R.drawable.ic_file, FilesAdapter.getIcon(new File("README")));
    }
}
