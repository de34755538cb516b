/*
 * Shows a popup list of store items fetched over Volley as a JSON array. onCreate sets up a
 * RecyclerView with a StoreListAdapter and calls loadStoreItems. The response callback hands the
 * array to populateItems, which replaces the adapter's item list. The error callback either shows
 * a toast or, when offline, a dialog whose Retry button calls loadStoreItems again. The loading
 * icon is shown at the start of every request and hidden on each outcome.
 */
package com.brirebex.salienteyecommon.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteyecommon.R;
import com.brirebex.salienteyecommon.StoreItemsClient;
import com.brirebex.salienteyecommon.command.RetryingJsonRequest;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends PopUpActivity {
    private static final String TAG = StoreActivity.class.getSimpleName();
    RecyclerView recyclerView         ;
    StoreListAdapter itemAdapter         ;
    // volley
    RequestQueue    requestQueue      ;
    
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupPopupWithOrigin(savedInstanceState, R.layout.activity_store, getString(R.string.store),
                R.drawable.purchase_idle, PopupOrigin.Right);
        // Each activity instance has its own request queue, and retries from the dialog reuse it.
        requestQueue = Volley.newRequestQueue(this);
        
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        itemAdapter = new StoreListAdapter(this);
        final LinearLayoutManager mLayoutManager      = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setHasFixedSize(true);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        loadStoreItems();
    }

    /**
     * Copies each element that getJSONObject accepts. Elements that throw are logged and skipped,
     * so the list can be shorter than the array: 5 elements with one plain string give 4 items. A
     * null array is logged, returns false and leaves the adapter unchanged.
     */
    private synchronized boolean populateItems(JSONArray jArray) {
        if (jArray == null) {
            Analytics.logError("FetchEyesError", "got null array", TAG);
            return false;
        } else {
            List<JSONObject> items = new ArrayList<JSONObject>(jArray.length());
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    items.add(jArray.getJSONObject(i));
                } catch (final JSONException e) {
                    Analytics.logException("ex_fifja" + TAG, e);
                }
            }
            // The whole list is replaced instead of appended to, so a retried load does not
            // duplicate items.
            itemAdapter.items = items;
            itemAdapter.notifyDataSetChanged();
        }
        
        return true;
    }
    
    /**
     * The request URL comes from StoreItemsClient.buildKey(). This method can run again from the
     * retry dialog, and each call shows the loading icon and queues a fresh request.
     */
    public final void loadStoreItems() {
        findViewById(R.id.loadingIcon).setVisibility(View.VISIBLE);

        final StoreItemsClient storeItemsClient = new StoreItemsClient();
        String storeItemsUrl = storeItemsClient.buildKey();
        final RetryingJsonRequest itemsReq = new RetryingJsonRequest(
                storeItemsUrl, new Response.Listener<JSONArray> () {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null body is logged and leaves the current list as it is. Only the
                        // loading icon is cleared.
                        if (response == null) {
                            findViewById(R.id.loadingIcon).setVisibility(View.GONE);
                            Analytics.logError("FetchEyesError", "got null json", TAG);
                        } else {
                            populateItems(response);

                            findViewById(R.id.loadingIcon).setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // When connected, the error text is shown in a toast: the VolleyError
                        // message if present, otherwise its toString. When offline, the user gets
                        // a retry dialog instead.
                        if (NetworkMonitor.isConnected()) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Can't get store items."
                                            + "\n"
                                            + (error.getMessage() != null ? error
                                                    .getMessage() : error
                                                    .toString()), Toast.LENGTH_LONG).show();
                        } else {
                            DialogBuilder b = new DialogBuilder(
                                    StoreActivity.this);

                            b.setMessage(R.string.no_internet_connection);
                            b.setPositiveButton(R.string.retry, 
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            loadStoreItems();
                                        }
                                    });
                            b.canceledOnTouchOutside = false;
                            b.cancelable = true;
                            b.show(null);
                        }
                        // Redraws the list with whatever items it already holds. A failed load
                        // does not clear them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                itemAdapter.notifyDataSetChanged();
                            }
                        });
                        findViewById(R.id.loadingIcon).setVisibility(View.GONE);
                    }
                });

        requestQueue.add(itemsReq);

    }
    
}
