/*
 * Shared steps for the settings UI tests: a main screen on freshly reset server tables with a set
 * of permissions, opening Settings through the drawer, tapping a preference row by key, and making
 * the phone look able to send SMS. Tests call freshMainScreen first and pass its result on to
 * settingsFromDrawer.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.TestApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.identity.AppInstance;

import org.robolectric.Robolectric;

import standin.WebServiceStandIn;

/** The main screen on a fresh stand-in, the drawer's Settings, its rows, an SMS phone. */
final class UiTestSupport {
    /** A returning user who granted net, storage and SMS; the stand-in, fresh, answers the network. */
    static NewMainActivity freshMainScreen() {
        WebServiceStandIn.start();
        WebServiceStandIn.reset();
        // Without this, an app id kept in memory would point at a record the reset tables no
        // longer hold.
        AppInstance.clearAppId(); // a fresh service knows no app id kept from an earlier test
        return mainScreen(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS);
    }

    static SettingsActivity settingsFromDrawer(NewMainActivity main) {
        DrawerSteps.choose(main, R.string.menuitem_settings);
        // The drawer only records the start, so the activity is built from the recorded intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    /** Taps the row of the preference with this key, as in the settings list. */
    static void tap(SettingsActivity s, int keyId) {
        // The root adapter flattens the whole screen, categories included, so the index i matches
        // the list view's row index.
        ListAdapter rows = s.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Category rows may lack a key; the instanceof check and the comparison with the key
            // string skip them.
            if (rows.getItem(i) instanceof Preference && s.getString(keyId).equals(((Preference) rows.getItem(i)).getKey())) {
                s.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails with the missing key's text when no row has that key.
        throw new AssertionError("no preference " + s.getString(keyId));
    }

    /** A phone with a ready SIM, a network and an SMS app. */
    static void smsPhone() {
        // The telephony feature, an SMS-capable GSM phone with a ready SIM and a network operator
        // together make the phone able to send SMS.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager tm = app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setIsSmsCapable(true);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperator("00101");
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new android.content.pm.ActivityInfo();
        sms.activityInfo.packageName = "sms.app";
        sms.activityInfo.name = "Sms";
        // Registers an activity that answers the SMS view intent, so an SMS app resolves.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms"), sms);
    }
}
