/*
 * Shows the saved event images as a list of folders inside a popup screen, delegating listing,
 * sorting, opening and selection to a FolderListManager over the events_images directory on
 * external storage. An inner adapter forwards taps and long presses to that manager, and Back
 * clears a selection before it closes the screen.
 */
package com.brirebex.salienteye.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brirebex.mediafoldersgallery.FolderAdapter;
import com.brirebex.mediafoldersgallery.FolderListManager;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;

import java.io.File;
import java.util.List;

public class LocalEventsActivity extends PopUpActivity {
    static String TAG = LocalEventsActivity.class.getSimpleName();
    FolderListManager gallery;

    @Override
    public void onBackPressed() {
        // Back first clears any selection and refreshes the selection bar; the screen closes only
        // when nothing is selected.
        if (gallery.folderAdapter.hasSelection()) {
            gallery.folderAdapter.clearSelection();
            gallery.updateSelectionBar();
        } else {
            super.onBackPressed();
        }

    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupPopup is called here in place of super.onCreate, which is why the missing-super
        // lint check is suppressed.
        super.setupPopup(savedInstanceState, R.layout.activity_folders, this.getString(R.string.menuitem_local_event_images),
                R.drawable.icon_events);
        String dir = Environment.getExternalStorageDirectory().getPath() + "/Salient Eye/events_images";
        gallery = new FolderListManager(this, dir, R.id.folders_list, R.id.swipe_refresh_layout, R.id.hint_subtext_view, R.id.deleteBtn);
        gallery.sortByDate = true;
        gallery.sortDescending = true;
        // The manager's adapter is swapped for the inner adapter so taps and long presses reach
        // the manager; folders are sorted by date, newest first.
        gallery.folderAdapter = new LocalEventsAdapter(this, gallery.folders);
        gallery.listView.setAdapter(gallery.folderAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so folders added or deleted while the screen was hidden show
        // up.
        gallery.reload();
    }

    public final class LocalEventsAdapter extends FolderAdapter {

        public LocalEventsAdapter(Activity context, List<File> objects) {
            super(context, objects);
        }

        @Override
        public void openFolder(int position) {
            gallery.openFolder(position);
        }

        @Override
        public boolean onItemLongPress(int pos) {
            gallery.onItemLongPress(pos);
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        public void onCheckedChanged(CompoundButton cb, boolean selected) {
            super.onCheckedChanged(cb, selected);
            // The bar is refreshed here only when a box is unchecked.
            if (!selected) {
                gallery.updateSelectionBar();
            }
        }

    }

}
