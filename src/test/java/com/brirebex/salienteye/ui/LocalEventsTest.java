/*
 * Tests the lists of saved event-image folders. Each test creates folders with chosen ages under
 * external storage, then drives LocalEventsActivity or the library's FoldersActivity: listing
 * order, long-press selection, deletion, opening a folder's gallery, and relisting after files
 * change outside the app. The folder names are chosen so that alphabetical order and age order
 * differ.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteye.ui.DrawerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirebex.mediafoldersgallery.FolderGalleryActivity;
import com.brirebex.mediafoldersgallery.FoldersActivity;
import com.brirebex.mediafoldersgallery.ResourceIds;
import com.brirebex.salienteye.R;
import com.brirebex.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LocalEventsTest {

    /**
     * Makes an event folder holding `images` black 64x48 JPEGs and backdates it by age
     * milliseconds. The date is set after the files are written because adding files updates the
     * folder's modification time.
     */
    static File folder(String name, long age, int images) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Salient Eye/events_images/" + name);
        f.mkdirs();
        for (int i = 0; i < images; i++) ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(f, "p" + i + ".jpg"));
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    @Test
    public void eventFoldersListNewestFirstDeleteAndOpenTheGallery() throws Exception {
        // Ages of two hours, one hour and zero against the names a, c, b. The expected order b, c,
        // a therefore comes from modification time, newest first, not from names.
        File old = folder("event_a", 7200000, 1), mid = folder("event_c", 3600000, 1), latest = folder("event_b", 0, 2);
        NewMainActivity main = mainScreen(EYE_PERMISSIONS);
        choose(main, R.string.menuitem_local_event_images);
        Intent i = shadowOf(main).getNextStartedActivity();
        LocalEventsActivity events = Robolectric.buildActivity(LocalEventsActivity.class, i).setup().get();
        ListView list = events.findViewById(R.id.folders_list);
        assertEquals(3, list.getCount());
        assertEquals(latest, list.getItemAtPosition(0));
        assertEquals(mid, list.getItemAtPosition(1));
        assertEquals(old, list.getItemAtPosition(2));
        // A long press on a row's item view selects it, and the delete button then removes the
        // selected folder from disk and from the list.
        list.getAdapter().getView(1, null, list).findViewById(ResourceIds.ViewIds.list_item).performLongClick();
        events.findViewById(R.id.deleteBtn).performClick();
        assertFalse(mid.exists());
        assertEquals(2, list.getCount());
        // Row 0 is now the newest folder, the one with two images, so its gallery must show two
        // items.
        list.getAdapter().getView(0, null, list).findViewById(ResourceIds.ViewIds.list_item).performClick();
        Intent g = shadowOf(events).getNextStartedActivity();
        FolderGalleryActivity gallery = Robolectric.buildActivity(FolderGalleryActivity.class, g).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Idles so the grid's adapter loads and lays out its children before they are counted.
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, grid.getChildCount());
        ImageView thumbnail = grid.getChildAt(0).findViewById(ResourceIds.ViewIds.iv_thumbnail);
        // Thumbnails load off the main thread, so the test waits for a drawable rather than
        // checking at once.
        await("a thumbnail", 10000, () -> thumbnail.getDrawable() != null);
        grid.getChildAt(0).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The image is shared through a content URI, not a file URI.
        assertEquals("content", view.getData().getScheme());

        // FoldersActivity must be declared where the package manager can resolve it, or the
        // library screen could not be opened by intent.
        Intent open = new Intent(app(), FoldersActivity.class);
        assertNotNull(app().getPackageManager().resolveActivity(open, 0));
        FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class, open).setup().get();
        ListView listed = folders.findViewById(ResourceIds.ViewIds.folders_list);
        assertEquals(2, listed.getCount());
        // The two rows are compared as a set, so their order does not matter here; Set.of would
        // throw if both rows held the same file.
        assertEquals(Set.of(old, latest), Set.of(listed.getItemAtPosition(0), listed.getItemAtPosition(1)));
    }

    @Test
    public void aFolderDeletedElsewhereKeepsTheSelectionOnItsFolder() throws Exception {
        // All three folders have the same age, so the test does not depend on an order by time.
        File a = folder("event_a", 0, 1), b = folder("event_b", 0, 1), c = folder("event_c", 0, 1);
        shadowOf(app()).grantPermissions(EYE_PERMISSIONS);
        FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class, new Intent(app(), FoldersActivity.class)).setup().get();
        ListView listed = folders.findViewById(ResourceIds.ViewIds.folders_list);
        listed.getAdapter().getView(1, null, listed).findViewById(ResourceIds.ViewIds.list_item).performLongClick();
        // event_b is selected; event_a goes elsewhere before its row is drawn
        FileUtils.deleteRecursive(a);
        // Drawing row 0 again lets the adapter meet the missing folder while the selection is
        // held.
        listed.getAdapter().getView(0, null, listed);
        idle();
        folders.findViewById(ResourceIds.ViewIds.deleteBtn).performClick();
        // Only b goes, so the selection follows the selected folder rather than its old row
        // position, which after the shift would point at c.
        assertFalse(b.exists());
        assertTrue(c.exists());
    }

    @Test
    public void aNewListingDropsTheSelection() throws Exception {
        File a = folder("event_a", 0, 1), c = folder("event_c", 0, 1);
        folder("event_b", 0, 1);
        shadowOf(app()).grantPermissions(EYE_PERMISSIONS);
        ActivityController<FoldersActivity> ctl = Robolectric.buildActivity(FoldersActivity.class, new Intent(app(), FoldersActivity.class)).setup();
        ListView listed = ctl.get().findViewById(ResourceIds.ViewIds.folders_list);
        listed.getAdapter().getView(1, null, listed).findViewById(ResourceIds.ViewIds.list_item).performLongClick();
        FileUtils.deleteRecursive(a);
        // Pausing and resuming the activity lists the folders again.
        ctl.pause().resume();
        idle();
        // With no selection left, the delete button must remove nothing; c, which would now be at
        // the old selected row, is checked.
        ctl.get().findViewById(ResourceIds.ViewIds.deleteBtn).performClick();
        assertTrue(c.exists());
    }

    @Test
    public void theRootFolderDeletedEmptiesTheFolderList() throws Exception {
        File a = folder("event_a", 0, 1);
        shadowOf(app()).grantPermissions(EYE_PERMISSIONS);
        ActivityController<FoldersActivity> ctl = Robolectric.buildActivity(FoldersActivity.class, new Intent(app(), FoldersActivity.class)).setup();
        ListView listed = ctl.get().findViewById(ResourceIds.ViewIds.folders_list);
        assertEquals(1, listed.getCount());
        // Deletes the events_images folder itself, not just an event in it.
        FileUtils.deleteRecursive(a.getParentFile());
        ctl.pause().resume();
        // the list view is told at once, before any later layout pass
        assertEquals(0, listed.getCount());
    }
}
