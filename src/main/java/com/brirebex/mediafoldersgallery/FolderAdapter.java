/*
 * Binds a list of folders to list rows that show each folder's name and last-modified date, with a
 * check box for multi-select. Selection is kept as positions into the folder list, so every change
 * to that list must remap it. The posted cleanup in getView does this when a folder has vanished
 * from disk. Tapping a row calls openFolder and long-pressing calls onItemLongPress, both
 * overridable, and check boxes show only while something is selected.
 */
package com.brirebex.mediafoldersgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// adapts the list of folders
public class FolderAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * These ids are public and not final, so a caller can point the adapter at another layout and
     * other view ids before any rows are built.
     */
    public int layoutRes = ResourceIds.LayoutIds.folder_item;
    public int dateViewRes = ResourceIds.ViewIds.folder_date, nameViewRes = ResourceIds.ViewIds.folder_name, itemRes = ResourceIds.ViewIds.list_item, imageViewRes = ResourceIds.ViewIds.folder_img, checkBoxRes = ResourceIds.ViewIds.chkbox;

    /**
     * Holds positions, not files, so a position is only right for the list as it stood when the
     * position was added.
     */
    Set<Integer> selectedPositions = new HashSet<>(1);// store integer positions
    /**
     * Held by reference, so changes made by the list's owner show here after notifyDataSetChanged.
     */
    List<File> folders;

    DateFormat dateFormat;
    DateFormat timeFormat;
    // Use an inflater to inflate views from XML.
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Constructor
     */
    public FolderAdapter(Activity activity, List<File> paths) {

        this.activity = activity;
        this.folders = paths;

        dateFormat = android.text.format.DateFormat.getMediumDateFormat(activity);
        timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
    }

    public final void clearSelection() {
        selectedPositions.clear();
        // Rebinding every row hides all check boxes, because the selection is now empty.
        notifyDataSetChanged();
    }

    public void openFolder(int position) {
        File imageFolder = folders.get(position);
        Intent i = new Intent(activity, FolderGalleryActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.fromFile(imageFolder));
        activity.startActivity(i);
    }

    public final boolean hasSelection() {
        return ! selectedPositions.isEmpty();
    }

    public boolean onItemLongPress(int position)
    {
        toggleSelection(position);
        return true;
    }

    public final boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public final void toggleSelection(int position) {
        if(selectedPositions.contains(position)) selectedPositions.remove(position);
        else selectedPositions.add(position);
        // Every row is rebound, because each row's check box visibility depends on whether any
        // selection exists.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its folder when the list
        // shifts.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is looked up once, when the first row is built.
        if (null == inflater) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (null == convertView) convertView = inflater.inflate(layoutRes, null);

        TextView nameView = convertView.findViewById(nameViewRes);
        TextView dateView = convertView.findViewById(dateViewRes);

        final File f = folders.get(position);

        if( f.exists() && f.isDirectory()) {

            // Listeners are set again on every bind; otherwise a recycled row would keep the
            // position it was first bound to.
            convertView.findViewById(itemRes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vview) {
                    openFolder(position);
                }
            });
            convertView.findViewById(itemRes).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    onItemLongPress(position);
                    v.setFocusable(true);
                    return true;
                }
            });

            nameView.setText(f.getName());

            long date;
            // lastModified returns 0 when the time is unknown or the file is gone, and in that
            // case the date line is hidden.
            if ((date = f.lastModified()) > 0) {
                final Date lastmodified = new Date(date);
                dateView.setText(dateFormat.format(lastmodified) + ", " + timeFormat.format(lastmodified));
                dateView.setVisibility(View.VISIBLE);
            } else dateView.setVisibility(View.GONE);

            View imgview = convertView.findViewById(imageViewRes);
            imgview.setVisibility(View.GONE);
			
			CheckBox cb = convertView.findViewById(checkBoxRes);
			// The tag is set before setChecked. If the recycled box still carries this listener
			// and its state flips, the callback then uses this row's position and only stores what
			// isSelected already reports.
			cb.setTag(position);
			cb.setChecked(isSelected(position));
			
			cb.setOnCheckedChangeListener(this);
			
			// INVISIBLE rather than GONE keeps the box's space, so rows do not shift when
			// selection starts.
			cb.setVisibility(hasSelection() ?  View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            // The entry is dropped after this layout pass, as the list must not shrink while the
            // list view lays it out. The list is the same instance held by FolderListManager, so a
            // dropped entry disappears there too, and selected positions after it move up with it.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    final int gone = folders.indexOf(f);
                    if (gone < 0) return;
                    folders.remove(gone);
                    final Set<Integer> kept = new HashSet<>(selectedPositions.size());
                    // Example: with {1, 2, 5} selected and entry 2 gone, 2 is dropped and 5
                    // becomes 4, leaving {1, 4}.
                    for (Integer pos : selectedPositions) if (pos != gone) kept.add(pos > gone ? pos - 1 : pos);
                    selectedPositions = kept;
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }
    
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag holds the row position set in getView. The rebind that follows shows or hides
		// every box as the set becomes empty or not.
		if(isChecked) selectedPositions.add((Integer)buttonView.getTag());
		else selectedPositions.remove((Integer)buttonView.getTag());
		notifyDataSetChanged();
    }
}
