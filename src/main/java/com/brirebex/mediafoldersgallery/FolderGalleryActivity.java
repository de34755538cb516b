/*
 * Shows the image files of one folder, named by the path in the launching intent's data URI, in a
 * grid of two columns in portrait and four otherwise. loadFiles fills loadedFiles under the
 * activity's lock, then has the UI thread copy it into shownFiles, the list the GalleryAdapter
 * reads. loadFiles runs on the UI thread from onResume and on a new thread from a swipe refresh.
 * Either way, it ends by stopping the refresh spinner.
 */
package com.brirebex.mediafoldersgallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FolderGalleryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read by the adapter and changed only on the UI thread.
     */
    private final ArrayList<File> shownFiles = new ArrayList<>(10);
    /**
     * Filled by loadFiles under the activity's lock, from whichever thread is loading.
     */
    private final List<File> loadedFiles = new ArrayList<>(10);
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private File folder;
    public boolean sortByDate = false;
    public boolean sortDescending = false;
    /**
     * Null or missing files sort after existing ones. Other files are ordered by modification time
     * or by File.compareTo on the path, reversed when sortDescending is set. With both flags
     * false, files come out in ascending path order.
     */
    public Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file, File f1) {
            if(    file == null || ! file.exists() ) return 1;
            if(    f1 == null || ! f1.exists() ) return -1;

            if(sortByDate)
            {
                return Long.compare(file.lastModified(), f1.lastModified()) * (sortDescending?-1:1);
            }
            else
            {
                return file.compareTo(f1) * (sortDescending?-1:1);
            }
        }
    };
    SwipeRefreshLayout swipeRefreshLayout;
    TextView titleView;
    DateFormat timeFormat, dateFormat;
    ImageButton deleteButton;
    ProgressBar progressBar;
    private static final ImageFileFilter imageFilter = new ImageFileFilter(new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp"});

    static final class ImageFileFilter implements FileFilter {

        public ImageFileFilter(String[] v) {
            this.extensions = v;
        }

        private String[] extensions = new String[0];

        @Override
        public boolean accept(File file) {

            if(    file == null || ! file.exists() || ! file.isFile() ) return false;

            // Matching uses the lowercased name, so IMG.JPG passes as .jpg; only existing regular
            // files are accepted.
            String p = file.getName().toLowerCase();

            for (String ext : extensions) {
                if (p.endsWith(ext)) return true;
            }

            return false;
        }
    }

    final synchronized void loadFiles()
    {
        // Cleared first, so a folder that is missing or no longer a directory leaves the grid
        // empty.
        loadedFiles.clear();

        if(folder != null && folder.exists() && folder.isDirectory())
        {
            File[] files = folder.listFiles(imageFilter);
            // An unreadable folder lists as null and shows as empty.
            if (files == null) files = new File[0];

            Arrays.sort(files,fileComparator);

            loadedFiles.addAll(Arrays.asList(files));
        }

        updateAdapter();

        setRefreshing(swipeRefreshLayout,false);
    }

    // The synchronized way to update the adapter.
    private synchronized void updateAdapter() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shownFiles.clear();
                // Taken under the loader's lock, so a load under way is not copied half done.
                synchronized (FolderGalleryActivity.this) { shownFiles.addAll(loadedFiles); }
                adapter.notifyDataSetChanged();
                adapter.notifyItemRangeInserted(0, shownFiles.size());
            }
        });
    }

    @Override
    public final void onRefresh() {
        // Listing and sorting run on a new thread so a swipe does not block the UI; loadFiles then
        // posts its results back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Switches the spinner on only if the swipe gesture has not already done so.
                if( ! FolderGalleryActivity.this.swipeRefreshLayout.isRefreshing() )  setRefreshing(swipeRefreshLayout, true);
                FolderGalleryActivity.this.loadFiles();
            }
        }).start();
    }

    public final void setRefreshing(final SwipeRefreshLayout swipeRefreshLayout, final boolean refreshing) {

        // Posted because this is also called from the loader thread, where views must not be
        // touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.activity_folder_gallery);

        dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
        timeFormat = android.text.format.DateFormat.getTimeFormat(this);

        titleView = (TextView) findViewById(ResourceIds.ViewIds.folder_title);

        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        // Without a data URI the activity stays blank: no grid, adapter or refresh listener is set
        // up.
        if (data == null) {
            return;
        }

        folder = new File(data.getPath());

        if (folder != null && folder.exists() && folder.isDirectory()) {

            setTitle(folder.getName());

            final Date lastmodified = new Date(folder.lastModified());
            titleView.setText(dateFormat.format(lastmodified) + ", " + timeFormat.format(lastmodified));
            titleView.setVisibility(View.VISIBLE);

            recyclerView = (RecyclerView) findViewById(ResourceIds.ViewIds.recycler_view);

            // Two columns in portrait, four in landscape or any other orientation.
            int nbColumns = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4;

            layoutManager = new GridLayoutManager(getApplicationContext(), nbColumns);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            // set item animator  to DefaultAnimator
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            adapter = new GalleryAdapter(FolderGalleryActivity.this, shownFiles);
            recyclerView.setAdapter(adapter);

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.ViewIds.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);

            deleteButton = (ImageButton) findViewById(ResourceIds.ViewIds.deleteBtn);
            if (deleteButton != null) {
                deleteButton.setVisibility(View.INVISIBLE);
            }

            // loading progress bar
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            // 100 by 100 pixels, centered in the content container, and hidden until shown.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) findViewById(ResourceIds.ViewIds.content_container)).addView(progressBar, params);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The folder is listed again each time the activity comes back, so images added or removed
        // elsewhere appear. Without a folder nothing was wired up in onCreate.
        if (adapter == null) return;
        setRefreshing(swipeRefreshLayout,true);

        // On the UI thread, runOnUiThread runs its action at once. So the copy into shownFiles and
        // the spinner's reset both finish before this call returns.
        loadFiles();
    }
}
