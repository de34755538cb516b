/*
 * Builds the app's settings screen from an XML preference resource and reacts to clicks and
 * stored-value changes. onCreate looks up five features marked as PRO and wires their click
 * handlers. onResume keeps proLocked in step with the purchase helper and swaps those handlers
 * whenever it changes. Every stored change passes through onSharedPreferenceChanged, which logs it
 * and may show a dialog, revert the value or start the storage folder picker. The picker's result
 * comes back through onActivityResult to verifyStorageFolder. onResume registers the change
 * listener and onPause removes it, and remoteEyeManager is created in onStart before any click can
 * reach it.
 */
package com.brirebex.salienteye.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.widget.Button;
import android.widget.Toast;

import com.brirebex.salienteye.FlashControl;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.PlayServicesChecker;
import com.brirebex.salienteyecommon.SEApplication;
import com.brirebex.salienteyecommon.ui.BatteryOptimizationDialog;
import com.brirebex.salienteyecommon.ui.green.BuilderDialogPreference;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.SoundPreference;
import com.brirebex.salienteyecommon.ui.green.TwoLineGreenDialogListPreference;
import com.brirebex.salienteyecommon.ui.green.TwoLineGreenEditTextPreference;
import com.brirebex.ui.ClickInterceptor;
import com.brirebex.ui.PermissionHelper;
import com.brirebex.ui.SummaryPrefixSetter;
import com.brirebex.ui.TwoLineCheckboxPreference;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.BasePreferenceActivity;
import com.brirebex.utils.DebugFlags;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BasePreferenceActivity implements OnSharedPreferenceChangeListener {
    public static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Holds the last result of isProEnabled seen by onResume, and chooses which listeners
     * updateClickListeners installs.
     */
    private boolean proLocked = false;
    /**
     * Set only on Gingerbread (API 9) and later, so every use is guarded by an SDK check or a null
     * test.
     */
    ActivityCallbacks purchaseHelper;
    TwoLineCheckboxPreference lightOnDetection;
    BuilderDialogPreference periodicFlash;
    BuilderDialogPreference alarmDuration;
    SoundPreference introAlarmSound;
    SoundPreference loopAlarmSound;
    /**
     * Counts consecutive clicks on the version entry while PRO is enabled; any click on another
     * entry resets it.
     */
    int aboutTapCount = 0;
    /**
     * The disarm password as last accepted, cached so a new value can be compared with it and
     * reverted to.
     */
    private String disarmPassword;
    /**
     * Created in onStart, so it stays null during onCreate and is first used from click handlers.
     */
    private RemoteControl remoteEyeManager;

    /**
     * Depth-first search that returns the group directly holding target, recursing into nested
     * groups; returns null when target is absent or null.
     */
    private PreferenceGroup findParentGroup(PreferenceGroup group, Preference target) {
        for (int i = 0; i < group.getPreferenceCount(); ++i) {
            Preference pref = group.getPreference(i);
            if (pref == target) {
                return group;
            }
            if (PreferenceGroup.class.isInstance(pref)) {
                PreferenceGroup result = findParentGroup((PreferenceGroup)pref, target);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Gets a printable value of unknown type by trying getters in a fixed order, long, boolean,
     * int, String and then float. SharedPreferences throws ClassCastException when the stored type
     * differs. For an int 5 the first two getters throw and getInt returns "5". A missing key
     * returns defValue before any getter runs.
     */
    private static String getPreferenceValueAsString(SharedPreferences pref,
                                                     String key,
                                                     String defValue) {
        if (!pref.contains(key))
            return defValue;

        try {
            return String.valueOf(pref.getLong(key, 0));
        }
        catch (ClassCastException ex) {
        }
        try {
            return String.valueOf(pref.getBoolean(key, false));
        }
        catch (ClassCastException ex) {
        }
        try {
            return String.valueOf(pref.getInt(key, 0));
        }
        catch (ClassCastException ex) {
        }
        try {
            return pref.getString(key, defValue);
        }
        catch (ClassCastException ex) {
        }
        try {
            return String.valueOf(pref.getFloat(key, 0));
        }
        catch (ClassCastException ex) {
            // Only reached when no getter matched, and then defValue is returned.
            Analytics.logErrorMessage(TAG, "can't get " + key);
        }
        return defValue;
    }

    /**
     * Turns light-on detection off and sets periodic flash to "-1", which the periodic flash
     * handler treats as no flash because it is not positive.
     */
    public static void resetDetectionDefaults(){
        PrefsHelper.setBoolean(R.string.preference_light_on_detection, false);
        PrefsHelper.setString(R.string.preference_periodic_flash, "-1");
    }

    /**
     * Disables the entry on devices without a camera flash and replaces its summary with the
     * reason.
     */
    private void updateCameraFlashPreference(Preference pref) {
        if (FlashControl.hasFlash(this))
            pref.setEnabled(true);
        else {
            pref.setEnabled(false);
            pref.setSummary(R.string.pref_requires_camera_flash);
        }
    }

    /**
     * Below API 9 the entry is removed from its parent group altogether; otherwise its summary
     * gets a PRO label on its own first line.
     */
    private void markAsProFeature(SummaryPrefixSetter pref) {
        if (AndroidUtils.isSdkBelow(9)) {
            Preference p = (Preference) pref;
            PreferenceGroup pg = getParentGroup(p);
            pg.removePreference(p);
        } else
            pref.setSummaryPrefix(getString(R.string.pref_PRO_feature) + "\n");
    }

    /**
     * Checks that a picked tree URI can be used for storage. It resolves the tree's root document,
     * asks for read and write access, and writes a small probe file. Only when all of that
     * succeeds does it save the URI and refresh the list. Returns false on a permission error or a
     * failed write.
     */
    private boolean verifyStorageFolder(Uri data, int flags) {
        DocumentFile folder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Uri folderUri = DocumentsContract.buildDocumentUriUsingTree(data, DocumentsContract.getTreeDocumentId(data));
            folder = DocumentFile.fromTreeUri(this, folderUri);
        }
        // Shows a toast only; execution continues to the permission step.
        if (!folder.isDirectory())
            // Display error
            Toast.makeText(getApplicationContext(), "This is not a folder :(", Toast.LENGTH_SHORT).show();

        try {
            grantUriPermission(getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Keeps only the read and write grant bits from the incoming flags. When a saved URI
            // is re-checked the flags are 0, so takeFlags is also 0.
            final int takeFlags = flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                getContentResolver().takePersistableUriPermission(data, takeFlags);
        } catch (Exception ex) {
            Analytics.logException("ex_storage_settings", ex);
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Create a Document File
        final DocumentFile testFile = folder.createFile("text/plain", "tst");
        OutputStream fos = null;
        try {
            fos = getContentResolver().openOutputStream(testFile.getUri());
            fos.write(".".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Saving the URI raises a storage change event in onSharedPreferenceChanged while the
        // listener is registered.
        PrefsHelper.setString(R.string.preference_storage, data.toString());
        updateDependentPreferences();
        getListView().invalidate();
        getListView().invalidateViews();
        return true;
    }

    private PreferenceGroup getParentGroup(Preference pref) {
        PreferenceScreen root = getPreferenceScreen();
        return findParentGroup(root, pref);
    }

    /**
     * Enables the delete-notification entry only while auto-delete is checked. It also removes the
     * storage entry from its group if it is still there. On a second call findPreference returns
     * null for the removed entry, findParentGroup then finds no parent, and nothing is removed.
     */
    private void updateDependentPreferences() {
        TwoLineCheckboxPreference autoDelete = (TwoLineCheckboxPreference) findPreference(
                getResources().getString(R.string.preference_auto_delete_old));
        TwoLineCheckboxPreference delete = (TwoLineCheckboxPreference) findPreference(
                getResources().getString(R.string.preference_delete_old_notif));
        delete.setEnabled(autoDelete.isChecked());
        TwoLineGreenDialogListPreference storage = (TwoLineGreenDialogListPreference)
                findPreference(getResources().getString(R.string.preference_storage));
        PreferenceGroup pg = getParentGroup(storage);
        if (pg != null) pg.removePreference(storage);
    }

    @TargetApi(9)
    private boolean isProEnabled(){
        if (AndroidUtils.isSdkBelow(9)) {
            return false;
        } else {
            return purchaseHelper.isReady();
        }
    }

    /**
     * When proLocked is true, the two flash entries get a camera permission check and the other
     * three get no listener. When it is false, all five get ProFeatureListener.
     */
    private void updateClickListeners(){
        lightOnDetection.setOnPreferenceClickListener(proLocked ? new CameraPermissionListener() : new ProFeatureListener());
        periodicFlash.setOnPreferenceClickListener(proLocked ? new CameraPermissionListener() : new ProFeatureListener());
        alarmDuration.setOnPreferenceClickListener(proLocked ? null : new ProFeatureListener());
        introAlarmSound.setOnPreferenceClickListener(proLocked ? null : new ProFeatureListener());
        loopAlarmSound.setOnPreferenceClickListener(!proLocked ? new ProFeatureListener() : null);
    }

    @TargetApi(9)
    final class ProFeatureListener implements ClickInterceptor{
        @Override
        public boolean interceptClick(Preference preference) {
            // If PRO became available since the listeners were installed, they are swapped and the
            // click goes through.
            if (isProEnabled()){
                updateClickListeners();
                return false;
            }
            Analytics.logEvent("_PRO_Feature_Clicked", "pref name", preference.getKey());
            // Otherwise the purchase helper is notified with the entry's key, and true is returned
            // for the click.
            purchaseHelper.onNotify(SettingsActivity.this, true, preference.getKey());
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return !isProEnabled();
        }
    }

    /**
     * Click handling that asks for the camera permission before a flash-based entry can be
     * changed.
     */
    @TargetApi(9)
    final class CameraPermissionListener implements ClickInterceptor{

        @Override
        public boolean onPreferenceClick(Preference preference) {
            int permissionCheck = ContextCompat.checkSelfPermission(SettingsActivity.this,
                    Manifest.permission.CAMERA);
            // Returns true while the camera permission is not granted.
            return permissionCheck != PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean interceptClick(Preference preference) {
            // Maps the camera permission to the rationale text shown to the user.
            Map<String, String> requiredPermissions = new HashMap<>(1);
            requiredPermissions.put(Manifest.permission.CAMERA,
                    getString(R.string.we_need_permission_to_) + "\n\n*"
                    + getString(R.string.camera_permision_rational));
            // Returns true when PermissionHelper reports the permission missing, and false when it
            // is already held.
            return !PermissionHelper.checkPermissions(SettingsActivity.this, requiredPermissions, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper gets the first chance at every result and ends handling when it
        // reports the result consumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            if (purchaseHelper != null)
                if (purchaseHelper.onActivityResult(requestCode, resultCode, data))
                    return;

        // request code of the storage folder picker
        if (requestCode == 424353 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // A cancelled picker leaves the saved storage value unchanged.
            if (resultCode != RESULT_OK) {
                return;
            }
            final Uri uri = data.getData();
            // Passes the grant flags from the result so the folder permission can be kept.
            verifyStorageFolder(uri, data.getFlags());
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, since every lookup below reads this tree.
        addPreferencesFromResource(R.xml.settings);
        // Cached here so later password changes can be compared with the value held before them.
        disarmPassword = PrefsHelper.getString2(R.string.preference_disarm_password, "");

        Preference camDir = findPreference(getResources().getString(R.string.preference_camera_direction));
        // Enabled only when the device reports two or more cameras.
        camDir.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            if (Camera.getNumberOfCameras() >= 2)
                camDir.setEnabled(true);

        Preference version = getPreferenceScreen().findPreference(getString(R.string.about_version));
        // Appends "d" or "g" to the version name, depending on DebugFlags.debuggable.
        version.setSummary(UtilsApplication.getVersionName() + (DebugFlags.debuggable ? "d" : "g"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            purchaseHelper = ((SEApplication) getApplication()).getActivityCallbacks(this);
            purchaseHelper.onStop();
        }
        // Must run before the entries below are looked up. It removes only the storage entry, so
        // those lookups still find their entries.
        updateDependentPreferences();
        lightOnDetection = (TwoLineCheckboxPreference) findPreference(getResources().getString(R.string.preference_light_on_detection));
        periodicFlash = (TwoLineGreenDialogListPreference) findPreference(getResources().getString(R.string.preference_periodic_flash));
        alarmDuration = (TwoLineGreenDialogListPreference) findPreference(getResources().getString(R.string.preference_alarm_duration));
        introAlarmSound = (SoundPreference) findPreference(getResources().getString(R.string.preference_intro_alarm_sound));
        loopAlarmSound = (SoundPreference) findPreference(getResources().getString(R.string.preference_loop_alarm_sound));

        // Called on every SDK, so below API 9 these five entries are removed from the screen.
        markAsProFeature(lightOnDetection);
        markAsProFeature(periodicFlash);
        markAsProFeature(alarmDuration);
        markAsProFeature(introAlarmSound);
        markAsProFeature(loopAlarmSound);
        // Click listeners and flash checks are set only from API 9 on, where purchaseHelper exists
        // for isProEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            introAlarmSound.showNameInSummary = true;
            loopAlarmSound.showNameInSummary = true;
            updateClickListeners();
            updateCameraFlashPreference(lightOnDetection);
            updateCameraFlashPreference(periodicFlash);
        }

        CheckBoxPreference enableRemote = (CheckBoxPreference) findPreference(getResources()
                .getString(R.string.preference_remote_enable));

        if (enableRemote != null) {
            enableRemote.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference pref) {
                    // Writes the opposite of the box's current state. If remote is off and
                    // permissions are missing, it stops here. The callback restores the box and
                    // runs this handler again after the permissions are granted.
                    final CheckBoxPreference preference = (CheckBoxPreference) pref;
                    final boolean checked = preference.isChecked();
                    PrefsHelper.setBoolean(R.string.preference_remote_enable, !checked);
                    if (!RemoteControl.isEnabled()) {
                        if (!PermissionHelper.checkPermissionsWithCallback(SettingsActivity.this,
                                RemoteControl.getAllPermissions(SettingsActivity.this),
                                new Runnable() {
                            @Override
                            public void run() {
                                preference.setChecked(checked);
                                onPreferenceClick(pref);
                            }
                        }, null)) return true;
                        // Reached only when the permissions were already granted.
                        PlayServicesChecker.checkPlayServices(SettingsActivity.this);
                    }
                    // After toggling, the box is set from RemoteControl.isEnabled(), so it shows
                    // the real state rather than the click's.
                    remoteEyeManager.toggle();
                    boolean enabled = RemoteControl.isEnabled();
                    if (enabled)
                        PlayServicesChecker.checkPlayServices(SettingsActivity.this);
                    preference.setChecked(enabled);
                    return true;
                }
            });
        }
        // Resets the tap counter on each new activity instance.
        aboutTapCount = 0;
    }

    @Override
    public void onDestroy() {
        if (purchaseHelper != null)
            purchaseHelper.onReset();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ((SalientEyeApplication) getApplication()).context = null;
        // Undoes the registration made in onResume, so no change events arrive while the screen is
        // paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // While PRO is enabled, consecutive version clicks are counted. At the 5th click the count
        // passes 4 and "consume_pro_bd" is set true. A click on any other entry sets it false and
        // resets the count.
        if (isProEnabled()) {
            if (preference.getKey()
                    .equals(UtilsApplication.getAppContext().getString(R.string.about_version))) {
                aboutTapCount++;
                if (aboutTapCount > 4)
                    PrefsHelper.setBoolean("consume_pro_bd", true);
            } else {
                PrefsHelper.setBoolean("consume_pro_bd", false);
                aboutTapCount = 0;
            }
        }

        if (preference.getKey().equals(UtilsApplication.getAppContext().getString(R.string.preference_email_settings))) {
            // A fresh Button only drives the email settings helper through its long-click path,
            // with purchaseHelper as its gate.
            Button b = new Button(this);
            EmailPreference ep = new EmailPreference(this, b, null);
            ep.gate = purchaseHelper;
            ep.onLongClick(b);
            ep.entryReason = "settings";
            return true;
        }
        if (preference.getKey().equals(UtilsApplication.getAppContext().getString(R.string.preference_sms_settings))) {
            Button b = new Button(this);
            SmsAlertSetting sp = new SmsAlertSetting(this, b);
            sp.gate = purchaseHelper;
            sp.onLongClick(b);
            sp.entryReason = "settings";
            return true;
        }
        if (preference.getKey().equals(UtilsApplication.getAppContext().getString(R.string.preference_remotes_settings))) {
            // Remote entry clicks call remoteEyeManager.enable(true, true).
            remoteEyeManager.enable(true, true);
            return true;
        }
        if (preference.getKey().equals(UtilsApplication.getAppContext().getString(R.string.preference_device_name))) {
            DeviceNameDialog dnd = new DeviceNameDialog(this, null);
            dnd.show();
            return true;
        } else if (preference.getKey().equals(UtilsApplication.getAppContext().getString(R.string.preference_auto_delete_old))) {
            TwoLineCheckboxPreference delete = (TwoLineCheckboxPreference) findPreference(
                    getResources().getString(R.string.preference_delete_old_notif));
            // Unlike the other branches, this one falls through to super so the checkbox's default
            // handling still runs.
            delete.setEnabled(((TwoLineCheckboxPreference) preference).isChecked());
        }else if (preference.getKey().equals(UtilsApplication.getAppContext().getString(R.string.preference_disable_batterty_optimizations))) {
            BatteryOptimizationDialog.show(this);
            return true;
        }
        // Entries not handled above get the default handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SalientEyeApplication) getApplication()).context = this;
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Brings proLocked in line with isProEnabled and reinstalls listeners only when it
        // changed. A change to false also resets the detection defaults, so flash features set
        // while PRO was on are switched off.
        if (AndroidUtils.isSdkAtLeast(9)){
            if (proLocked != isProEnabled()){
                proLocked ^= true;
                if (!proLocked)
                    resetDetectionDefaults();
                updateClickListeners();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For the disarm password, the log records "same", "bad" (fewer than 4 characters) or
        // "changed". For example, with "1234" cached and "12" entered, the log says "bad", an
        // error dialog appears and the entry is set back to "1234".
        if (key.equals(getString(R.string.preference_disarm_password))) {
            TwoLineGreenEditTextPreference pref = (TwoLineGreenEditTextPreference)getPreferenceScreen()
                    .findPreference(key);
            Analytics.logEvent("_UA_Pref_Change",
                    "pref name", key,
                    "val", disarmPassword.equals(pref.value) ? "same" : pref.value.length() < 4 ? "bad" : "changed");
            if (pref.value.length() < 4 && !disarmPassword.equals(pref.value)) {
                DialogBuilder builder = new DialogBuilder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.disarm_password_bad_message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show(null);
                pref.setValue(disarmPassword);
            }
            // Updates the cache that the next change is compared with.
            disarmPassword = pref.value;
        } else
        if (key.equals(getString(R.string.preference_email_address)) ||
                key.equals(getString(R.string.preference_disarm_password)) ||
                key.contains("sms") || key.contains("email")) {
            // For email and SMS keys, only the key name is logged, without the value.
            Analytics.logEvent("_UA_Pref_Change", "pref name", key);
        } else {
            Analytics.logEvent("_UA_Pref_Change",
                    "pref name", key,
                    "val", getPreferenceValueAsString(sharedPreferences, key, "-"));
        }

        // A remote-enable change needs no follow-up here, because its click handler already did
        // the work.
        if (!key.equals(getString(R.string.preference_remote_enable))){
            if (key.equals(getString(R.string.preference_device_name))) {
                PrefsHelper.setBoolean(R.string.name_was_changed, true);
                NotifyEyeStateService.sendStateAndName(this);
            }else if (key.equals(getString(R.string.preference_periodic_flash))) {
                try {
                    // The stored value is parsed as seconds. Only a positive value, such as "30",
                    // shows the low-light notice. "-1" shows nothing, and a value that does not
                    // parse is logged.
                    long flashSeconds = Long.valueOf(((TwoLineGreenDialogListPreference) periodicFlash).value);
                    if (flashSeconds > 0){
                        DialogBuilder builder = new DialogBuilder(this);
                        builder.setTitle(R.string.pref_periodic_flash_title);
                        builder.message = getString(R.string.pref_periodic_flash_title) + ": " + getString(R.string.feature_will_be_active_on_low_light_conditions);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show(null);
                    }
                }catch (Exception e){
                    Analytics.logException("ex_" + TAG , e);
                }
            }else if (key.equals(getString(R.string.preference_light_on_detection))) {
                boolean flashOn = PrefsHelper.getBoolean2(R.string.preference_light_on_detection, false);
                if (flashOn){
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitle(R.string.settings);
                    builder.setTitle(R.string.pref_light_on_detection_title);
                    builder.message = getString(R.string.pref_light_on_detection_title) + ": " + getString(R.string.feature_will_be_active_on_low_light_conditions);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show(null);
                }
            }else if (key.equals(getString(R.string.preference_storage))) {
                String uri = PrefsHelper.getString2(R.string.preference_storage, "");
                TwoLineGreenDialogListPreference storage = (TwoLineGreenDialogListPreference)findPreference(
                        getResources().getString(R.string.preference_storage));
                // An empty value falls back to "default". "other" also resets to "default" and
                // then opens the folder picker, whose result comes back with request code 424353
                // to onActivityResult.
                if (StringUtils.isEmpty(uri)) {
                    PrefsHelper.setString(R.string.preference_storage, "default");
                    storage.setValue("default");
                }else if(uri.equals("other")) {
                    PrefsHelper.setString(R.string.preference_storage, "default");
                    storage.setValue("default");
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(i, 424353);
                }else if(!uri.equals("default")) {
                    // Any other value is a saved tree URI. It is checked again with flags 0 and
                    // replaced by "default" if it can no longer be written.
                    if (!verifyStorageFolder(Uri.parse(uri), 0)) {
                        Toast.makeText(getApplicationContext(), "That storage is not accessible for writing", Toast.LENGTH_SHORT).show();
                        PrefsHelper.setString(R.string.preference_storage, "default");
                        storage.setValue("default");
                    }
                }
            }else if (key.equals(UtilsApplication.getAppContext().getString(R.string.preference_screen_lock))) {
                // The stored value is parsed as an integer, with "1" as the default. Only 0 shows
                // the battery optimization dialog.
                boolean on = Integer.valueOf(PrefsHelper.getString2(
                        R.string.preference_screen_lock, "1")) == 0;
                if (on){
                    BatteryOptimizationDialog.show(this);
                }
            }
        }

        // Redraws the list so changed summaries and values appear at once.
        getListView().invalidate();
        getListView().invalidateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created once per activity instance; later onStart calls reuse it.
        if (remoteEyeManager == null)
            remoteEyeManager = new RemoteControl(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus)
            return;
        // On each return of focus, the device name summary and the remote checkbox are reloaded
        // from stored state.
        getPreferenceScreen().findPreference(getString(R.string.preference_device_name)).setSummary(
                PrefsHelper.getString2(R.string.preference_device_name, ""));

        CheckBoxPreference enableRemote = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_remote_enable));
        enableRemote.setChecked(RemoteControl.isEnabled());
    }
}
