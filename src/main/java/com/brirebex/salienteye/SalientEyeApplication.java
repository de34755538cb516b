/*
 * Application subclass that plugs this app into the shared SEApplication base. The constructor
 * records the singleton instance and fills inherited fields: a locale from AppLocale when one is
 * set, two text values, and NewMainActivity as targetClass. onCreate starts Crashlytics, registers
 * receivers for setup refreshes and eye messages, and passes EyeReceiver's component to
 * ScheduleActionReceiver; onTerminate unregisters the two dynamic receivers. getActivityCallbacks
 * builds a ProFeatureManager for each activity, and getEndpoint picks a key from the debug flag.
 */
package com.brirebex.salienteye;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.brirebex.constants.AppConstants;
import com.brirebex.eyescheduler.ScheduleActionReceiver;
import com.brirebex.salienteye.connection.EyeMessageReceiver;
import com.brirebex.salienteye.connection.EyeNeedRefreshReceiver;
import com.brirebex.salienteye.pro.ProFeatureManager;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.SEApplication;
import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.salienteyecommon.messaging.FirebaseMessagingClientService;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.DebugFlags;

import java.util.Locale;

import io.fabric.sdk.android.Fabric;

/**
 * Main application Class for SalientEye
 */
public class SalientEyeApplication extends SEApplication {
    public static final String TAG = "SalientEyeApplication";

    private static SalientEyeApplication instance;

    public static SalientEyeApplication getInstance() {
        return instance;
    }

    public SalientEyeApplication() {
        // Assigned in the constructor, so getInstance returns null until the system has
        // constructed the application.
        instance = this;
        if (AppLocale.language != null) {
            locale = new Locale(AppLocale.language.toLowerCase());
        }
        primaryText = "HiglKywENW4HHg4iCQcAIlcDEAc4NBYnLS";
        secondaryText = "SkVCAMOPigQHERkKBYOJFEdRlMWEBFzClNrTl4L\nUgEEeQcVHzIyVQE9FzVMdi0xeAInPjw4FhgsLjYaUApGJx4zEH09KGIGXAstKQ0SDE0BMjZaPTBb\nAhE2SDU2CwtZNC8NTi4vEyczBBsuGjl2Ex8iJE4lAigAIVUNAQwZBVVGDDsHdzc3DzA3AhEnJR5X\ncywGMSI+Rg8BIFUxISkrKl8rJwMATXQxCgQ7HyUKKw55dRhUAlAnIA9WLkYTEyE5WBVQIh9HEHIO\nPWRRBwINKEVQLjsqHBQWEFQjR059NwE8BT0CFUElej1KVxcOLQBVCzVEMSA3NVk1DT8qRkF8Lzwb\nMTgsBzoxU3MxBD8RXQoCNCNwISoyPSsFPBwXNUJ1LVwgJTgrAilNaww/CyQoKCg0LzY=\ngqLTVxfTgoGiguKgIlN2EUPCQ/VRwoNQEAGBUxHzwz\nBSofPyFldh0oFk4hIiY5I1kNSSkqVBQuBh07d";

        targetClass = NewMainActivity.class;
    }

    protected AppConstants bugReporter = null;

    public Context context = null;
    public int eyeState = 0;
    private EyeReceiver eyeReceiver;
    private EyeMessageReceiver messageReceiver;
    private EyeNeedRefreshReceiver refreshReceiver;

    @Override
    public final ActivityCallbacks getActivityCallbacks(final Activity activity) {
        int currentVersion = Build.VERSION.SDK_INT;
        // SDK level 9 or higher gets a ProFeatureManager; if its constructor fails, the error is
        // logged and null is returned, as it is on older levels, so callers must handle null.
        if (currentVersion >= 9) {
            try {
                return new ProFeatureManager(activity);
            } catch (Exception ex) {
                Analytics.logException("ex_PHCreate", ex);
                return null;
            }
        }
        return null;
    }

    /**
     * DebugFlags.debuggable alone chooses between the debug and release endpoint keys.
     */
    @Override
    public final String getEndpoint() {
        if (DebugFlags.debuggable) {
            return "DEBUG_APP_KEY_PLACEHOLDER";
        }
        return "RELEASE_APP_KEY_PLACEHOLDER";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // disabled(false) keeps crash reporting active in every build.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        refreshReceiver = new EyeNeedRefreshReceiver();
        IntentFilter filter = new IntentFilter(SetUpService.ACTION_SETUP_REFRESH);
        registerReceiver(refreshReceiver, filter);

        // EyeReceiver is handed over by component name instead of being registered here.
        ScheduleActionReceiver.addComponent(new ComponentName(this, EyeReceiver.class));

        messageReceiver = new EyeMessageReceiver();
        IntentFilter messageFilter = new IntentFilter("com.brirebex.salienteye.EyeMessage");
        // Priority 2 places this receiver ahead of lower-priority receivers of the same ordered
        // broadcast, and the permission argument accepts broadcasts only from senders holding
        // REMOTE_COMMAND_PERMISSION.
        messageFilter.setPriority(2);
        registerReceiver(messageReceiver, messageFilter, FirebaseMessagingClientService.REMOTE_COMMAND_PERMISSION, null);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so these unregistrations run
        // only in emulated processes.
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(messageReceiver);
        super.onTerminate();
    }


}
