/*
 * A dialog for typing or picking a device name and saving it to preferences. Suggestions come from
 * a string-array resource plus the current AppConfig device name, shown in a list that the drop
 * button toggles and that closes when the text field is tapped or an item is picked. The field
 * starts with the stored name, and the OK button is enabled only while the field is non-empty.
 * Both the OK button and the keyboard action save the name, mark it as set, dismiss the dialog and
 * run the optional onFinished callback.
 */
package com.brirebex.salienteye.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DeviceNameDialog extends MessageDialog implements TextWatcher,AdapterView.OnItemClickListener {
    private Context context;
    private Button okButton;
    private EditText nameField;
    private Runnable onFinished;
    ListView deviceNameList;
    String[] suggestions;
    public DeviceNameDialog(final Context context, Runnable onFinished) {
        super(context, false, context.getString(R.string.pref_device_name_title));
        // Keeps the soft keyboard shown while the dialog is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.dialog_device_name);
        this.context = context;
        this.onFinished = onFinished;

        deviceNameList = (ListView)findViewById(R.id.device_name_list);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that would
        // reject the add below.
        List<String> suggestionsList = new ArrayList(Arrays.asList(context.getResources().getStringArray(R.array.device_name_suggestions)));
        // The current device name is always the last suggestion, even if it duplicates an entry
        // from the resource array.
        suggestionsList.add(AppConfig.getDeviceName());
        suggestions = suggestionsList.toArray(new String[0]);
        ArrayAdapter adapter = new ArrayAdapter(context,R.layout.drop_list_item,suggestions);
        deviceNameList.setAdapter(adapter);
        final ImageButton dropButton = (ImageButton)findViewById(R.id.device_name_button);
        dropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard, then toggles the list. Only GONE becomes VISIBLE, so a list
                // that is VISIBLE or INVISIBLE becomes GONE.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);

                int visibility = View.GONE;
                if (deviceNameList.getVisibility() == View.GONE) {
                    visibility = View.VISIBLE;
                }
                deviceNameList.setVisibility(visibility);
            }
        });
        deviceNameList.setOnItemClickListener(this);
        // Assigned after the drop listener is created; that listener reads nameField only on
        // click, by which time it is set.
        nameField = (EditText) findViewById(R.id.device_name_text);
        nameField.setText(PrefsHelper.getString2(R.string.preference_device_name, ""));
        nameField.addTextChangedListener(this);
        nameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceNameList.setVisibility(View.GONE);
            }
        });
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action with a non-empty field saves and closes. Returning false for
                // an empty field leaves the action to default handling.
                if (hasName()) {
                    PrefsHelper.setString(R.string.preference_device_name, nameField.getText().toString());
                    PrefsHelper.setBoolean(R.string.device_name_set, true);
                    dismiss();
                    if (DeviceNameDialog.this.onFinished != null)
                        DeviceNameDialog.this.onFinished.run();
                    return true;
                }
                return false;
            }
        });
        okButton = (Button)findViewById(R.id.device_name_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Has no emptiness check because the button is disabled while the field is empty.
                PrefsHelper.setString(R.string.preference_device_name, nameField.getText().toString());
                PrefsHelper.setBoolean(R.string.device_name_set, true);
                dismiss();
                if (DeviceNameDialog.this.onFinished != null)
                    DeviceNameDialog.this.onFinished.run();
            }
        });
        // Needed because the watcher was added after setText, so loading the stored name did not
        // trigger afterTextChanged.
        okButton.setEnabled(hasName());
    }

    private boolean hasName() {
        return nameField.getText().length() > 0;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Runs after every edit, including the setText done by onItemClick.
        okButton.setEnabled(hasName());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // pos indexes suggestions, the same array in the same order that backs the adapter.
        nameField.setText(suggestions[pos]);
        deviceNameList.setVisibility(View.GONE);
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
