/*
 * Base application that, on creation, replaces the default and monospace typefaces with one
 * bundled font, starts the set-up service, listens for connectivity changes through a
 * ReloadReceiver and initialises Firebase analytics. Subclasses supply the endpoint and may
 * override getActivityCallbacks, which returns null here.
 */
package com.brirebex.salienteyecommon;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.FontLoader;
import com.brirebex.utils.UtilsApplication;

public abstract class SEApplication extends UtilsApplication {
    public static int sessionCount = 0;
    public Class<?> targetClass = null;
    public String primaryText = "";
    public String secondaryText = "";

    private ReloadReceiver reloadReceiver;

    public abstract String getEndpoint();

    @Override
    public void onCreate() {
        super.onCreate();

        // Both names point at the same file, so default and monospace text render alike.
        FontLoader.injectTypeface(this, "DEFAULT", "fonts/opensans-light.ttf");
        FontLoader.injectTypeface(this, "MONOSPACE", "fonts/opensans-light.ttf");

        SetUpService.startSetUp(appContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        reloadReceiver = new ReloadReceiver();
        registerReceiver(reloadReceiver, intentFilter);

        Analytics.initFirebase();
    }

    @Override
    public void onTerminate() {
        // Unregisters the receiver that onCreate registered, before the superclass tears down.
        unregisterReceiver(reloadReceiver);

        super.onTerminate();
    }

    public ActivityCallbacks getActivityCallbacks(Activity activity) {
        return null;
    }
}
