/*
 * Lists the folders under a fixed subfolder of external storage through a FolderListManager, and
 * lists them again on every resume.
 */
package com.brirebex.mediafoldersgallery;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

public class FoldersActivity extends AppCompatActivity {

    FolderListManager folderList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.activity_folders);

        String rootPath = Environment.getExternalStorageDirectory().getPath();
        rootPath = rootPath + "/Salient Eye/events_images";
        folderList = new FolderListManager(this,
                rootPath,
                ResourceIds.ViewIds.folders_list,
                ResourceIds.ViewIds.swipe_refresh_layout,
                ResourceIds.ViewIds.hint_subtext_view,
                ResourceIds.ViewIds.deleteBtn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listing again on resume picks up folders added or deleted while the activity was in the
        // background.
        folderList.reload();
    }

}
