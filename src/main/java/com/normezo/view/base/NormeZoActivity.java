/*
 * Android activity that shows one NormeZoPage, chosen by the event type id inside the bundle extra
 * of its launching intent. onCreate reads that bundle and builds the page, and it calls setup only
 * when the page reports itself valid, which sets pageReady. With a ready page, clicks, key
 * presses, resume and activity results go to the page; without one, clicks and activity results
 * just finish the activity. Start, stop and destroy are reported to NormeZoActivityTracker in
 * every case.
 */
package com.normezo.view.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoActivityTracker;
import com.normezo.view.page.NormeZoPage;
import com.normezo.view.touch.NormeZoTouchHelper;

/**
 * Hosts a NormeZoPage built from the launching intent. Callbacks reach the page only while
 * pageReady is true.
 */
public final class NormeZoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set only in onCreate, from page.isValid(); it stays false when the bundle, event type or
     * page is missing, so page can be non-null yet never used.
     */
    private boolean pageReady = false;
    private NormeZoPage page = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!pageReady) {
            this.finish();
        } else {
            // The activity is finished first in both branches; the result is then still passed to
            // the base class and to the page.
            this.finish();
            super.onActivityResult(requestCode, resultCode, data);
            page.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (!pageReady) {
            this.finish();
        } else {
            page.onClick(this, view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra, an empty bundle, or a bundle without the event type key all leave
        // pageReady false; only the first two cases log an error.
        if (getIntent().hasExtra("TR_INTENT_BUNDLE_PARAM")) {
            Bundle params = getIntent().getBundleExtra("TR_INTENT_BUNDLE_PARAM");
            if (params == null || params.isEmpty()) {
                Log.e("NormeZo", "NormeZoActivity - Please make sure that params bundle exists in the intent");
            } else {
                if (params.containsKey("TR_INTENT_EVENT_TYPE_PARAM")) {
                    final NormeZoEventTypes eventType = NormeZoEventTypes.fromId(
                            params.getInt("TR_INTENT_EVENT_TYPE_PARAM"));
                    page = NormeZoPage.create(eventType, params);
                    if (page == null) {
                        Log.e("NormeZo", "Can't find page for event type "
                                + eventType.name()
                                + " , unknown event type. Please make sure that you are using the latest version of the SDK");
                    } else {
                        pageReady = page.isValid();
                        if (pageReady) {
                            page.setup(this, this);
                        } else {
                            Log.e("NormeZo", "Can't open Activity for event type, the bundle parameters are incomplete. Check the logs for error message.");
                        }
                    }
                }
            }
        } else {
            Log.e("NormeZo", "NormeZoActivity - Please make sure that params bundle exists in the intent");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NormeZoActivityTracker.onActivityDestroyed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue ;
        if (!pageReady) {
            returnValue = super.onKeyDown(keyCode, event);
        } else {
            // The page sees the key, but its answer is ignored; the return value always comes from
            // the base class.
            page.onKeyDown(this, keyCode, event);
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pageReady) {
            page.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        NormeZoActivityTracker.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NormeZoActivityTracker.onActivityStopped(this);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes only an ACTION_DOWN with a ready page, and only if NormeZoTouchHelper reports
        // it handled; otherwise the event is left to the view.
        return pageReady && (event.getAction() == MotionEvent.ACTION_DOWN && NormeZoTouchHelper.handleTouch(event, this, getWindow()));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setContentView(int layoutResID) {
        // requestFeature must come before the content is set, or Android throws, so the no-title
        // feature is requested first.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        this.getWindow().setBackgroundDrawable(null);
        // Before Honeycomb touches on the decor view are handled here instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, touches outside the window do not finish it; on older versions
            // the decor view sends touches to this activity's onTouch instead.
            this.setFinishOnTouchOutside(false);
        } else {
            this.getWindow().getDecorView().setOnTouchListener(this);
        }
    }
}
