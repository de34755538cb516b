/*
 * Builds maps from Android permission names to the text explaining each one: a shared lead-in
 * string, a blank line, an asterisk, then a per-permission reason. The required set covers
 * internet and external storage read and write. Camera and keyguard are added only into the full
 * map, and only the required set decides whether the app counts as having its permissions.
 */
package com.brirebex.salienteyecommon;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public final class PermissionHelper extends com.brirebex.ui.PermissionHelper {

    /**
     * Returns the required permissions.
     * @return Permission name, explanation map
     */
    public static final Map<String, String> getRequiredPermissions(Context context) {
        // A new map is built on each call, so getAllPermissions can add to it without changing any
        // other caller's result.
        Map<String, String> permissions = new HashMap<>(6);

        permissions.put(Manifest.permission.INTERNET, context.getString(ResourceIds.StringRes.we_need_permission_to_)
                + "\n\n*" + context.getString(ResourceIds.StringRes.permission_internet));

        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(ResourceIds.StringRes.we_need_permission_to_)
                + "\n\n*" + context.getString(ResourceIds.StringRes.permission_ext_data));

        // Read and write storage share the same reason text.
        permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, context.getString(ResourceIds.StringRes.we_need_permission_to_)
                + "\n\n*" + context.getString(ResourceIds.StringRes.permission_ext_data));

        return permissions;
    }

    public static boolean hasPermissions(Context context) {
        // Returns false at the first required permission that is not granted; camera and keyguard
        // are never checked here.
        for (String permission : getRequiredPermissions(context).keySet()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static Map<String, String> getAllPermissions(Context context) {
        Map<String, String> permissions = getRequiredPermissions(context);
        // The optional keys differ from the three required ones, so putAll adds two entries and
        // overwrites none, giving five.
        permissions.putAll(getOptionalPermissions(context));
        return permissions;
    }

    private static Map<String, String> getOptionalPermissions(Context context) {
        Map<String, String> permissions = new HashMap<>(2);

        permissions.put(Manifest.permission.CAMERA, context.getString(ResourceIds.StringRes.we_need_permission_to_)
                + "\n\n*" + context.getString(ResourceIds.StringRes.camera_permision_rational));

        permissions.put(Manifest.permission.DISABLE_KEYGUARD, context.getString(ResourceIds.StringRes.we_need_permission_to_)
                + "\n\n*" + context.getString(ResourceIds.StringRes.wakelock_permision_rational));

        return permissions;
    }
}
