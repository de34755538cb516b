/*
 * Shows a popup form for a name, email, phone number and postal address, prefilled from saved
 * preferences. onSave checks the fields in a fixed order and stops at the first failure. On a
 * failure it shows a toast and moves focus to the bad field. Only when every check passes are all
 * eight values written back to preferences and the popup closed.
 */
package com.brirebex.salienteyecommon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brirebex.salienteyecommon.ResourceIds.DrawableRes;
import com.brirebex.salienteyecommon.ResourceIds.IdRes;
import com.brirebex.salienteyecommon.ResourceIds.LayoutRes;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.PrefsHelper;

public class DetailsFormActivity extends PopUpActivity implements View.OnClickListener {


    private EditText fullNameField;
    private EditText emailField;
    private EditText phoneField;

    private EditText houseNumberField;
    private EditText streetField;
    private EditText suburbField;
    private EditText zipcodeField;
    private EditText provinceField;

    /**
     * Raises the soft keyboard only when the view actually took focus. A view that refuses focus
     * leaves the input mode unchanged.
     */
    private void focusView(final View view) {
        if (view.requestFocus()) {
            this
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {


    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupPopup(savedInstanceState, LayoutRes.activity_details_form, "Details For Security Call", DrawableRes.contact_idle);

        // The views are looked up once here and kept in fields for onCreate and onSave. The
        // address check in onSave looks the same IDs up again.
        fullNameField = (EditText) super.findViewById(IdRes.fullName);
        emailField = (EditText) super.findViewById(IdRes.email);
        phoneField = (EditText) super.findViewById(IdRes.phoneNumber);

        houseNumberField = (EditText) super.findViewById(IdRes.houseNum);
        streetField = (EditText) super.findViewById(IdRes.street);
        suburbField = (EditText) super.findViewById(IdRes.suburb);
        provinceField = (EditText) super.findViewById(IdRes.province);
        zipcodeField = (EditText) super.findViewById(IdRes.zipcode);

        // Each field is filled from its own preference key, with an empty default when nothing has
        // been saved yet.
        fullNameField.setText(PrefsHelper.getString2(StringRes.preference_details_full_name, ""));
        emailField.setText(PrefsHelper.getString2(StringRes.preference_details_email, ""));
        phoneField.setText(PrefsHelper.getString2(StringRes.preference_details_phone, ""));

        houseNumberField.setText(PrefsHelper.getString2(StringRes.preference_details_address_house, ""));
        streetField.setText(PrefsHelper.getString2(StringRes.preference_details_address_street, ""));
        suburbField.setText(PrefsHelper.getString2(StringRes.preference_details_address_suburb, ""));
        zipcodeField.setText(PrefsHelper.getString2(StringRes.preference_details_address_zip, ""));
        provinceField.setText(PrefsHelper.getString2(StringRes.preference_details_address_province, ""));

        fullNameField.addTextChangedListener(new FormTextWatcher(fullNameField));
        emailField.addTextChangedListener(new FormTextWatcher(emailField));
        this.phoneField.addTextChangedListener(new FormTextWatcher(this.phoneField));

    }

    public void onSave(final View view) {
        // Validate if the Length of entered Name is at least 3 Characters
        boolean isValidName, isValidEmail, isValidPhone, isValidAddr, isValid;
        // Surrounding whitespace is ignored, so "  Al " counts as 2 characters and fails. Each
        // later check sits inside the previous check's success branch, so at most one toast is
        // shown and the flags of unchecked fields stay false.
        isValidName = fullNameField.getText().toString().trim().length() > 2;
        isValidEmail = false;
        isValidPhone = false;
        isValidAddr = false;
        if (!isValidName) {
            Toast.makeText(this, "Please enter full name", Toast.LENGTH_SHORT)
                    .show();
            focusView(fullNameField);
        } else {
            // Validate if valid email is entered
            String email = emailField.getText().toString().trim();
            isValidEmail = !email.isEmpty() && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS
                    .matcher(email).matches();
            if (!isValidEmail) {
                Toast.makeText(this, "Please enter valid email address",
                        Toast.LENGTH_SHORT).show();
                focusView(emailField);
            } else {
                String phoneStr = phoneField.getText().toString().trim();
                // The trimmed number needs at least six characters and a form the platform accepts
                // as an SMS address. "12345" fails on length alone.
                isValidPhone = phoneStr.length() >= 6 && PhoneNumberUtils.isWellFormedSmsAddress(phoneStr);
                if (!isValidPhone) {
                    Toast.makeText(this, "Please enter valid phone number",
                            Toast.LENGTH_SHORT).show();
                    focusView(this.phoneField);
                } else {
                    // The address check sums the raw, untrimmed lengths of all five parts, so only
                    // the total matters, not any single field. For example, "12" + "Main St" +
                    // "999" with suburb and province empty gives 2 + 7 + 3 = 12, which passes.
                    int addressLength = ((EditText) findViewById(IdRes.houseNum)).getText().length();
                    addressLength += ((EditText) findViewById(IdRes.street)).getText().length();
                    addressLength += ((EditText) findViewById(IdRes.suburb)).getText().length();
                    addressLength += ((EditText) findViewById(IdRes.province)).getText().length();
                    addressLength += ((EditText) findViewById(IdRes.zipcode)).getText().length();
                    if (addressLength < 12) {
                        isValidAddr = false;
                        Toast.makeText(this, "Please enter full Address",
                                Toast.LENGTH_SHORT).show();
                        // Focus always goes to the house number, whichever address part is short.
                        focusView(findViewById(IdRes.houseNum));
                    } else {
                        isValidAddr = true;
                    }
                }
            }
        }

        // After a failure the popup stays open with the entered text intact.
        isValid = isValidName && isValidEmail && isValidPhone && isValidAddr;

        if (isValid) {

            // Values are saved as typed, including any surrounding whitespace that validation
            // ignored.
            PrefsHelper.setString(StringRes.preference_details_full_name, fullNameField.getText().toString());
            PrefsHelper.setString(StringRes.preference_details_email, emailField.getText().toString());
            PrefsHelper.setString(StringRes.preference_details_phone, phoneField.getText().toString());
            PrefsHelper.setString(StringRes.preference_details_address_house, houseNumberField.getText().toString());
            PrefsHelper.setString(StringRes.preference_details_address_street, streetField.getText().toString());
            PrefsHelper.setString(StringRes.preference_details_address_province, provinceField.getText().toString());
            PrefsHelper.setString(StringRes.preference_details_address_suburb, suburbField.getText().toString());
            PrefsHelper.setString(StringRes.preference_details_address_zip, zipcodeField.getText().toString());

            // The popup closes only after a full save. A failed check returns with nothing
            // written.
            finish();

        }
    }


    final class FormTextWatcher implements TextWatcher {

        private View view;

        private FormTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // unused
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // unused
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // unused
        }
    }

}
