/*
 * Static configuration: resolves and caches the primary and alternate web service base URLs,
 * builds the app folder path on external storage, shows the shared no-internet retry dialog and
 * notifications, and derives a display name for the device. URL resolution first checks an
 * override file on external storage, then falls back to a build-flavor string resource. The cached
 * URL fields are filled lazily on first call and are never reset in this class, so a changed
 * override file only takes effect in a new process.
 */
package com.brirebex.salienteyecommon;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;

import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.FileUtils;
import com.brirebex.utils.UtilsApplication;

import java.io.IOException;

public final class AppConfig
{
    private static String webServiceUrl;
    private static String altWebServiceUrl;
    private static String deviceName;

    private static String resolveWebServiceUrl(boolean useAlt)
    {
        String customServerUrl = readCustomServerUrl();
        if (customServerUrl != null)
            return customServerUrl;
        String serverPrefix = UtilsApplication.getAppContext().getString(R.string.webserviceflavor);
        if ("app4".equals(serverPrefix))
            if (useAlt)
                return "https://app4-2.webservice.example";
            else
                return "https://app4.webservice.example";
        else
            return "https://" + serverPrefix + ".webservice.example";
    }

    public static String getWebServiceUrl()
    {
        // Unsynchronized lazy cache; concurrent first callers may each call resolveWebServiceUrl
        // and each assign the field.
        if (webServiceUrl == null) {
            webServiceUrl = resolveWebServiceUrl(false);
        }
        return webServiceUrl;
    }

    public static String getAltWebServiceUrl()
    {
        if (altWebServiceUrl == null) {
            altWebServiceUrl = resolveWebServiceUrl(true);
        }
        return altWebServiceUrl;
    }

    public static String getAppFolder(Context context)
    {
        // Result is the external storage root, a slash, the app name string and a trailing slash,
        // e.g. /storage/emulated/0/Name/, so callers can append file names directly.
        return Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.salienteye_app_name_eng) + "/";

    }

    public static void showNoInternetDialog(Context context, DialogInterface.OnClickListener onClickListener,
                                            final DialogInterface.OnCancelListener onCancelListener,
                                            int cancelStringRes)
    {
        // Zero or a negative resource id means none was supplied, so the platform Cancel label is
        // used.
        final int stringRes = cancelStringRes <= 0 ? android.R.string.cancel : cancelStringRes;

        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setMessage(R.string.no_internet_connection);
        dialogBuilder.setPositiveButton(R.string.retry, onClickListener);
        // The negative button forwards to onCancelListener, so pressing it and cancelling the
        // dialog reach the same handler; onCancelListener must be non-null or this click throws.
        dialogBuilder.setNegativeButton(stringRes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onCancelListener.onCancel(dialog);
            }
        });
        dialogBuilder.cancelListener = onCancelListener;
        // Touches outside the dialog do not dismiss it, so the user has to choose retry or the
        // negative button.
        dialogBuilder.canceledOnTouchOutside = false;
        dialogBuilder.show(null);

    }

    public static void showNotification(Context context, String content, int id, String summary, Class<?> cl)
    {
        AndroidUtils.showNotification(context, content, id, context.getString(R.string.salient_eye_notification),
                summary, R.drawable.ic_se_launcher, cl);
    }

    public static String getDeviceName()
    {
        // Recomputed while the cached name is null or empty.
        if (deviceName == null || deviceName.equals("")) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The prefix test is case-sensitive: manufacturer "Google" with model "Google Pixel"
            // keeps only the capitalized model, while "samsung" with "SM-G950F" does not match and
            // gets the manufacturer prepended.
            if (model.startsWith(manufacturer))
                deviceName = StringUtils.capitalize(model);
            else
                deviceName = StringUtils.capitalize(manufacturer) + " " + model;
        }
        return deviceName;
    }

    private static String readCustomServerUrl()
    {
        try {
            String addrFileName = "se-ws-address.txt";
            // An IOException from the read is treated as no override; trim drops surrounding
            // whitespace such as a trailing newline.
            String webAddrAlias = FileUtils.readExternalFile(addrFileName).trim();
            // Only letters, digits, dots and hyphens pass, and the value becomes the host prefix;
            // anything else, including an empty file, falls through to null.
            if (webAddrAlias.matches("[A-Za-z0-9.-]+"))
                return "https://" + webAddrAlias + ".webservice.example";
        } catch (IOException ex) {
            // no custom server address available
        }
        return null;
    }

}
