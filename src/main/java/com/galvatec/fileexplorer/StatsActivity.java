/*
 * Shows a file count and a total size for three folders. Two of them, wechatDir and favDir, are
 * built from initial_folders_paths under external storage (index 1 and the last entry). The
 * download folder is MainActivity.directoryList.get(0). The display block of each missing folder
 * is hidden, but its statistics are still computed and come out as zero. getFolderStatistics feeds
 * reformatSize, whose text fills the size labels.
 */
package com.galvatec.fileexplorer;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class StatsActivity extends AppCompatActivity {

    TextView wechatNbFiles=null;
    TextView dlNbFiles=null;
    TextView favNbFiles=null;
    TextView wechatSize=null;
    TextView dlSize=null;
    TextView favSize=null;
    LinearLayout wechatBlock=null;
    LinearLayout dlBlock=null;
    LinearLayout favBlock=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Load stats layout
        setContentView(R.layout.stats_activity);
        wechatNbFiles=findViewById(R.id.wechat_nb_files);
        dlNbFiles=findViewById(R.id.dl_nb_files);
        favNbFiles=findViewById(R.id.fav_nb_files);
        wechatSize=findViewById(R.id.wechat_ttl_size);
        dlSize=findViewById(R.id.dl_ttl_size);
        favSize=findViewById(R.id.fav_ttl_size);
        wechatBlock=findViewById(R.id.wechat_block);
        dlBlock=findViewById(R.id.dl_block);
        favBlock=findViewById(R.id.fav_block);

        // WeChat and Favorites are read from their own paths, as they may be absent from
        // directoryList
        String[] paths = getResources().getStringArray(R.array.initial_folders_paths);
        // Index 1 and the last index require initial_folders_paths to have at least two entries.
        File wechatDir = new File(Environment.getExternalStorageDirectory() + File.separator + paths[1]);
        File favDir = new File(Environment.getExternalStorageDirectory() + File.separator + paths[paths.length - 1]);

        //hide the block of each missing folder
            // WeChat
            if (!wechatDir.exists()) {
                wechatBlock.setVisibility(View.GONE);
            }
            // Requires MainActivity.directoryList to be non-empty, since its first entry is used
            // as the download folder.
            if (!MainActivity.directoryList.get(0).exists()) {
            // Download
            dlBlock.setVisibility(View.GONE);
            }
            if (!favDir.exists()) {
            // Favorites
            favBlock.setVisibility(View.GONE);
            }

        // A missing folder makes listFiles return null, which gives 0 files and 0 bytes.
        CoupleValues wechat = getFolderStatistics(wechatDir);
        wechatNbFiles.setText(wechat.totalFiles+" files");
        wechatSize.setText(reformatSize(wechat.totalSize));

        CoupleValues dl = getFolderStatistics(MainActivity.directoryList.get(0));
        dlNbFiles.setText(dl.totalFiles+" files");
        dlSize.setText(reformatSize(dl.totalSize));

        CoupleValues fav = getFolderStatistics(favDir);
        favNbFiles.setText(fav.totalFiles+" files");
        favSize.setText(reformatSize(fav.totalSize));

        }


    /**
     * An inner class that pairs a file count with a byte total, so one directory listing yields
     * both values.
     */
    public class CoupleValues {
        public final int totalFiles;
        public final long totalSize;

        public CoupleValues(int totalFiles, long totalSize) {
            this.totalFiles = totalFiles;
            this.totalSize = totalSize;
        }
    }

    // Counts the files directly in the folder (subfolders are skipped) and sums their sizes
    public CoupleValues getFolderStatistics(File dir){
        int filesCount=0;
        long directorySize=0;
        // listFiles returns null when the path is not a readable directory; that case falls
        // through to zero counts.
        File [] list = dir.listFiles();
        if (list!=null){
            for (File file : list){
                if (!file.isDirectory()){
                    filesCount++;
                    // Sizes are summed in a long so large folders do not overflow.
                    directorySize+=file.length();
                }
            }
        }
        return new CoupleValues(filesCount, directorySize);
    }

    /**
     * Converts bytes to KB by integer division first, so anything under 1024 bytes shows "0 KB".
     * Above 1,048,576 KB the text is GB with one decimal; from 10,240 KB it is whole MB,
     * truncated; from 1,024 KB it is MB with one decimal; below that it is KB. For example,
     * 5,000,000 bytes is 4882 KB and shows "4.8 MB", while 20,000,000 bytes is 19531 KB and shows
     * "19 MB". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public String reformatSize(long bytes){
        String sizeFinal="";
        long kilobytes=bytes/1024;
        if(kilobytes>1024*1024){
            sizeFinal=String.format("%.1f",(double)kilobytes/(1024*1024))+" GB";
        }else if(kilobytes>=10*1024){
            sizeFinal=kilobytes/1024+" MB";
        }
        else if (kilobytes>=1024){
            sizeFinal=String.format("%.1f",(double)kilobytes/1024)+" MB";
        }
        else{
            sizeFinal=kilobytes+" KB";
        }
        return sizeFinal;
    }
}
