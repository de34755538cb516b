/*
 * Shows store items as rows in a RecyclerView. Each item is a JSON object with image_url, title,
 * price and link, and tapping a row opens its link. The items list is read at bind time and is
 * filled from outside this class. Images load through one Volley queue and an image loader backed
 * by a small in-memory cache that every row shares.
 */
package com.brirebex.salienteyecommon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.brirebex.salienteyecommon.ResourceIds;
import com.brirebex.utils.BaseActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "e";
    List<JSONObject> items = new ArrayList<>();
    ImageLoader imageLoader = null;

    RequestQueue requestQueue;

    private BaseActivity context;

    public StoreListAdapter(BaseActivity context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // Holds up to 10 bitmaps, since LruCache counts entries when sizeOf is not
                    // overridden.
                    private final LruCache<String, Bitmap> cache =
                            new LruCache<String, Bitmap>(10);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dest, int position) {
        StoreItemViewHolder holder = (StoreItemViewHolder) dest;

        final JSONObject item = items.get(position);

        String image_url = item.optString("image_url", null);
        // A missing image_url hides the image with INVISIBLE, so the row keeps its image space and
        // stays aligned with rows that have one.
        if (image_url == null)
            holder.image.setVisibility(View.INVISIBLE);
        else {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageUrl(image_url, imageLoader);
        }
        final String title = item.optString("title", null);
        // Rows are recycled, so an item without a title clears the text and the click listener
        // left by the item previously bound to this holder.
        if (title == null) {
            holder.title.setText(null);
            holder.price.setText(null);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.title.setText(title);
        final String price = item.optString("price", "");
        if (price == null)
            return;
        holder.price.setText(price);
        // The link is read when the row is tapped, not at bind time; a missing link shows a toast
        // instead of starting an activity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = item.optString("link", null);
                if (url == null) {
                    Toast.makeText(context, "sorry not available yet", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            }
        });
    }

    /**
     * View creation is left to the holder, which inflates its own layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        return new StoreItemViewHolder(parent);
    }

    static final class StoreItemViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView image = null;
        TextView title = null;
        TextView price = null;

        public StoreItemViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            super(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.LayoutRes.store_list_item, parent, false));
            // Made clickable so the whole row responds to the listener set in onBindViewHolder.
            itemView.setClickable(true);

            image = (NetworkImageView) itemView.findViewById(ResourceIds.IdRes.item_image);
            title = (TextView) itemView.findViewById(ResourceIds.IdRes.item_title);
            price = (TextView) itemView.findViewById(ResourceIds.IdRes.item_price);
        }
    }
}
