/*
 * Shows a file browser: a strip of folder tabs, a RecyclerView of one folder's entries drawn by
 * FilesAdapter, and two bottom button bars that swap when multi-selection starts or ends. Most
 * state sits in FilesAdapter's static fields (current and start folders, display list, selected
 * positions, sort and layout modes); getListFile fills them and refreshAdapter builds a fresh
 * adapter over them, so navigation calls the two in that order. Selection counters decide which
 * bottom actions stay enabled. Sort, layout and tab choices are loaded from shared preferences in
 * onCreate and saved in onStop, and interstitial ads may be requested on create and restart.
 */
package com.galvatec.fileexplorer;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Registers itself as the SearchView's query listener, so each change to the search text reaches
 * onQueryTextChange, which runs the adapter's filter over the displayed entries.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Single-file shares are copied here before sending. onDestroy deletes the direct children of
     * this folder, as the receiving app may still read a copy after this screen stops.
     */
    public static final File TEMP_DIRECTORY = new File(Environment.getExternalStorageDirectory() + File.separator + "tmp_sending");
    /**
     * Request code for the settings screen; onActivityResult rebuilds the adapter only when this
     * code comes back with RESULT_OK.
     */
    public static final int SETTINGS_RESULTS = 0;
    /**
     * Chance per onCreate that an interstitial is requested. Random.nextFloat returns a value in
     * [0, 1), and a request is made when it is at most 0.3, so about three launches in ten.
     */
    public static final Float AD_HIT_PERCENT_OPENING = 0.3f;
    /**
     * Same chance, used on each onRestart when ads are not turned off.
     */
    public static final Float AD_HIT_PERCENT_RESTART = 0.3f;
    /**
     * Static, so the list outlives a single activity instance; buildFolderList fills it only when
     * it is empty. Index i here pairs with directoryNames at i and with the tab button whose id
     * and child position are i.
     */
    public static ArrayList<File> directoryList = new ArrayList<>();
    /**
     * Tab labels, kept in the same order as directoryList.
     */
    public static ArrayList<String> directoryNames = new ArrayList<>();
    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////// BEGIN /////////////////////////////////////////////////////
    /////////// ADMOB ////////////////////////////////////////////////////////////////
    private InterstitialAd mInterstitialAd;
    /**
     * Read from the "no_ads" preference only in onCreate; onRestart reuses this stored value
     * instead of reading the preference again.
     */
    boolean booleanNoAds;
    /**
     * Set to this activity in onCreate; used for dialogs, the date picker and FileProvider URIs
     * inside listeners.
     */
    public Context mContext;

    /////////////////// END ////////////////////////////////////////////////////////
    ////////// ADMOB ////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    RecyclerView listExplorer = null;
    /**
     * Replaced by a new FilesAdapter on each refreshAdapter call, so handlers read this field at
     * click time instead of keeping an older instance.
     */
    FilesAdapter listAdapter = null;
    /**
     * Built once in onCreate and handed to every adapter that refreshAdapter creates, so taps
     * behave the same after each rebuild.
     */
    ClickListener itemClickListener;
    TextView titleList = null;
    RelativeLayout emptyLayout = null;
    LinearLayout horizontalMenu = null;
    LinearLayout buttonWrapNormal = null;
    LinearLayout buttonWrapActionMode = null;
    /**
     * Set by the action mode callback; the bottom action buttons call setTitle and finish on it,
     * so they assume a mode has been started.
     */
    ActionMode mMode;
    Button currentButton = null;
    SharedPreferences preferences;
    SearchView searchView;
    MenuItem searchMenuItem;
    /**
     * Index of the active tab in directoryList and in horizontalMenu's children; written to
     * "saved_tab" in onStop.
     */
    int currentTab;
    boolean savedSortingAscending;
    int savedSortingMode;
    Button buttonSwitchLayout = null;
    Button buttonRefresh = null;
    Button buttonSelect = null;
    Button buttonSortBy = null;
    Button buttonSortAsc = null;
    Button buttonShare = null;
    Button buttonDelete = null;
    Button buttonAddToFav = null;
    Button buttonRename = null;
    Button buttonSelectAll = null;
    /**
     * Static, assigned in buildFolderList; as that runs only while directoryList is empty, later
     * instances keep the value read at the first build.
     */
    static boolean myFavEnabled;
    /**
     * Destination folder for the add-to-favorites button; each selected file is copied here under
     * its own name.
     */
    static File favDirectory;
    /**
     * Count of selected entries kept beside FilesAdapter's selection. At 0 every file action is
     * disabled, at 1 rename is allowed, and above 1 rename is disabled.
     */
    private int nbItemsSelected = 0;
    /**
     * Count of selected folders; while above 0, share, favorites and rename stay disabled and only
     * delete is offered.
     */
    private int nbFoldersSelected = 0;
    /**
     * Custom cab delete, share
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Starting a mode resets both counters and the select-all toggle, then hides every tab
        // except the current one so the user cannot switch folders while positions are selected.
        // Returning true lets the mode start.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            nbItemsSelected = 0;
            nbFoldersSelected = 0;
            mMode = mode;
            FilesAdapter.multiSelectionMode = true;
            FilesAdapter.selectAllStatus = false;
            hideFoldersMenu(currentTab);
            return true;
        }

        // Only records the mode; returning false tells the framework the menu was not changed.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mMode = mode;
            return false;
        }

        // The mode has no menu items of its own, since every action runs from the bottom button
        // bar, so no item is handled here.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores the tab strip hidden in onCreateActionMode, and re-enables the file actions
            // that a folder selection or an emptied selection may have disabled.
            buildFoldersMenu();
            clearSelection();
            FilesAdapter.multiSelectionMode = false;
            buttonWrapActionMode.setVisibility(View.GONE);
            buttonWrapNormal.setVisibility(View.VISIBLE);
            buttonDelete.setEnabled(true);
            buttonShare.setEnabled(true);
            buttonAddToFav.setEnabled(true);
            buttonRename.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mContext = this;

        listExplorer = findViewById(R.id.list_layout);
        itemClickListener = new ClickListener() {

            @Override
            public void onItemClicked(View v, int position) {
                // The position indexes FilesAdapter.displayFileList, the list as last loaded,
                // sorted or filtered, so it matches the row the user tapped.
                final File file = FilesAdapter.displayFileList.get(position);
                if (FilesAdapter.multiSelectionMode) {
                    // In selection mode a tap toggles the row. Example: tapping a first file sets
                    // the count to 1 and enables all four actions; tapping a second file makes it
                    // 2 and disables rename.
                    if (!FilesAdapter.getSelectionStatus(position)) {
                        nbItemsSelected++;
                        listAdapter.setNewSelection(position);
                        listAdapter.notifyItemChanged(position);
                        if (nbItemsSelected == 1) {
                            buttonDelete.setEnabled(true);
                            buttonShare.setEnabled(true);
                            buttonAddToFav.setEnabled(true);
                            buttonRename.setEnabled(true);
                        }
                        if (nbItemsSelected > 1) {
                            buttonRename.setEnabled(false);
                        }
                        // A selected folder turns off share, favorites and rename at once,
                        // whatever the item count, and raises the folder count that keeps them
                        // off.
                        if (FilesAdapter.displayFileList.get(position).isDirectory()) {
                            nbFoldersSelected++;
                            buttonShare.setEnabled(false);
                            buttonAddToFav.setEnabled(false);
                            buttonRename.setEnabled(false);
                        }
                    } else {
                        // Deselecting lowers the count. Going down to 1 re-enables rename, and
                        // reaching 0 disables every action so none can run on an empty selection.
                        nbItemsSelected--;
                        listAdapter.removeSelection(position);
                        listAdapter.notifyItemChanged(position);
                        if (nbItemsSelected == 1) {
                            buttonRename.setEnabled(true);
                        }
                        if (nbItemsSelected == 0) {
                            buttonDelete.setEnabled(false);
                            buttonShare.setEnabled(false);
                            buttonAddToFav.setEnabled(false);
                            buttonRename.setEnabled(false);
                        }
                        if (FilesAdapter.displayFileList.get(position).isDirectory()) {
                            nbFoldersSelected--;
                            // Share and favorites come back only when the last selected folder
                            // is deselected, and rename only if one item is left.
                            if (nbFoldersSelected == 0) {
                                buttonShare.setEnabled(true);
                                buttonAddToFav.setEnabled(true);
                                buttonRename.setEnabled(nbItemsSelected == 1);
                            }
                        }
                    }
                    // The action bar title shows the running count, for example "2 selected".
                    mMode.setTitle(nbItemsSelected + " selected");
                } else if (file.isDirectory()) {
                    // Outside selection mode a tapped folder becomes the current folder while
                    // startDirectory stays at the tab root, so back navigation can climb up to
                    // that root and no further.
                    FilesAdapter.currentDirectory = file;
                    getListFile(FilesAdapter.currentDirectory);
                    refreshAdapter();
                } else {
                    // A tapped file is handed to another app through openFile.
                    openFile(file);
                }
            }

            @Override
            public boolean onItemLongClicked(View v, int position) {

                // startSupportActionMode runs onCreateActionMode, which resets the counters and
                // sets mMode, so the long-pressed row becomes selection number one and the title
                // call below has a mode to use.
                startSupportActionMode(actionModeCallback);
                buttonWrapNormal.setVisibility(View.GONE);
                buttonWrapActionMode.setVisibility(View.VISIBLE);
                FilesAdapter.multiSelectionMode = true;
                nbItemsSelected++;
                listAdapter.setNewSelection(position);
                // Redraws every row, not just this one, because all rows switch to their
                // selection-mode look.
                listAdapter.notifyDataSetChanged();

                // A long-pressed folder disables the same three actions as a tapped folder in
                // selection mode.
                if (FilesAdapter.displayFileList.get(position).isDirectory()) {
                    nbFoldersSelected++;
                    buttonShare.setEnabled(false);
                    buttonAddToFav.setEnabled(false);
                    buttonRename.setEnabled(false);
                }
                mMode.setTitle(nbItemsSelected + " selected");
                return true;
            }
        };

        // First adapter; refreshAdapter replaces it with a new one whenever a folder is loaded or
        // the layout changes.
        listAdapter = new FilesAdapter(this, itemClickListener);
        // Keeps at most 10 spare row views of view type 0 in the recycler's pool.
        listExplorer.getRecycledViewPool().setMaxRecycledViews(0, 10);
        emptyLayout = findViewById(R.id.empty_folder_layout);
        titleList = findViewById(R.id.folder_path);
        horizontalMenu = findViewById(R.id.horizontal_menu);

        buttonWrapNormal = findViewById(R.id.buttons_wrap_normal_mode);
        buttonWrapActionMode = findViewById(R.id.buttons_wrap_action_mode);
        buttonSwitchLayout = findViewById(R.id.button_switch_layout);
        buttonRefresh = findViewById(R.id.button_refresh);
        buttonSelect = findViewById(R.id.button_select);
        buttonSortBy = findViewById(R.id.button_sort_by);
        buttonSortAsc = findViewById(R.id.button_sort_asc);
        buttonShare = findViewById(R.id.button_share);
        buttonDelete = findViewById(R.id.button_delete);
        buttonAddToFav = findViewById(R.id.button_favorite);
        buttonSelectAll = findViewById(R.id.button_select_all);
        buttonRename = findViewById(R.id.button_rename);
        // Loaded before buildFolderList below, which reads "fav_enabled" from this object.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ////ASK PERMISSION //////////////////////
        if (!checkPermission()) {
            requestPermission();
        }

        // The static tab list is built on the first creation only; a recreated activity reuses it
        // as it stands.
        if (directoryList.size() == 0) {
            buildFolderList();
        }

        // Registers the weekly purge alarm again, as a reboot clears it.
        if (preferences.getBoolean("purge_enabled", false)) {
            // Starts PurgeService only when the "purge_enabled" preference is on.
            startService(new Intent(this, PurgeService.class));
        }

        // Create ads if enabled
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        booleanNoAds = preferences.getBoolean("no_ads", false);

        if (!booleanNoAds) {
            Log.i("ADS", "Ads enabled");
            Float hitOrNot = new Random().nextFloat();
            // When the draw hits, an ad is loaded and shown as soon as it arrives, provided
            // showInterstitial finds the app in the foreground.
            if (hitOrNot <= AD_HIT_PERCENT_OPENING) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
            }
        } else {
            Log.i("ADS", "Ads disabled");
        }

        // create the temp directory if not exists
        if (TEMP_DIRECTORY.exists() || TEMP_DIRECTORY.isDirectory()) {
            Log.i("CreateDir", "Temp directory already exists: " + TEMP_DIRECTORY.getPath());
        } else if (TEMP_DIRECTORY.mkdirs()) {
            Log.i("CreateDir", "Temp directory created: " + TEMP_DIRECTORY.getPath());
        } else {
            Log.w("CreateDir", "Unable to create temp directory: " + TEMP_DIRECTORY.getPath());
        }

        /**
         * Retrieve Sorting Modes saved and set the view
         */
        savedSortingMode = preferences.getInt("sorting_mode", 2);
        savedSortingAscending = preferences.getBoolean("sorting_asc", false);
        FilesAdapter.sortingMode = savedSortingMode;
        FilesAdapter.sortingAscending = savedSortingAscending;

        // set the button icon
        if (FilesAdapter.sortingAscending) {
            buttonSortAsc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottom_sort_desc, 0, 0);
            buttonSortAsc.setText(R.string.descending);
        } else {
            buttonSortAsc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottom_sort_asc, 0, 0);
            buttonSortAsc.setText(R.string.ascending);
        }
        /**
         * retrieve layout saved
         */
        FilesAdapter.layoutMode = preferences.getInt("layout_mode", 0);
        applyLayout();

        /**
         * Retrieve the saved Tab or the first tab
         */
        int firstExisting = 99;
        for (int i = 0; i < directoryList.size(); i++){
            if (directoryList.get(i).exists() && firstExisting == 99){
                firstExisting = i;
            }
        }
        // At least one tab folder exists, so the tab strip can be built and a tab opened.
        if (firstExisting < 99) {
            // The saved tab is used as stored. The first existing folder is the default when
            // nothing was saved yet, or when the saved tab's folder is gone.
            currentTab = preferences.getInt("saved_tab", firstExisting);
            // Only an index past the end is replaced: a saved tab 3 with two tabs listed falls
            // back to firstExisting.
            if (currentTab >= directoryList.size()) {
                currentTab = firstExisting;
            }
            // The buttons must exist first, because activateFolderMenu looks up the highlighted
            // tab by child index.
            buildFoldersMenu();
            activateFolderMenu(currentTab);
        } else {
            // With no existing folder, only the empty view is shown and the normal button bar is
            // hidden.
            emptyLayout.setVisibility(View.VISIBLE);
            buttonWrapNormal.setVisibility(View.GONE);
        }

        ////////////////////// On CLICK BUTTONS ///////////////////////////////////////
        buttonSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1, builds a fresh adapter, then swaps the layout manager and
                // the button's icon and label.
                if (FilesAdapter.layoutMode == 0) {
                    FilesAdapter.layoutMode = 1;
                } else {
                    FilesAdapter.layoutMode = 0;
                }
                refreshAdapter();
                applyLayout();
            }
        });
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current folder in place and notifies the current adapter instead of
                // building a new one.
                getListFile(FilesAdapter.currentDirectory);
                listAdapter.notifyDataSetChanged();
            }
        });

        // Shared by the select button and the select-all button, so both open the same choice
        // dialog.
        final View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Strings to Show In Dialog with Radio Buttons
                final CharSequence items[] = MainActivity.this.getResources().getStringArray(R.array.select_choices);

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                builder.setTitle("Select files");
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Choice 0 selects every shown entry and choice 1 asks for a date; any
                        // other index closes nothing and does nothing.
                        switch (item) {
                            case 0:
                                dialog.dismiss();
                                if (FilesAdapter.displayFileList.isEmpty()) {
                                    Toast.makeText(MainActivity.this, "No files to select", Toast.LENGTH_SHORT).show();
                                } else {
                                    // selectAll returns {items selected, folders selected}; both
                                    // counters take these values so later taps update them
                                    // correctly.
                                    int[] nbSelected = selectAll();
                                    nbItemsSelected = nbSelected[0];
                                    nbFoldersSelected = nbSelected[1];
                                    mMode.setTitle(nbItemsSelected + " selected");
                                    if (nbFoldersSelected > 0) {
                                        buttonShare.setEnabled(false);
                                        buttonAddToFav.setEnabled(false);
                                        buttonRename.setEnabled(false);
                                    }
                                }
                                break;
                            case 1:
                                dialog.dismiss();
                                // The picker opens on today's date.
                                Calendar currentDate = Calendar.getInstance();

                                final DatePickerDialog datePickerDialog =
                                        new DatePickerDialog(mContext,
                                                new DatePickerDialog.OnDateSetListener() {
                                                    @Override
                                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                                        Calendar selectedDate = Calendar.getInstance();
                                                        // Calendar.set changes only the date, so the current
                                                        // time of day stays. Picking a day at 15:00 selects
                                                        // files last modified before 15:00 that day; the
                                                        // month is zero-based in both the picker and
                                                        // Calendar.
                                                        selectedDate.set(year, month, day);

                                                        if (FilesAdapter.displayFileList.isEmpty()) {
                                                            Toast.makeText(MainActivity.this, "No files to select", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // Only files are selected by date, never folders,
                                                            // and the returned count replaces the item counter.
                                                            nbItemsSelected = selectAllFilesOlderThan(selectedDate);
                                                            mMode.setTitle(nbItemsSelected + " selected");
                                                        }
                                                    }
                                                }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

                                datePickerDialog.show();
                                if (nbFoldersSelected > 0) {
                                    buttonShare.setEnabled(false);
                                    buttonAddToFav.setEnabled(false);
                                    buttonRename.setEnabled(false);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        };

        buttonSelect.setOnClickListener(selectListener);

        buttonSortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Strings to Show In Dialog with Radio Buttons
                final CharSequence items[] = MainActivity.this.getResources().getStringArray(R.array.sort_by_choices);

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                builder.setTitle("Sort files...");
                // The dialog starts with the current mode checked, and the chosen index is stored
                // directly as the new sorting mode.
                builder.setSingleChoiceItems(items, FilesAdapter.sortingMode, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Reloading the folder applies the new mode, since sorting happens in
                        // getListFile.
                        FilesAdapter.sortingMode = item;
                        getListFile(FilesAdapter.currentDirectory);
                        refreshAdapter();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        buttonSortAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the order, reloads and re-sorts the folder, then updates the button to
                // offer the opposite order.
                FilesAdapter.sortingAscending = !FilesAdapter.sortingAscending;
                getListFile(FilesAdapter.currentDirectory);
                refreshAdapter();

                if (FilesAdapter.sortingAscending) {
                    buttonSortAsc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottom_sort_desc, 0, 0);
                    buttonSortAsc.setText(R.string.descending);
                } else {
                    buttonSortAsc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottom_sort_asc, 0, 0);
                    buttonSortAsc.setText(R.string.ascending);
                }
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single file is copied into TEMP_DIRECTORY and the copy is sent. Several items
                // are shared by URIs to the originals. If the copy fails, the error is only logged
                // and nothing is sent.
                if (FilesAdapter.mSelection.size() == 1) {
                    // mSelection holds positions into displayFileList, not files, so it is read
                    // against the list that is shown now.
                    int position = FilesAdapter.mSelection.get(0);
                    File oldFileSrc = FilesAdapter.displayFileList.get(position);

                    // The copy keeps the source name, so sharing another file with the same name
                    // replaces the earlier copy; FileUtils.copyFile writes over an existing
                    // target.
                    File newFile = new File(TEMP_DIRECTORY + File.separator + oldFileSrc.getName());

                    // Create a copy of the file to send
                    try {
                        FileUtils.copyFile(oldFileSrc, newFile);
                        sendFile(newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The selection is cleared and the mode finished whether or not the copy
                    // worked.
                    FilesAdapter.multiSelectionMode = false;
                    clearSelection();
                    mMode.finish();
                } else {
                    // Several entries go out as one ACTION_SEND_MULTIPLE with a wildcard type; the
                    // read-grant flag lets the receiving app open the content URIs.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("*/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ArrayList<Uri> files = new ArrayList<>();
                    for (int position : FilesAdapter.mSelection) {

                        File shareFile = FilesAdapter.displayFileList.get(position);
                        // The authority must match the FileProvider declared for this package, and
                        // the file must lie under one of its configured paths, or getUriForFile
                        // throws IllegalArgumentException.
                        Uri shareFileUri = FileProvider.getUriForFile(
                                mContext,
                                getPackageName() + ".provider",
                                shareFile);
                        files.add(shareFileUri);
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    // With no app able to take the intent, only a toast is shown; the selection is
                    // still cleared.
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(shareIntent, "Send file(s) using:"));
                    } else {
                        Toast.makeText(MainActivity.this, "No Application found to send the file(s)", Toast.LENGTH_SHORT).show();
                    }
                    FilesAdapter.multiSelectionMode = false;
                    clearSelection();
                    mMode.finish();
                }
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogCustom);
                // The count in the title includes selected folders as well as files.
                builder.setTitle("Confirm delete " + FilesAdapter.mSelection.size() + " files?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nbItemsSelected = 0;
                        int nbFilesNotDeleted = 0;

                        // Each selected entry is removed with its contents; a folder that is only
                        // partly removed counts as one failure.
                        for (int position : FilesAdapter.mSelection) {
                            File deleteFile = FilesAdapter.displayFileList.get(position);
                            if (!deleteRecursive(deleteFile)) {
                                nbFilesNotDeleted++;
                            }
                        }
                        if (nbFilesNotDeleted == 0) {
                            Toast.makeText(MainActivity.this, "File(s) successfully deleted", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Error, cannot delete " + nbFilesNotDeleted + " file(s)", Toast.LENGTH_SHORT).show();
                        }
                        // Selection is cleared and the mode closed before the reload, because the
                        // old positions no longer match the new listing.
                        FilesAdapter.multiSelectionMode = false;
                        clearSelection();
                        mMode.finish();
                        getListFile(FilesAdapter.currentDirectory);

                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.show();
            }
        });

        buttonAddToFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every selected file is copied into favDirectory; a same-name file already there
                // is overwritten, and a toast is shown for each copy that works.
                for (int position : FilesAdapter.mSelection) {
                    File srcFile = FilesAdapter.displayFileList.get(position);
                    File dstFile = new File(favDirectory + File.separator + srcFile.getName());

                    try {
                        FileUtils.copyFile(srcFile, dstFile);
                        Toast.makeText(MainActivity.this, "File(s) added to favorites", Toast.LENGTH_SHORT).show();
                        // update lastModification
                        dstFile.setLastModified(System.currentTimeMillis());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FilesAdapter.multiSelectionMode = false;
                clearSelection();
                mMode.finish();
            }
        });

        buttonRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename works on the first selected position; the button is enabled only while
                // one item is selected.
                final int pos = FilesAdapter.mSelection.get(0);

                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Rename file");

                // Set up the input
                final EditText input = new EditText(mContext);
                // The field starts with the current name, extension included, so the user edits
                // rather than retypes it.
                input.setText(FilesAdapter.displayFileList.get(pos).getName());
                input.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open for the dialog's text field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = input.getText().toString();

                        // The new name is resolved inside the current folder; renameTo returning
                        // false leads to the error toast and no reload.
                        File newFile = new File(FilesAdapter.currentDirectory, newName);

                        if (FilesAdapter.displayFileList.get(pos).renameTo(newFile)) {
                            getListFile(FilesAdapter.currentDirectory);
                            Toast.makeText(MainActivity.this, "File renamed", Toast.LENGTH_SHORT).show();
                            listAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MainActivity.this, "Error when renaming", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

                // The mode closes right after the dialog appears; pos was read earlier, so the OK
                // handler still knows which entry to rename.
                FilesAdapter.multiSelectionMode = false;
                clearSelection();
                mMode.finish();
            }
        });

        buttonSelectAll.setOnClickListener(selectListener);

        //////////////////// END ON CLICK BUTTONS//////////////////////////////////////

        // create the default Preference values
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    }

    @Override
    protected void onStop() {
        // Saves sort mode, sort direction, active tab and layout so the next onCreate restores
        // them; apply writes in the background.
        super.onStop();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("sorting_mode", FilesAdapter.sortingMode);
        editor.putBoolean("sorting_asc", FilesAdapter.sortingAscending);
        editor.putInt("saved_tab", currentTab);
        editor.putInt("layout_mode", FilesAdapter.layoutMode);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // Only direct children are deleted; a subfolder that is not empty stays, because
        // File.delete fails on it.
        super.onDestroy();
        // Delete files in the temp folder
        String[] children = TEMP_DIRECTORY.list();
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                new File(TEMP_DIRECTORY, children[i]).delete();
            }
        }
    }

    @Override
    protected void onRestart() {

        // The folder is listed again because files may have changed while the screen was stopped;
        // the current adapter is only notified.
        super.onRestart();
        getListFile(FilesAdapter.currentDirectory);
        listAdapter.notifyDataSetChanged();

        // Show an ad
        if (!booleanNoAds) {
            // Same random draw as in onCreate, using the restart chance.
            Log.i("ADS", "Ads enabled");
            Float hitOrNot = new Random().nextFloat();
            if (hitOrNot <= AD_HIT_PERCENT_RESTART) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                Log.i("ADMOB", "onRestart: request ad");
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
            } else {
                Log.i("ADS", "Ads disabled");
            }
        }
        Log.i("ADMOB", "onRestart: no ad requested");
    }

    /**
     * Lists a folder into FilesAdapter and toggles the empty view. A path that is not a directory
     * changes nothing, and a listing that comes back null is treated as an empty folder. The
     * "hide_folders" preference, default true, is read on every call, so a settings change takes
     * effect at the next listing.
     */
    public void getListFile(File directory) {

        //Check the permission
        if (!checkPermission()) {
            requestPermission();
        }

        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            List<File> allFiles;

            if (fList == null) {
                allFiles = new ArrayList<>();
            } else {
                // Arrays.asList gives a fixed-size list whose removeAll would throw, so a
                // LinkedList copy is made that folders can be removed from.
                allFiles = new LinkedList<>(Arrays.asList(fList));
            }

            FilesAdapter.hideFolders = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_folders", true);

            //remove folders if necessary
            if (FilesAdapter.hideFolders) {
                List<File> foldersToRemove = new ArrayList<>();

                for (File currentFile : allFiles) {
                    if (currentFile.isDirectory()) {
                        foldersToRemove.add(currentFile);
                    }
                }
                allFiles.removeAll(foldersToRemove);
            }

            // set the list and sort it
            FilesAdapter.setAdapterFileList(allFiles);
            FilesAdapter.sortDisplayList();

            // The header shows the full path of the folder now listed.
            titleList.setText(directory.getAbsolutePath());
            if (FilesAdapter.displayFileList.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                buttonWrapNormal.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                buttonWrapNormal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new adapter over FilesAdapter's static lists and attaches it, which makes every row
     * redraw with the current layout mode, filter result and selection. It does not re-read the
     * folder, so callers run getListFile first when the contents may have changed.
     */
    public void refreshAdapter() {
        if (FilesAdapter.displayFileList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            buttonWrapNormal.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            buttonWrapNormal.setVisibility(View.VISIBLE);
        }

        listAdapter = new FilesAdapter(this, itemClickListener);
        listExplorer.setAdapter(listAdapter);

    }

    /**
     * Creates one tab button per directoryList entry, its id set to the index. removeAllViews
     * comes first, so running it again, as onDestroyActionMode does, rebuilds the strip without
     * duplicates and restores tabs that hideFoldersMenu hid.
     */
    public void buildFoldersMenu() {
        horizontalMenu.removeAllViews();
        for (int i = 0; i < directoryList.size(); i++) {
            Button newBtn = new Button(this);
            newBtn.setId(i);
            newBtn.setText(directoryNames.get(i));
            horizontalMenu.addView(newBtn);

            final int tabId = i;
            /////// On Click Tabs ///////////////////
            newBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    currentTab = tabId;
                    activateFolderMenu(tabId);

                    // searchMenuItem is assigned in onCreateOptionsMenu; switching tabs closes an
                    // open search.
                    searchMenuItem.collapseActionView();
                }
            });
        }
    }

    /**
     * Styles every tab as inactive and then highlights tabId. It sets both start and current
     * folder to that tab's root, which is where back navigation stops, then lists the folder and
     * rebuilds the adapter.
     */
    public void activateFolderMenu(int tabId) {
        for (int j = 0; j < horizontalMenu.getChildCount(); j++) {
            Button button = (Button) horizontalMenu.getChildAt(j);
            button.setBackgroundResource(R.color.button_background);
            button.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.inactive_button));
            button.setPadding(10, 10, 10, 10);
        }
        currentButton = (Button) horizontalMenu.getChildAt(tabId);
        currentButton.setBackgroundResource(R.drawable.download_active_button_background);
        currentButton.setTextColor(ContextCompat.getColor(this, R.color.active_button));
        FilesAdapter.startDirectory = directoryList.get(tabId);
        FilesAdapter.currentDirectory = directoryList.get(tabId);
        getListFile(FilesAdapter.currentDirectory);
        refreshAdapter();
    }

    /**
     * Hides every tab except tabId and makes that one plain and unclickable, so the folder cannot
     * change while positions are selected.
     */
    public void hideFoldersMenu(int tabId) {
        for (int j = 0; j < directoryList.size(); j++) {
            if (j != tabId) {
                Button button = (Button) horizontalMenu.getChildAt(j);
                button.setVisibility(View.GONE);
            }
        }

        horizontalMenu.getChildAt(tabId).setBackground(null);
        horizontalMenu.getChildAt(tabId).setBackgroundColor(ContextCompat.getColor(this, R.color.button_background));
        horizontalMenu.getChildAt(tabId).setClickable(false);
    }

    /**
     * Mode 0 uses a vertical list and any other value a two-column grid; the button then offers
     * the other mode.
     */
    public void applyLayout() {
        if (FilesAdapter.layoutMode == 0) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            listExplorer.setLayoutManager(mLayoutManager);
            buttonSwitchLayout.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottom_view_grid, 0, 0);
            buttonSwitchLayout.setText(R.string.grid);
        } else {
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            listExplorer.setLayoutManager(mLayoutManager);
            buttonSwitchLayout.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottom_view_list, 0, 0);
            buttonSwitchLayout.setText(R.string.list);
        }
    }

    @Override
    public void onBackPressed() {
        // At the tab root back closes the activity; anywhere deeper it moves to the parent folder
        // and reloads. File.equals compares the path names.
        if (FilesAdapter.currentDirectory.equals(FilesAdapter.startDirectory)) {
            finish();
        } else {
            FilesAdapter.currentDirectory = FilesAdapter.currentDirectory.getParentFile();
            getListFile(FilesAdapter.currentDirectory);
            refreshAdapter();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The search field is shown expanded. While the search item is open every menu item is
        // hidden, and closing it invalidates the menu so it is rebuilt, which also reapplies the
        // no-ads rule below.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(this);

        // assign event handler
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // hide the menu items while searching
                setItemsVisibility(menu, false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // show the menu items again
                setItemsVisibility(menu, true);
                supportInvalidateOptionsMenu();
                return true;
            }
        });

        // hide the "No Ads" item if necessary
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Hides the "No Ads" entry once the "no_ads" preference is set.
        if (preferences.getBoolean("no_ads", false)) {
            menu.findItem(R.id.no_ads).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the visibility of each item in the menu, the search item included.
     */
    private void setItemsVisibility(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets the SearchView perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The adapter is rebuilt once the filter has published its list on the main thread.
        listAdapter.getFilter().filter(s, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                refreshAdapter();
            }
        });
        Toast.makeText(this, s, Toast.LENGTH_SHORT);
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Same upward move as the back key, except that at the tab root a toast is shown
            // instead of closing the screen.
            case R.id.backward:
                Log.i("Debug", "Current directory is :" + FilesAdapter.currentDirectory.getPath());
                if (FilesAdapter.currentDirectory.equals(FilesAdapter.startDirectory)) {
                    Toast.makeText(this, "Reached download folder root", Toast.LENGTH_SHORT).show();
                } else {
                    FilesAdapter.currentDirectory = FilesAdapter.currentDirectory.getParentFile();
                    getListFile(FilesAdapter.currentDirectory);
                    refreshAdapter();
                }
                break;

            case R.id.settings:
                Intent settingActivity = new Intent(this, SettingsActivity.class);
                // Started for a result so that onActivityResult can rebuild the adapter when
                // settings return.
                startActivityForResult(settingActivity, SETTINGS_RESULTS);
                break;

            case R.id.no_ads:
                Intent removeAdsActivity = new Intent(this, RemoveAdsActivity.class);
                startActivity(removeAdsActivity);
                break;

            case R.id.stats:
                Intent statsActivity = new Intent(this, StatsActivity.class);
                startActivity(statsActivity);
                break;
        }

        // Every item, matched or not, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_RESULTS && resultCode == RESULT_OK) {
            refreshAdapter();
        }
    }

    /**
     * Opens a file in another app through a content URI. The extension is the text after the last
     * dot, lowercased; "report.PDF" gives "pdf". A name without a dot uses the whole name, since
     * lastIndexOf returns -1. An unknown extension gives a null MIME type.
     */
    public void openFile(File file) {
        Uri uri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                file
        );

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String fileExtension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());

        intent.setDataAndType(uri, mimeType);
        // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "No Application found to open the file", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the children first, because File.delete fails on a folder that still has contents.
     * Only the top entry's result is returned, so a child that cannot be deleted shows up as this
     * folder failing.
     */
    boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles() returns null when the folder cannot be read
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        return fileOrDirectory.delete();
    }

    /**
     * Sends one file through a chooser as an ACTION_SEND stream, with the MIME type taken from the
     * extension the same way as in openFile.
     */
    public void sendFile(File file) {
        Uri fileUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                file
        );

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        String fileExtension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setType(mimeType);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Send file using"));
        } else {
            Toast.makeText(MainActivity.this, "No Application found to send the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * True only when write access to external storage has been granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // When the system says a rationale should be shown, only a toast appears and no request is
        // made this time.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                boolean writeAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (writeAccepted) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Starts selection mode, clears any earlier selection and selects each file whose last
     * modification is strictly before the picked instant; folders are skipped but still advance
     * the index, so positions stay aligned with displayFileList. Returns how many files were
     * selected.
     */
    public int selectAllFilesOlderThan(Calendar datePicked) {
        int nbSelected = 0;
        Date selectedDate = datePicked.getTime();
        startSupportActionMode(actionModeCallback);
        buttonWrapNormal.setVisibility(View.GONE);
        buttonWrapActionMode.setVisibility(View.VISIBLE);
        FilesAdapter.multiSelectionMode = true;
        clearSelection();
        int index = 0;
        for (File listFile : FilesAdapter.displayFileList) {
            Date fileDate = new Date(listFile.lastModified());
            if (selectedDate.after(fileDate) && !listFile.isDirectory()) {
                listAdapter.setNewSelection(index);
                listAdapter.notifyItemChanged(index);
                nbSelected++;
            }

            index++;
        }
        return nbSelected;
    }

    /**
     * Returns {items, folders}. clearSelection runs first, then the mode is started. When
     * selectAllStatus is false, every shown entry is selected and folders are counted; the flag is
     * then flipped. When it was true, nothing is selected and {0, 0} is returned.
     */
    public int[] selectAll() {
        int selected[] = new int[2];
        int foldersSelected = 0;
        int filesSelected = 0;
        clearSelection();
        startSupportActionMode(actionModeCallback);
        buttonWrapNormal.setVisibility(View.GONE);
        buttonWrapActionMode.setVisibility(View.VISIBLE);

        FilesAdapter.multiSelectionMode = true;
        if (!FilesAdapter.selectAllStatus) {
            int index = 0;
            filesSelected = FilesAdapter.displayFileList.size();
            for (File listFile : FilesAdapter.displayFileList) {

                listAdapter.setNewSelection(index);
                index++;
                if (listFile.isDirectory()) {
                    foldersSelected++;
                }
                listAdapter.notifyItemChanged(index);
            }
        }
        FilesAdapter.selectAllStatus = !FilesAdapter.selectAllStatus;

        selected[0] = filesSelected;
        selected[1] = foldersSelected;

        return selected;
    }

    /**
     * Replaces the selection with a new empty list and redraws; with nothing shown the old
     * selection is left as it is.
     */
    public void clearSelection() {
        if (FilesAdapter.displayFileList.size() > 0) {
            FilesAdapter.mSelection = new ArrayList<>();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the ad only once it has loaded and only while the whole app process is at least
     * STARTED, so an ad arriving after the user left is skipped.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            Lifecycle.State currentState = lifecycle.getCurrentState();
            if (currentState.isAtLeast(Lifecycle.State.STARTED)) {
                mInterstitialAd.show();
            } else {
                Log.d("AppInBackground", "App Is In Background Ad Is Not Going To Show");
            }
        }
    }

    private void buildFolderList() {
        // Paths and names are read in parallel: entry i of one array pairs with entry i of the
        // other.
        String[] initialPaths = getResources().getStringArray(R.array.initial_folders_paths);
        String[] initialNames = getResources().getStringArray(R.array.initial_folders_names);
        // The public Downloads folder is always the first tab. If it is missing, the first
        // configured path under the storage root is created and used instead, with the first
        // configured name.
        File mainFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
        );
        if (!mainFolder.exists()) {
            mainFolder = new File(Environment.getExternalStorageDirectory() + File.separator + initialPaths[0]);
            mainFolder.mkdirs();
        }

        directoryList.add(mainFolder);
        directoryNames.add(initialNames[0]);

        // Initialize FavDirectory, and create its folder if enabled
        this.myFavEnabled = preferences.getBoolean("fav_enabled", false);
        // The last configured path doubles as the favorites folder, set even while favorites are
        // off so that adding to favorites works once they are turned on. It is created before the
        // loop below, so when favorites are enabled, the loop's exists() check finds it and it
        // becomes a tab.
        this.favDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + initialPaths[initialPaths.length - 1]);
        if (this.myFavEnabled) {
            if (!this.favDirectory.exists()) {
                if(this.favDirectory.mkdirs()){
                    Log.i("CreateDir", "Favorites folder successfully created " + TEMP_DIRECTORY.getPath());
                }
            }
        }

        // Starts at 1 because index 0 was used for the main folder. Each later path becomes a tab
        // only if its folder exists at this moment, so a path of four entries can give from one to
        // four tabs.
        for (int i = 1; i < initialPaths.length; i++) {
            File tabFolder = new File(Environment.getExternalStorageDirectory() + File.separator + initialPaths[i]);
            if (tabFolder.exists()) {
                directoryList.add(tabFolder);
                directoryNames.add(initialNames[i]);
            }
        }
    }
}
