/*
 * Produces user-facing instructions for letting the app start and keep running in the background
 * on vendor Android builds. getAutoStartInstructions first classifies the device into a
 * PermissionsModelType: case-insensitive substring matches of vendor names against several Build
 * fields come first, then probes for vendor settings screens through PackageManager, and the first
 * match wins. It then joins a generic set of steps, shown on every device, with an extra section
 * chosen by the detected type.
 */
package com.brirebex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public final class PermissionsHelper {

    /**
     * Build fields searched by matchesDeviceInfo, captured when the class is initialized; a null
     * entry is skipped during matching.
     */
    private static final String[] deviceIdentifiers = new String[]{
            android.os.Build.BRAND,
            android.os.Build.DEVICE,
            android.os.Build.MODEL,
            android.os.Build.MANUFACTURER,
            android.os.Build.PRODUCT
    };

    /**
     * Vendor families that get their own instruction section; ANDROID means no vendor was
     * recognized and only the generic steps are shown.
     */
    public enum PermissionsModelType {
        SMSNG_7PLUS, EMUI_4MINUS, EMUI_5, SONY, MIUI, ELEPHONE, ASUS, VIVO, LETV, MEIZU, LENOVO, ONEPLUS, OPPO, ANDROID
    }

    /**
     * Returns one newline-separated string; the order of the checks decides the type when several
     * would match, e.g. a device whose Build fields name both Sony and Xiaomi is classified as
     * SONY.
     */
    public static String getAutoStartInstructions(Context context) {

        PermissionsModelType type;

        // Samsung is matched by name only on API 24 and later; older Samsung devices fall through
        // to the remaining name and component checks.
        if (matchesDeviceInfo("Samsung") && AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.N)) {
            type = PermissionsModelType.SMSNG_7PLUS;
        } else if (matchesDeviceInfo("EMUI") || matchesDeviceInfo("Huawei")) {
            // Huawei and EMUI devices split on API 24: earlier releases get the Protected Apps
            // step, later ones the battery and Phone Manager steps.
            type = AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.N) ? PermissionsModelType.EMUI_5 : PermissionsModelType.EMUI_4MINUS;
        } else if (matchesDeviceInfo("Sony")) {
            type = PermissionsModelType.SONY;
        } else if (matchesDeviceInfo("MIUI") || matchesDeviceInfo("Xiaomi")) {
            type = PermissionsModelType.MIUI;
        } else if (matchesDeviceInfo("ELEPHONE")) {
            type = PermissionsModelType.ELEPHONE;
        } else if (matchesDeviceInfo("ASUS")) {
            type = PermissionsModelType.ASUS;
        } else if (matchesDeviceInfo("VIVO")) {
            type = PermissionsModelType.VIVO;
        } else if (matchesDeviceInfo("LETV") || matchesDeviceInfo("Le ") || matchesDeviceInfo("LeEco")) {
            type = PermissionsModelType.LETV;
        } else if (matchesDeviceInfo("MEIZU")) {
            type = PermissionsModelType.MEIZU;
        } else if (matchesDeviceInfo("Lenovo")) {
            type = PermissionsModelType.LENOVO;
        } else if (matchesDeviceInfo("OPPO") ||
                matchesDeviceInfo("oneplus") ||
                matchesDeviceInfo("1plus") ||
                matchesDeviceInfo("one plus") ||
                matchesDeviceInfo("OxygenOS") ||
                matchesDeviceInfo("Oxygen OS")
                ) {
            // OnePlus and OxygenOS names are grouped with OPPO and receive the OPPO section.
            type = PermissionsModelType.OPPO;
        // no name match: look for the vendors' own settings screens
        } else if (canResolveComponent(context, new ComponentName("com.samsung.android.lool",
                "com.samsung.android.sm.ui.battery.BatteryActivity"))) {
            // A resolvable Samsung battery screen selects SMSNG_7PLUS here regardless of API
            // level.
            type = PermissionsModelType.SMSNG_7PLUS;
        } else if (canResolveIntent(context, new Intent("miui.intent.action.OP_AUTO_START")
                .addCategory("android.intent.category.DEFAULT")) ||
                canResolveIntent(context, new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"))) ||
                canResolveIntent(context, new Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST")
                        .addCategory("android.intent.category.DEFAULT")) ||
                canResolveIntent(context, new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.powercenter.PowerSettings")))) {
            // Any one of four MIUI actions or security-center screens resolving is enough to treat
            // the device as Xiaomi.
            type = PermissionsModelType.MIUI;
        } else if (canResolveComponent(context, new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"))) {
            type = PermissionsModelType.LETV;
        } else if (canResolveComponent(context, new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"))) {
            // The older protected-apps screen is probed before the launch-intent check below, so a
            // device exposing it is classified EMUI_4MINUS even if the system manager app is also
            // launchable.
            type = PermissionsModelType.EMUI_4MINUS;
        } else if (canResolveIntent(context,
                context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager"))) {
            // getLaunchIntentForPackage returns null when the package is absent or has no launch
            // activity; canResolveIntent treats null as no match.
            type = PermissionsModelType.EMUI_5;
        } else if (canResolveComponent(context, new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity")) ||
                canResolveComponent(context, new ComponentName("com.oppo.safe",
                        "com.oppo.safe.permission.startup.StartupAppListActivity")) ||
                canResolveComponent(context, new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity")) ||
                canResolveIntent(context,
                        context.getPackageManager().getLaunchIntentForPackage("com.color.safecenter"))) {
            // Three startup-manager screens or a launchable safe-center app identify OPPO-family
            // devices.
            type = PermissionsModelType.OPPO;
        } else if (canResolveComponent(context, new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")) ||
                canResolveComponent(context, new ComponentName("com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")) ||
                canResolveComponent(context, new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"))) {
            // Any of three background-startup screens identifies a Vivo device.
            type = PermissionsModelType.VIVO;
        } else if (canResolveIntent(context, new Intent()
                .setComponent(new ComponentName("com.asus.mobilemanager",
                        "com.asus.mobilemanager.entry.FunctionActivity"))
                .setData(Uri.parse("mobilemanager://function/entry/AutoStart"))) ||
                canResolveIntent(context,
                        context.getPackageManager().getLaunchIntentForPackage("com.asus.mobilemanager"))) {
            // The Asus probe needs the component together with its data URI to resolve, or else a
            // launchable mobile manager app.
            type = PermissionsModelType.ASUS;
        } else {
            // Nothing matched, so only the generic steps are returned.
            type = PermissionsModelType.ANDROID;
        }

        // The generic steps below are included for every type; vendor text is appended after them,
        // each section starting after a blank line.
        String instructions = "So here are steps todo. You may want to write down these instructions (or take picture of it) before continuing. Some steps may be a bit different or missing for your specific device";

        instructions += "\n\n";

        instructions += "* Android settings -> Battery ->App optimisation -> Press the Details button -> Disable";

        instructions += "\n\n";

        instructions += "* Android settings -> Security ->Auto-start Management -> Select Salient Eye";

        instructions += "\n\n";

        instructions += "* Android settings -> Apps -> Select Salient Eye -> 'Permissions' or 'Battery' -> make sure 'Start in Background' is permitted";

        instructions += "\n\n";

        instructions += "* If you have an app named \"Security\" - open it -> Select Permission-> Auto start -> Select Salient Eye.";

        instructions += "\n\n";

        instructions += "* Disable or uninstall any \"battery saving\" apps like Greenify, etc.";

        // Appends at most one vendor section; ANDROID and any value without a case add nothing.
        switch (type) {
            case ELEPHONE:
                instructions += "\n\n*For ELEPHONE devices: Android settings-> 'Background Task Clear'->Make sure Salient Eye is checked";
                break;
            case EMUI_4MINUS:
                instructions += "\n\n*For Huawei devices: Android settings -> Privacy and Security -> Protected Apps -> Make sure Salient Eye is checked";
                break;
            case EMUI_5:
                instructions += "\n\n*For Huawei devices: ";
                instructions += "\n\t+ Android settings -> Battery -> Disable \"Close apps after screen lock\"";
                instructions += "\n\t+ Android settings -> Battery -> gear icon ->  Disable \"Close excessively power-intensive apps\"";
                instructions += "\n\t+ \"Phone Manager\" app -> Lock screen cleanup -> Make sure Salient Eye is unchecked";
                break;
            // Multi-step sections put a heading on one line and each step on its own tab-indented
            // line.
            case SMSNG_7PLUS:
                instructions += "\n\n*For Samsung devices: ";
                instructions += "\n\t+ Android settings ->Permissions -> Enable auto run";
                instructions += "\n\t+ Android settings -> Device maintenance->Battery-> Unmonitored apps-> Select Salient Eye";
                break;
            case LENOVO:
                instructions += "\n\n*For Lenovo devices:";
                instructions += "\n\t +Android settings -> Power Manager-> Battery Saver-> Off";
                instructions += "\n\t +Android settings -> Power Manager-> Background app management-> Make sure Salient Eye is unchecked (allowed to run)";
                break;
            case LETV:
                instructions += "\n\n*For LETV/LeEco devices:";
                instructions += "\n\t +'Android settings -> Permissions -> Manage Auto launch-> Select Salient Eye";
                break;
            case MEIZU:
                instructions += "\n\n*For MEIZU devices:";
                instructions += "\n\t +'Security' app -> Power Status -> Click on the 4 rects icon at the bottom-> Select Salient Eye";
                break;
            case MIUI:
                instructions += "\n\n*For Xiaomi devices:";
                instructions += "\n\t+Android settings -> Battery & Performance (may be under Aditional Settings) -> Manage Apps Battery Usage-> Off";
                instructions += "\n\t+Android settings -> Battery & Performance (may be under Aditional Settings) -> Power Settings-> Performance";
                instructions += "\n\t+Android settings -> Battery & Performance -> Power -> Settings button -> Turn off Data... -> Never";
                instructions += "\n\t+Android settings -> Permissions-> Auto start (or Auto-run) -> Select Salient Eye";
                instructions += "\n\t+Android settings -> Permissions-> Other -> Select Salient Eye -> Allow Start and Display on Lock Screen";
                break;
            case ONEPLUS:
                instructions += "\n\n*For OnePlus devices:";
                instructions += "\n\t +Tap on the device 'Recents' button to display the recent apps list. Tap on the lock icon next to the to Salient Eye app.";
                break;
            case OPPO:
                instructions += "\n\n*For OPPO devices:";
                instructions += "\n\t +'Security' or 'Phone Manager' app -> Privacy Permissions -> Startup Manager-> Select Salient Eye";
                break;
            case SONY:
                instructions += "\n\n*For Sony devices: Android settings -> Power management -> STAMINA mode-> Apps active in standby-> Select Salient Eye";
                break;
            case VIVO:
                instructions += "\n\n*For Vivo devices:";
                instructions += "\n\t +Android settings -> Battery -> Background Battery Usage-> Select Salient Eye";
                instructions += "\n\t + Android settings -> Applications (May be under Aditional Settings)  -> Auto Start-> Select Salient Eye";
                break;
            case ASUS:
                instructions += "\n\n*For Asus devices:Open the \"Asus Mobile Manager\" App or \"Auto-Start Manager\" app. Make sure Salient Eye is checked";
                break;
            case ANDROID:
            default:
                break;
        }

        return instructions;
    }

    /**
     * Wraps the component in an explicit intent so the same resolution test as canResolveIntent
     * applies.
     */
    private static boolean canResolveComponent(Context context, ComponentName component) {
        return canResolveIntent(context, new Intent().setComponent(component));
    }

    /**
     * True when some activity resolves for the intent with MATCH_DEFAULT_ONLY; a null intent, as
     * returned for a missing launch intent, gives false rather than an error.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        return intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * Case-insensitive substring test across the Build fields: with MANUFACTURER "HUAWEI",
     * matchesDeviceInfo("Huawei") returns true at the first field that contains it.
     */
    private static boolean matchesDeviceInfo(String identifier) {
        identifier = identifier.toLowerCase();
        for (String info : deviceIdentifiers)
            if (info != null && info.toLowerCase().contains(identifier))
                return true;
        return false;
    }
}
