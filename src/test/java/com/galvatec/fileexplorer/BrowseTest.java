package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class BrowseTest extends AppTestBase {

    @Test
    public void launchListsTheDownloadTabSortedWithoutFolders() throws Exception {
        file(download, "b.txt", 10, 2);
        file(download, "a.txt", 10, 1);
        folder("Download/sub");
        MainActivity activity = launch();
        assertEquals(Arrays.asList("a.txt", "b.txt"), shown(activity));
    }
}
