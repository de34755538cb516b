/*
 * Configures the SMS alert option by overriding the parent option with SMS-specific texts, the
 * phone input type, address validation and the saved-number preference. sendTo sends a
 * verification message to the given number. sendToSavedNumbers sends an alert text to every number
 * stored in that preference. The option counts as enabled only when the device has SMS capability.
 */
package com.brirebex.salienteye.ui;

import android.Manifest;
import android.app.Activity;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.View;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.checks.SmsCheck;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;
import com.brirebex.utils.flags.Flags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SmsAlertSetting extends AddressAlertOption
{
    public static final String LOG_TAG = "k";

    public SmsAlertSetting(Activity activity, View view)
    {
        super(activity, view, null);
        setCheckText(R.string.send_sms_on_detection);
    }

    @Override
    protected final Map<String, String> getRequiredPermissions() {
        // Adds SEND_SMS to the base permission map. Its rationale is the generic request line, a
        // blank line and the starred SMS reason.
        Map<String, String> permissions = PermissionHelper.getRequiredPermissions(activity);
        permissions.put(Manifest.permission.SEND_SMS
                , activity.getString(R.string.we_need_permission_to_) + "\n\n*" +
                        activity.getString(R.string.send_sms_permision_rational));
        return permissions;
    }

    @Override
    public final void saveAddresses(String address)
    {
        PrefsHelper.setString(R.string.preference_sms_number, address);
    }

    @Override
    public final String buildSentText(String address)
    {
        return UtilsApplication.getAppContext().getString(R.string.sms_sent_check_your_phone_messages);
    }

    @Override
    public final int sendColorFor(String address)
    {
        // Returns a color resource id, not a resolved color value.
        return R.color.DarkGreen;
    }

    @Override
    public final boolean sendTo(String phone)
    {
        String msg = UtilsApplication.getAppContext().getString(R.string.sms_verification_msg);
        // In test mode no SMS goes out, but the send is still logged and reported as successful.
        if (!Flags.isTestMode())
            SmsManager.getDefault().sendTextMessage(phone, null, msg, null, null);
        Analytics.logInfo("SMS", "sms sent");
        return true;
    }

    /**
     * Sends the text to each number of the saved list ("a;b;"); a text longer than one message goes
     * in parts.
     */
    public static void sendToSavedNumbers(String text)
    {
        SmsManager sms = SmsManager.getDefault();
        // Text of up to 160 characters is sent as a single part; longer text is split into several
        // parts by the platform and sent as one multipart message.
        ArrayList<String> parts = text.length() <= 160 ? new ArrayList<>(Arrays.asList(text)) : sms.divideMessage(text);
        // Java's split drops trailing empty strings, and the length check skips the inner ones.
        // For example, "a;;b;" sends to a and b, and the empty default sends nothing.
        for (String number : PrefsHelper.getString2(R.string.preference_sms_number, "").split(";"))
            if (number.length() > 0) sms.sendMultipartTextMessage(number, null, parts, null, null);
    }

    @Override
    public final boolean isValidAddress(String address)
    {
        // Only the length is checked, with no check of the characters: "123" fails and "1234"
        // passes.
        return address.length() >= 4;
    }

    @Override
    public final String getDefaultAddress()
    {
        return PrefsHelper.getString2(R.string.preference_sms_number, "");
    }

    @Override
    public final boolean isAlertEnabled() {
        // Depends only on the device's SMS capability, not on the saved preference.
        return SmsCheck.hasSmsCapability();
    }

    @Override
    public final int getPrefId() {
        return R.string.preference_sms_alert;
    }

    @Override
    public final String getName() {
        return "SMS";
    }

    @Override
    public final String getTitleName() {
        return UtilsApplication.getAppContext().getString(R.string.sms);
    }

    @Override
    public final String getProgressMessage() {
        return UtilsApplication.getAppContext().getString(R.string.sending_sms_);
    }

    @Override
    public final String getInvalidMessage() {
        return UtilsApplication.getAppContext().getString(R.string.invalid_phone_number);
    }

    @Override
    public final String getEmptyMessage() {
        return activity.getString(R.string.phone_number_is_missing);
    }

    @Override
    public final int getMessageRes() {
        return R.string.no_sms_connection;
    }

    @Override
    public final String getLabel() {
        return UtilsApplication.getAppContext().getString(R.string.sms);
    }

    @Override
    public final String getHint() {
        return activity.getString(R.string.sms_hint);
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
