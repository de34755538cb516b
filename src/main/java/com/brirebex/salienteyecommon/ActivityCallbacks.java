/*
 * Hooks an activity can use on its host: notify with optional animation and action text, forward
 * activity results, check readiness, sync, reset and stop.
 */
package com.brirebex.salienteyecommon;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import org.json.JSONException;

public interface ActivityCallbacks {
    void onNotify(Activity activity, boolean anim, String actionText);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    boolean isReady();
    void sync() throws RemoteException, JSONException;
    void onReset();
    void onStop();
}
