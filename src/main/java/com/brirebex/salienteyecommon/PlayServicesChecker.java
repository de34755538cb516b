/*
 * Checks whether Google Play services is usable on the device; when it is not, shows the
 * platform's resolution dialog if the error is user-resolvable, logs the error text to Analytics,
 * and returns false.
 */
package com.brirebex.salienteyecommon;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brirebex.utils.Analytics;

public class PlayServicesChecker
{
    private static final String TAG = "h";

    public static boolean checkPlayServices(Activity activity)
    {
        // Request code handed to the error dialog; the activity gets it back in onActivityResult
        // when the user returns from the resolution.
        int PLAY_SERVICES_RESOLUTION_REQUEST = 3453389;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(result)) {
                apiAvailability.getErrorDialog(activity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            Analytics.logError("GooglePlayServicesNotAvailable", apiAvailability.getErrorString(result), TAG);
            return false;
        }
        return true;
    }
}
