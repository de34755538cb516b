/*
 * Lists the subfolders of a root path into a list shared with a FolderAdapter, and keeps the
 * ListView, the swipe-refresh spinner and a selection bar in step with it. The adapter subclass
 * made in the constructor sends taps and long presses back here. While any row is selected, a tap
 * toggles selection; otherwise it opens the folder's gallery. onRefresh builds the listing on the
 * calling thread and applies it on the UI thread. Clicking the selection bar deletes each selected
 * folder with FileUtils.deleteRecursive and lists again.
 */
package com.brirebex.mediafoldersgallery;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.brirebex.ui.EndlessScrollListener;
import com.brirebex.ui.PermissionHelper;
import com.brirebex.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * this class manages the flow between the content, the viewing
 * and the file-browsing UI : it also handles things like multi-select
 */

public final class FolderListManager implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The same instance is handed to the adapter, so both see one list, and it is changed only on
     * the UI thread.
     */
    public final List<File> folders = new ArrayList<>(1); // list of folders
    public FolderAdapter folderAdapter;
    public ListView listView;
    public SwipeRefreshLayout swipeRefresh;
    public String rootPath = Environment.getExternalStorageDirectory().getPath();
    public boolean sortByDate = false;
    public boolean sortDescending = false;
    /**
     * Same ordering as the gallery's: missing files last, then by time or path, reversed when
     * sortDescending is set.
     */
    public Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file, File f1) {
            if(    file == null || ! file.exists() ) return 1;
            if(    f1 == null || ! f1.exists() ) return -1;

            if(sortByDate) return Long.compare(file.lastModified(), f1.lastModified()) * (sortDescending?-1:1);
            else return file.compareTo(f1) * (sortDescending?-1:1);
        }
    };
    final Activity activity;
    int emptyViewId;
    int selectionBarId;

    public FolderListManager(Activity activity, String rootPath, int listViewId, int swipeRefreshId, int emptyViewId, int selectionBarId) {

        this.activity = activity;
        this.rootPath = rootPath;

        listView = activity.findViewById(listViewId);

        swipeRefresh = activity.findViewById(swipeRefreshId);

        folderAdapter = new FolderAdapter(activity,folders) {
            @Override
            public void openFolder(int pos) {
                FolderListManager.this.openFolder(pos);
            }

            @Override
            public boolean onItemLongPress(int position)
            {
                FolderListManager.this.onItemLongPress(position);
                return true;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                super.onCheckedChanged(buttonView, isChecked);
                // Unchecking can empty the selection, so the bar's visibility is checked again
                // then.
                if(!isChecked) updateSelectionBar();
            }
        };
        listView.setAdapter(folderAdapter);

        listView.setOnScrollListener(new EndlessScrollListener() {});

        swipeRefresh.setOnRefreshListener(this);

        this.emptyViewId = emptyViewId;

        this.selectionBarId = selectionBarId;
		
		activity.findViewById(selectionBarId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // - delete files
                List<File> list = new ArrayList<>(folderAdapter.selectedPositions.size());
                for (Integer pos : folderAdapter.selectedPositions) {
                    list.add(folderAdapter.folders.get(pos));
                }
                for (File file : list) {
                    FileUtils.deleteRecursive(file);
                }
				
                // Selection is cleared and the root listed again, because the deleted folders'
                // positions no longer hold.
                folderAdapter.clearSelection();
                onRefresh();
            }
        });
    }
	
    @Override
    public final void onRefresh() {

        File rootFolder = new File(rootPath);

        // A missing root empties both the list and the selection and shows the empty view instead
        // of listing.
        if( ! rootFolder.exists() ) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    folders.clear();
                    // Also tells the list view that its rows are gone; no selected entry is left.
                    folderAdapter.clearSelection();
                    activity.findViewById(emptyViewId).setVisibility(View.VISIBLE);

                    swipeRefresh.setRefreshing(false);
                }
            });

            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            final File[] files = rootFolder.listFiles();

            final List<File> dirs = new LinkedList<>();
            // listFiles returns null when the folder cannot be read, and that case is treated as
            // having no entries.
            for (File file : files != null ? files : new File[0])
                if (file.isDirectory()) {
                    dirs.add(file);
                }


            // List.sort exists only from API 24 on; older systems use Collections.sort with the
            // same comparator.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dirs.sort(fileComparator);
            }
            else {
                Collections.sort(dirs, fileComparator);
            }


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Selected positions only hold for the same listing.
                    if (!folders.equals(dirs)) folderAdapter.selectedPositions.clear();
                    // Example: if a new folder sorts first, every old one moves down a place, so a
                    // kept position 0 would now mean the new folder. An equal listing keeps the
                    // selection.
                    folders.clear();
                    folders.addAll(dirs);
                    folderAdapter.notifyDataSetChanged();

                    listView.invalidateViews();

                    // The hint shows only when the root holds no subfolders.
                    activity.findViewById(ResourceIds.ViewIds.hint_subtext_view).setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);

                    swipeRefresh.setRefreshing(false);

                    updateSelectionBar();
                }
            });
        } else {
            // ---- AlertDialog stuff ----
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

            // Setting Dialog Title
            alertDialog.setTitle("Can't access folder");

            // Setting Dialog Message
            alertDialog.setMessage("Read storage permissions required");

            // Setting Neutral "OK" Button
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Passes the activity to PermissionHelper.openAppSettings after the dialog is
                    // dismissed.
                    PermissionHelper.openAppSettings(activity);
                }
            });

            // Showing Alert Message
            alertDialog.show();

            // The spinner stops although nothing was listed, and the current list stays as it was.
            swipeRefresh.setRefreshing(false);
        }
    }

    public final void openFolder(int position) {

        // While any folder is selected, a tap toggles that folder's selection instead of opening
        // it.
        if (folderAdapter.hasSelection()) {
            folderAdapter.toggleSelection(position);
            updateSelectionBar();
            return;
        }

        Intent i = new Intent(activity, FolderGalleryActivity.class);
        i.setAction(Intent.ACTION_VIEW);

        File imageFolder = folders.get(position);

        // A folder deleted since the last listing is not opened.
        if(imageFolder.exists() && imageFolder.isDirectory()) {
            i.setData(Uri.fromFile(imageFolder));
            activity.startActivity(i);
        }
    }

    public final void updateSelectionBar() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visible only while at least one position is selected.
                activity.findViewById(selectionBarId).setVisibility(folderAdapter.hasSelection() && folderAdapter.selectedPositions.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public final boolean onItemLongPress(int pos)
    {
        // Example: with {3} selected, long-pressing 3 clears the whole selection, while
        // long-pressing 5 gives {3, 5}.
        if (folderAdapter.isSelected(pos)) folderAdapter.clearSelection();
        else folderAdapter.toggleSelection(pos);

        updateSelectionBar();
        return true;
    }

    public final void reload() {

        // Shows the spinner first, then runs the listing on the calling thread.
        swipeRefresh.setRefreshing(true);

        onRefresh();
    }

}
