/*
 * Shows a directory's files as RecyclerView rows in a list or grid layout, with icons, sizes,
 * dates and multi-selection checkboxes. All shared state is static: the file lists, the selection,
 * the layout and sort modes, and the context, so every instance and other classes see the same
 * values. setAdapterFileList installs a list, sortDisplayList orders it with FileComparator, and
 * the search filter swaps displayFileList for a name-matched subset of the full list. Binding
 * reads displayFileList by position and, in grid mode, starts an ImageDownloaderTask that
 * onViewRecycled cancels. Row clicks go to the ClickListener with the holder's position.
 */
package com.galvatec.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> implements Filterable {

    /**
     * Unfiltered entries of the current directory; the search filter always matches against this
     * list, never against the displayed one.
     */
    static List<File> fullDirectoryFileList = new ArrayList<File>();
    /**
     * The list that rows show; every adapter position and every entry of mSelection indexes into
     * it.
     */
    static List<File> displayFileList = new ArrayList<>();
    /**
     * Selected positions stored as boxed Integers, so contains and remove work by value; they are
     * indices, so they follow the row index, not the file, when the display list is re-sorted or
     * filtered.
     */
    static ArrayList<Integer> mSelection = new ArrayList<>();

    static File startDirectory;
    static File currentDirectory;

    private static LayoutInflater mInflater;
    /**
     * Public because ImageDownloaderTask reads it to open files; it is set only in the
     * constructor, so an adapter must exist before any thumbnail task runs.
     */
    public static Context mContext;

    static boolean selectAllStatus = false;
    static boolean multiSelectionMode = false;
    static boolean hideFolders = false;

    ClickListener mListener;

    private FileSearchFilter fileFilter;

    /**
     * Grid placeholder scaled to 200x282, the same box the PDF thumbnails fit into; if decoding or
     * scaling throws, the exception is swallowed and the field keeps whatever value it had
     * reached.
     */
    private static Bitmap defaultBitmap;

    /**
     * onCreateViewHolder inflates the grid layout for any value other than 0, while display treats
     * only 1 as grid.
     */
    static int layoutMode = 0; //0: list, 1: grid
    static int paddingIconPX;
    /**
     * Any other value makes FileComparator fall back to ascending name order.
     */
    static int sortingMode; // 0 = name; 1 = size; 2 = date;
    static boolean sortingAscending;


    public FilesAdapter(@NonNull Context context, ClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mListener = listener;
        try {
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_bitmap);
            // The filter flag is false, so scaling uses nearest-neighbour sampling.
            defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, 200, 282, false);
        } catch (Exception e) {/*nothing*/}

        // Converts 40 dp to pixels with rounding: at density 2.75, 40 * 2.75 + 0.5 = 110.5,
        // truncated to 110 px.
        paddingIconPX = (int) (40 * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getItemCount() {
        return displayFileList.size();
    }

    /**
     * Holds one row's views and the thumbnail task it last started; holders are reused for other
     * positions.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView fileType;
        TextView title;
        TextView fileDate;
        TextView fileSize;
        ImageView fileSelect;
        LinearLayout fileInfo;
        ImageDownloaderTask holderImageDownloaderTask;

        int currentPosition;

        public ViewHolder(View itemView) {
            super(itemView);

            fileType = itemView.findViewById(R.id.imgIcon);
            title = itemView.findViewById(R.id.txtTitle);
            fileDate = itemView.findViewById(R.id.txtDate);
            fileSize = itemView.findViewById(R.id.txtSize);
            fileSelect = itemView.findViewById(R.id.selectCheckBox);
            fileInfo = itemView.findViewById(R.id.txtFileInfo);

            fileSize.setText("");
        }

        /**
         * Every property is reset before branching (icon, alpha, padding, colours) because a
         * reused holder still carries the previous file's state.
         */
        public void display(int position) {

            final File currentFile = displayFileList.get(position);
            // Text after the last dot, lowercased; without a dot lastIndexOf gives -1, so "README"
            // yields "readme", which matches no known type.
            String extension = currentFile.getName().substring(currentFile.getName().lastIndexOf(".") + 1).toLowerCase();

            /** INITIALIZATION */

            Drawable defaultDrawable = mContext.getResources().getDrawable(R.drawable.ic_file);
            fileType.setImageDrawable(defaultDrawable);

            title.setTextColor(Color.parseColor("#3c3f41"));
            if (mSelection.contains(position)) {
                fileSelect.setImageResource(R.drawable.ic_selected_item);
                // Only grid mode dims selected icons; the unselected branch resets alpha to 1 so a
                // reused holder is not left dimmed.
                if (layoutMode == 1) {
                    fileType.setAlpha(0.5f);
                }
            } else {
                fileSelect.setImageResource(R.drawable.ic_select_empty_list);
                fileType.setAlpha(1f);
            }
            if (layoutMode == 1) {
                fileType.setPadding(paddingIconPX, paddingIconPX, paddingIconPX, paddingIconPX);
            }

            /** DIRECTORY */

            if (currentFile.isDirectory()) {
                title.setTextColor(Color.BLACK);
                fileType.setImageResource(R.drawable.ic_folder);
                fileSize.setText("");
            } else {

                /** THUMBNAILS (grid only) */

                if ((extension.equals("pdf") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("mp4"))
                        && layoutMode == 1) {

                    // Padding is removed so the thumbnail fills the cell instead of sitting inside
                    // the icon padding.
                    fileType.setPadding(0, 0, 0, 0);
                    fileType.setImageBitmap(defaultBitmap);
                    // The holder keeps the task so onViewRecycled can cancel it; until the task
                    // finishes, the default bitmap shows.
                    holderImageDownloaderTask = new ImageDownloaderTask(fileType);
                    holderImageDownloaderTask.execute(currentFile);
                    fileSize.setText(getFileSizeLabel(currentFile));

                    // The grid uses its own empty-checkbox drawable, replacing the list one set
                    // above.
                    if (!mSelection.contains(position)) {
                        fileSelect.setImageResource(R.drawable.ic_select_empty_grid);
                    }

                /** FILES */

                } else {
                    fileType.setImageResource(getIcon(currentFile));
                    fileSize.setText(getFileSizeLabel(currentFile));
                }
            }

            title.setText(currentFile.getName());

            /** DATE */
            Date lastModDate = new Date(currentFile.lastModified());
            // Uses the device locale's default date style.
            String formattedDate = DateFormat.getDateInstance().format(lastModDate);
            fileDate.setText(formattedDate);

            // The cast assumes fileInfo's parent is a RelativeLayout in both item layouts;
            // otherwise it throws ClassCastException.
            RelativeLayout.LayoutParams fileInfoLayoutParams = (RelativeLayout.LayoutParams) fileInfo.getLayoutParams();

            // In multi-selection mode the checkbox is shown and the info block is no longer pinned
            // to the right edge; outside it the checkbox is GONE, taking no space.
            if (multiSelectionMode) {
                fileInfoLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fileSelect.setVisibility(View.VISIBLE);
            } else {
                fileInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fileSelect.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        if (layoutMode == 0) {
            view = inflater.inflate(R.layout.list_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.grid_item, parent, false);
        }

        // Final so the listeners below can ask the holder for its position at click time, which
        // may differ from its position when it was created.
        final ViewHolder mViewHolder = new ViewHolder(view);



        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClicked(v, mViewHolder.getPosition());
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onItemLongClicked(v, mViewHolder.getPosition());
                // Returning true consumes the long press, so no click follows it; the listener's
                // own boolean result is not used.
                return true;
            }
        });

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Stored before display so the holder knows its position during and after binding.
        holder.currentPosition = position;
        holder.display(position);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Cancelling stops the task's onPostExecute from running, so an old thumbnail cannot land
        // in a view now showing another file.
        if (holder.holderImageDownloaderTask != null)
            holder.holderImageDownloaderTask.cancel(true);
    }

    public void setNewSelection(Integer position) {
        // Adds without checking for duplicates; adding the same position twice means one
        // removeSelection leaves it selected.
        mSelection.add(position);
    }

    public void removeSelection(Integer position) {
        // The Integer parameter selects List.remove(Object), removing the value; an int argument
        // would remove by index instead.
        mSelection.remove(position);
    }

    public static boolean getSelectionStatus(Integer position) {
        return mSelection.contains(position);
    }

    public static void setAdapterFileList(List<File> fileList) {
        // Both fields point at the same list object, so sortDisplayList also reorders the full
        // list until a filter publishes a different list.
        fullDirectoryFileList = fileList;
        displayFileList = fileList;
    }

    public static void sortDisplayList() {
        // Sorts in place, reading sortingMode and sortingAscending as they are at call time.
        Collections.sort(displayFileList, new FileComparator());
    }

    /**
     * Orders directories first, then files by the current sorting mode and direction.
     */
    public static class FileComparator implements Comparator<File> {
        /**
         * Directories always come before files in either direction, then ties are ordered by the
         * mode. Example: size mode, descending, files of 10 and 20 bytes: o2Size.compareTo(o1Size)
         * is positive, so the 20-byte file comes first.
         */
        @Override
        public int compare(File o1, File o2) {
            // Boxed to Long so compareTo can be used for the size and date orders.
            Long o1Size = o1.length();
            Long o2Size = o2.length();
            Long o1Date = o1.lastModified();
            Long o2Date = o2.lastModified();

            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            } else if (!o1.isDirectory() && o2.isDirectory()) {
                return 1;
            } else if (sortingMode == 0 && sortingAscending) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            } else if (sortingMode == 0 && !sortingAscending) {
                return o2.getName().compareToIgnoreCase(o1.getName());
            } else if (sortingMode == 1 && sortingAscending) {
                return o1Size.compareTo(o2Size);
            } else if (sortingMode == 1 && !sortingAscending) {
                return o2Size.compareTo(o1Size);
            } else if (sortingMode == 2 && sortingAscending) {
                return o1Date.compareTo(o2Date);
            } else if (sortingMode == 2 && !sortingAscending) {
                return o2Date.compareTo(o1Date);
            }
            // Reached only for a sortingMode other than 0, 1 or 2.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }


    /**
     * Search view
     */

    @Override
    public Filter getFilter() {
        // Created once and reused for the adapter's lifetime.
        if (fileFilter == null) {
            fileFilter = new FileSearchFilter();
        }

        return fileFilter;
    }

    /**
     * Case-insensitive substring match of the query against file names.
     */
    private class FileSearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty query publishes the full list object itself, restoring every row.
            if (constraint != null && constraint.length() != 0) {
                List<File> tempFullDirectoryFileList = new ArrayList<>();

                for (File file : fullDirectoryFileList) {
                    // Both sides are lowercased, so "Rep" matches "report.PDF".
                    if (file.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempFullDirectoryFileList.add(file);
                    }
                }

                results.values = tempFullDirectoryFileList;
                results.count = tempFullDirectoryFileList.size();
            } else {
                results.values = fullDirectoryFileList;
                results.count = fullDirectoryFileList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread, so the list is never swapped while rows are laid out.
            displayFileList = (List<File>) results.values;
        }
    }

    /**
     * Utilities
     */

    public static String getFileSizeLabel(File file) {
        // Integer division truncates: 1023 bytes gives 0 Kb.
        long sizeKb = file.length() / 1024;

        // 15,728,640 bytes is 15360 Kb, shown as "15 Mb"; 1536 Kb falls in the middle band as "1.5
        // Mb" (decimal separator from the default locale); 500 Kb stays "500 Kb".
        if (sizeKb >= 10*1024) {
            return sizeKb / 1024 + " Mb";
        } else if (sizeKb >= 1024) {
            return String.format("%.1f", (double) sizeKb / 1024) + " Mb";
        } else {
            return sizeKb + " Kb";
        }
    }

    /**
     * Maps an extension to a type icon; unknown extensions or names without a dot get the generic
     * file icon.
     */
    public static int getIcon(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();

        if (extension.equals("pdf")) {
            return R.drawable.ic_file_pdf;
        } else if (extension.equals("csv")) {
            return R.drawable.ic_file_csv;
        } else if (extension.equals("doc") || extension.equals("docx")) {
            return R.drawable.ic_file_doc;
        } else if (extension.equals("xls") || extension.equals("xlsx") || extension.equals("xlsm")) {
            return R.drawable.ic_file_xls;
        } else if (extension.equals("ppt") || extension.equals("pptx")) {
            return R.drawable.ic_file_ppt;
        } else if (extension.equals("mp4")) {
            return R.drawable.ic_file_mp4;
        } else if (extension.equals("mp3") || extension.equals("wav") || extension.equals("m4a")) {
            return R.drawable.ic_file_mp3;
        } else if (extension.equals("txt")) {
            return R.drawable.ic_file_txt;
        } else if (extension.equals("zip") || extension.equals("cbr") || extension.equals("cbz")) {
            return R.drawable.ic_file_zip;
        } else if (extension.equals("jpg") || extension.equals("jpeg")) {
            return R.drawable.ic_file_jpg;
        } else if (extension.equals("png") || extension.equals("gif")) {
            return R.drawable.ic_file_png;
        } else {
            return R.drawable.ic_file;
        }
    }
}
