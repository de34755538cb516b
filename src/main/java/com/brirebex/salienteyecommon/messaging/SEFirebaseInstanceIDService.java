/*
 * Reacts to a push token change. It first fetches and caches the new token through
 * GcmRegistrationHelper, then registers the app instance again and restarts setup, in that order.
 * Registration or setup failures are logged and not rethrown.
 */
package com.brirebex.salienteyecommon.messaging;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.utils.Analytics;

public class SEFirebaseInstanceIDService extends FirebaseInstanceIdService {
  private static final String TAG = SEFirebaseInstanceIDService.class.getSimpleName();

  /**
   * Called when the InstanceID token is updated.
   */
  @Override
  public final void onTokenRefresh() {
    // Fetch and store the updated registration id.
    GcmRegistrationHelper.getRegistrationId();


    Analytics.logInfo(TAG, "updating gcm for package:" + getPackageName());


    // register the app instance again and restart the set up
    try {
      // Setup starts only if registration returned without throwing.
      AppInstance.register(this);
      SetUpService.startSetUp(this);
    } catch (Exception ex) {
      Analytics.logException("ex_" + TAG, ex);
    }

  }
}
