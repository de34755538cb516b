/*
 * Shows a list of image files as thumbnails in a RecyclerView and, when one is tapped, opens that
 * file in an external image viewer. The adapter keeps the list reference it is given, and
 * getItemCount, onBindViewHolder and the click handler all index into that same list.
 * onCreateViewHolder inflates one thumbnail layout per row, the holder registers itself as the
 * row's click listener, and onBindViewHolder has Glide load the file into the row's image view. On
 * a tap, the holder maps its adapter position back to a file and builds an ACTION_VIEW intent for
 * it: a file URI below Android N, and a FileProvider content URI from N upward.
 */
package com.brirebex.mediafoldersgallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.ModelLoader;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;

import java.io.File;
import java.util.ArrayList;

class GalleryAdapter extends RecyclerView.Adapter{
    /**
     * Tag passed to Analytics.logErrorMessage when building the content URI fails.
     */
    private static final String TAG = "c";
    private Activity activity;
    /**
     * Same list object the caller passed in, not a copy, so after the caller changes it the
     * adapter must be notified or positions will disagree with the list.
     */
    private ArrayList<File> files;
    public GalleryAdapter(Activity activity, ArrayList<File> files){
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ThumbnailHolder and the
        // adapter has a single view type.
        ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        File file = files.get(position);
        ImageView thumbnail = thumbnailHolder.thumbnail;
        // Glide ties the request to the activity's lifecycle, and loading into a recycled image
        // view replaces whatever request that view had before.
        Glide.with(activity).load(file).into(thumbnail);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.img_gallery_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }


    public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView thumbnail;

        public ThumbnailHolder(View itemView){
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ResourceIds.ViewIds.iv_thumbnail);
            itemView.setOnClickListener(this);
        }


        @Override
        public final void onClick(View v){
            // NO_POSITION comes back when the row was removed or the adapter has a pending update,
            // and the guard keeps files.get from going out of range.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION){
                File file = files.get(position);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                if(AndroidUtils.isSdkBelow(Build.VERSION_CODES.N)){
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                }else{
                    Uri data = null;
                    try{
                        // The authority must match a FileProvider declared for this package;
                        // getUriForFile throws if the file lies outside that provider's paths, and
                        // the catch then logs the error and returns without starting any activity.
                        data = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".mediafoldersgallery.myprovider", file);
                        activity.grantUriPermission(activity.getApplicationContext().getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(data, "image/*");
                    }catch (Exception e){
                        Analytics.logErrorMessage(TAG, "failed to get data for");
                        Analytics.logException("ex_getfileuri", e);
                        return;
                    }
                    // Lets the app that receives the intent read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                activity.startActivity(intent);
            }
        }
    }
}
