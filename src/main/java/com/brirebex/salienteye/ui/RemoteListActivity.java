/*
 * Shows the signed-in user and the list of users they have allowed, and lets them add a new one or
 * open one to change its permissions. Loading waits for the login controller: onStart asks it to
 * log in, and its onLoggedIn callback starts LoadRemotesTask, which fetches the list in the
 * background and refills remoteUsers. Adding goes through a dialog whose email field is checked as
 * the user types; OK posts the new user with SaveRemoteTask. Edits come back from
 * UserPermissionsActivity through onActivityResult and are sent with a PUT. Both tasks share one
 * progress dialog and the same list that backs the adapter.
 */
package com.brirebex.salienteye.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.salienteye.remote_eye.RemoteUserClient;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.LoginController;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.salienteyecommon.command.UserPermissions;
import com.brirebex.salienteyecommon.ui.green.AlertDialog2;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.Analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of allowed users
 */
public class RemoteListActivity extends PopUpActivity implements AdapterView.OnItemClickListener, LoginController.LoginListener {
    private static final String TAG = "RemoteListActivity";
    ListView remoteList;
    TextView nameText;
    ArrayAdapter adapter;
    /**
     * Backing list for the adapter, the duplicate check in emailWatcher and the item index in
     * onItemClick; it is changed in place and never replaced, so all three see the same entries.
     */
    ArrayList<UserPermissions> remoteUsers = new ArrayList<UserPermissions>();
    private RemoteUserClient userClient;
    /**
     * Created in onCreate and shared by both tasks, whose onPreExecute calls show on it without a
     * null check, so no task may start before onCreate.
     */
    private ProgressDialog progressDialog;
    protected Handler handler = new Handler();
    private boolean finishing = false;
    protected boolean cancelled = false;
    private LoginController sessionManager;
    private View logoutButton;
    private ImageView headerToggleIcon;
    private TextView userText;
    /**
     * Set by onAdd and read later by the dialog's OK listener and by emailWatcher, so both work
     * only after onAdd has inflated it.
     */
    View addRemoteDialogView;
    /**
     * Positive button of the add dialog, which emailWatcher enables or disables.
     */
    private Button approveButton;

    /**
     * Fetches the allowed users off the main thread, then refills remoteUsers in place on it. The
     * adapter wraps that same list, so notifyDataSetChanged is enough to refresh the screen.
     */
    final class LoadRemotesTask extends AsyncTask {
        /**
         * Holds the exception from listUsers so onPostExecute, on the UI thread, can choose the
         * message; it stays null when the call returns null without throwing, which leads to the
         * generic connection message.
         */
        SEClient.SEClientException error = null;
        /**
         * Filled on the background thread and copied into remoteUsers only in onPostExecute, so
         * the list the adapter shows is never changed off the UI thread.
         */
        final ArrayList<UserPermissions> loaded = new ArrayList<UserPermissions>();
        private JSONArray fetchRemotes() {
            JSONArray list = null;
            try {
                list = userClient.listUsers(RemoteListActivity.this);
            } catch (SEClient.SEClientException e) {
                e.printStackTrace();
                error = e;
            }
            // Entries for which opt returns null are skipped, so the count of users loaded can be
            // lower than list.length().
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    final JSONObject userJson = (JSONObject) list.opt(i);
                    if (userJson != null)
                        loaded.add(new UserPermissions(userJson));
                }
            }
            return list;
        }

        @Override
        protected final Object doInBackground(Object[] p1) {
            return fetchRemotes();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A null result means the fetch failed, either by exception or by a null list; any
            // non-null array, even an empty one, counts as success.
            JSONArray resp = (JSONArray) result;
            // The list is refilled even when the fetch failed, so an error leaves it empty rather
            // than showing stale entries.
            remoteUsers.clear();
            remoteUsers.addAll(loaded);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (resp == null) {
                DialogBuilder dialog = new DialogBuilder(RemoteListActivity.this);
                // Login problems are recognised by substrings in the exception message. With
                // login_expired, logout starts at once and OK only closes the screen. With
                // login_required or login_invalid, OK clears the session and runs onLoggedOut.
                if (error != null && (error.getMessage().contains("login_required")
                        || error.getMessage().contains("login_expired")
                        || error.getMessage().contains("login_invalid"))) {
                    if (error.getMessage().contains("login_expired")) {
                        dialog.setMessage(R.string.session_ended_please_login);
                        sessionManager.confirmLogout();
                    }
                    else {
                        dialog.setMessage(R.string.bad_username_or_password);
                        if (sessionManager != null)
                            sessionManager.confirmLogout();
                    }
                } else {
                    dialog.setMessage(R.string.unable_to_connect_to_server);
                }

                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int p2) {
                        // Reads the same error as the message choice above: login_required or
                        // login_invalid lead to onLoggedOut, while login_expired and connection
                        // failures just close the screen.
                        if (error != null && (error.getMessage().contains("login_required")
                                || error.getMessage().contains("login_invalid"))) {
                            LoginClient.clearSession();
                            onLoggedOut();
                        }
                        else
                            finish();
                    }
                });
                dialog.show(null);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected final void onPreExecute() {
            progressDialog.setMessage(RemoteListActivity.this.getString(R.string.getting_info));
            progressDialog.show();
        }
    }

    final class SaveRemoteTask extends AsyncTask {
        /**
         * True edits an existing user with a PUT, false adds a new one with a POST; it also picks
         * the progress text and whether the new user is appended.
         */
        private boolean approve;
        private UserPermissions added = null;

        public SaveRemoteTask(boolean approve) {
            this.approve = approve;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // Expects exactly one UserPermissions in a UserPermissions array, as both callers
            // pass.
            UserPermissions user = ((UserPermissions[]) objects)[0];
            NetworkMonitor.runCheck();
            // Progress 0 and 1 map to the connecting and done messages in onProgressUpdate.
            publishProgress(new Integer[]{0});
            String result = null;
            if (approve)
                result =  userClient.updateUser(RemoteListActivity.this, user, "PUT");
            else
                result =  userClient.updateUser(RemoteListActivity.this, user, "POST");
            publishProgress(new Integer[]{1});
            // The new user is appended (in onPostExecute) only when the server accepted it (an
            // unknown one is invited).
            if (!approve && ("OK".equals(result) || "user_unknown_invitation_sent".equals(result)))
                added = ((UserPermissions[]) objects)[0];
            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            String msg = (String) result;
            if (added != null)
                remoteUsers.add(added);
            // Refreshes and dismisses unconditionally, before any message handling, so the screen
            // is updated even when an error dialog follows.
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
            // A null reply shows no dialog at all.
            if (msg != null) {
                // The value -1 means no resource message; for an invitation the text is set
                // directly on dialog.message instead.
                int errMsg = -1;
                DialogBuilder dialog = new DialogBuilder(RemoteListActivity.this);
                switch (msg) {
                    case "OK":
                        return;
                    case "CONNECTION_ERROR":
                        // Chooses between a server problem and no connection at all by asking
                        // NetworkMonitor about the current connection.
                        errMsg = NetworkMonitor.isConnected()?R.string.unable_to_connect_to_server:R.string.no_connection;
                        break;
                    case "user_unknown_invitation_sent":
                        if (approve)
                            return;
                        dialog.message = (RemoteListActivity.this.getString(R.string.user_does_not_exist) + ".\n"
                                + RemoteListActivity.this.getString(R.string.invitation_sent));
                        break;
                    case "allowed_user_already_exists":
                        return;
                    default:
                        // Any other reply is checked case-insensitively: "Server Error" shows
                        // unable_to_approve_user, while a reply without "error" closes quietly.
                        if (msg.toLowerCase().contains("error"))
                            errMsg = R.string.unable_to_approve_user;
                        else
                            return;
                }
                if (errMsg != -1)
                    dialog.setMessage(errMsg);
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.show(null);
            }
        }

        @Override
        protected final void onPreExecute() {
            progressDialog.setMessage(RemoteListActivity.this.getString(approve ?
                    R.string.altering_user_permissions : R.string.adding_remote));
            progressDialog.show();
        }

        @Override
        protected final void onProgressUpdate(Object[] progress) {
            // Values other than 0 or 1 leave the message unchanged.
            switch (((Integer[])progress)[0]) {
                case 0:
                    progressDialog.setMessage(RemoteListActivity.this.getString(R.string.connecting_));
                    break;
                case 1:
                    progressDialog.setMessage(RemoteListActivity.this.getString(R.string.done));
                    break;
            }
        }
    }

    /**
     * Resource id 0 is passed to the superclass because getView inflates remote_item itself.
     */
    public static final class RemoteUserAdapter extends ArrayAdapter<UserPermissions> {
        public RemoteUserAdapter(Context context, ArrayList<UserPermissions> users) {
            super(context, 0, users);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            UserPermissions user = getItem(position);
            // Reuses the recycled row when the list provides one and inflates a new row only
            // otherwise; only the approvedUser text is set.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.remote_item, parent, false);
            }

            ((TextView)convertView.findViewById(R.id.remote_item_text)).setText(user.approvedUser);

            return convertView;
        }
    }

    @Override
    public final int getRequestCode() {
        return android.R.string.cancel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code used by onItemClick, and result code 3 with an "approvedUser"
        // JSON extra carries the edited permissions back; any other code is ignored.
        if (requestCode == 1234) {
            if (resultCode == 3) {
                String approvedUserJsonString = data.getStringExtra("approvedUser");
                try {
                    final JSONObject approvedUserJson = new JSONObject(approvedUserJsonString);
                    // Sends the edited user with approve set to true, so the request is a PUT and
                    // remoteUsers is not appended to.
                    new SaveRemoteTask(true).execute(new UserPermissions[]{new UserPermissions(approvedUserJson)});
                } catch (JSONException e) {
                    Toast.makeText(this, "Parsing error. Please contact support", Toast.LENGTH_SHORT).show();
                    Analytics.logException("ex_onActivityResult"+TAG, e);
                }
            }
        }
    }

    public void onAdd(View view) {
        // Without a connection only an error dialog is shown and no add dialog is built.
        NetworkMonitor.scheduleCheck();
        if (! NetworkMonitor.isConnected()) {
            final DialogBuilder dialog = new DialogBuilder(this);
            dialog.setMessage(R.string.no_connection);
            dialog.setPositiveButton(android.R.string.ok, null);
            dialog.show(null);
            return;
        }
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(R.string.add_remote);
        addRemoteDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_device, null);
        final EditText emailField = (EditText)addRemoteDialogView.findViewById(R.id.add_remote_email);
        dialog.customView = addRemoteDialogView;
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int p2) {
                final String approvedUser = ((EditText)addRemoteDialogView.findViewById(R.id.add_remote_email)).getText().toString();
                ((EditText)addRemoteDialogView.findViewById(R.id.add_remote_email)).getText();
                // The email is passed twice to the UserPermissions constructor, and the four check
                // boxes give its start, stop, picture and notification flags.
                new SaveRemoteTask(false).execute(new UserPermissions[]{
                        new UserPermissions(approvedUser, approvedUser,
                                ((CheckBox)addRemoteDialogView.findViewById(R.id.check_allow_start)).isChecked(),
                                ((CheckBox)addRemoteDialogView.findViewById(R.id.check_allow_stop)).isChecked(),
                                ((CheckBox)addRemoteDialogView.findViewById(R.id.check_allow_picture)).isChecked(),
                                ((CheckBox)addRemoteDialogView.findViewById(R.id.check_allow_notif)).isChecked()
                        )});
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.iconResId = R.drawable.add_remote_users_icon;
        dialog.showCloseButton = true;
        final AlertDialog2 ad = dialog.show(null);
        // Kept so emailWatcher can disable OK while the entered address is not acceptable.
        approveButton = ad.getButton(AlertDialog2.POSITIVE_BUTTON);
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        emailField.addTextChangedListener(emailWatcher);
        // Runs the check once on the current text so OK starts disabled for an empty field, since
        // "" fails the pattern.
        emailWatcher.afterTextChanged(emailField.getEditableText());
    }

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {
            final TextView hint = (TextView)addRemoteDialogView.findViewById(R.id.add_remote_hint);
            final boolean validEmail = s.toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            // Hint texts are set in order from most general to most specific, so the last failing
            // check decides what is shown: invalid mail, then yourself, then already approved.
            hint.setText(R.string.invalid_mail);
            boolean notMyUser = !s.toString().equals(LoginClient.getUsername());
            if (!notMyUser)
                hint.setText(R.string.can_t_invite_yourself);
            boolean notInList = true;
            for (UserPermissions u : remoteUsers)
                if (s.toString().equals(u.approvedUser)) {
                    Analytics.logInfo(TAG, "list contains user");
                    notInList = false;
                    hint.setText(R.string.you_already_approved_this_user);
                }
            // For example, the signed-in user's own address matches the pattern but gives
            // notMyUser false, so the hint reads can_t_invite_yourself and OK stays disabled.
            final boolean valid = validEmail && notMyUser && notInList;
            hint.setVisibility(valid ? View.GONE : View.VISIBLE);
            approveButton.setEnabled(valid);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupPopup installs the layout, title and icon; it must run first because every
        // findViewById below depends on it.
        setupPopup(savedInstanceState, R.layout.activity_remote_list, getString(R.string.remote_users), R.drawable.remote_users_icon);
        remoteList = (ListView)findViewById(R.id.remote_list);
        remoteList.setOnItemClickListener(this);
        nameText = (TextView) findViewById(R.id.remote_item_text);
        userText = (TextView) findViewById(R.id.remote_user_text);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.registering_id));
        // Cancelling the progress dialog only sets the cancelled flag; a running task goes on and
        // its onPostExecute still runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                cancelled = true;
            }
        });
        sessionManager = new LoginController(this, this);
        logoutButton = findViewById(R.id.logout_button);
        headerToggleIcon = (ImageView) findViewById(R.id.header_toggle_icon);
        // The adapter wraps remoteUsers itself, so tasks only have to change that list and call
        // notifyDataSetChanged.
        adapter = new RemoteUserAdapter(this, remoteUsers);
        // Both header views must exist and a user must be logged in; otherwise the missing views
        // are logged and the screen closes without setting an adapter.
        if (nameText != null && userText != null && LoginClient.isLoggedIn()) {
            nameText.setText(R.string.me);
            userText.setText(LoginClient.getUsername());
            remoteList.setAdapter(adapter);
        } else {
            Analytics.logError("er_remote_list", "m_nameText=" + nameText + ",m_userText=" + userText, TAG);
            finish();
        }
        userClient = new RemoteUserClient();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        final Intent intent = new Intent(this, UserPermissionsActivity.class);
        try {
            // The chosen entry is sent as JSON under "approvedUser", the same key onActivityResult
            // reads back.
            intent.putExtra("approvedUser", remoteUsers.get(position).toJson().toString());
        } catch (JSONException e) {
            Toast.makeText(this, "Parsing error. Please contact support", Toast.LENGTH_SHORT).show();
            Analytics.logException("ex_onItemClick"+TAG, e);
            return;
        }
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onPause() {
        ((SalientEyeApplication)getApplication()).context = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SalientEyeApplication)getApplication()).context = this;
        NetworkMonitor.scheduleCheck();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, so each time login succeeds onLoggedIn reloads the list from the
        // server.
        sessionManager.attemptLogin();
    }

    @Override
    public final void onLoggedIn() {
        new LoadRemotesTask().execute();
    }

    @Override
    public final void onLoginCancelled() {
        finish();
    }

    @Override
    public final void onLoggedOut() {
        // Remote control is turned off before the screen closes, since the session it depends on
        // has ended.
        RemoteControl.disable(this);
        finish();
    }

    public void onLogout(View button) {
        sessionManager.confirmLogout();
    }

    /**
     * Shows or hides the logout button and sets the header icon's drawable level to match: 1 when
     * the button becomes visible, 0 when it is hidden.
     */
    public void toggleLogout(View button) {
        int rotation = 0;
        if (logoutButton.getVisibility() == View.GONE) {
            logoutButton.setVisibility(View.VISIBLE);
            rotation = 1;
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        headerToggleIcon.getDrawable().setLevel(rotation);
    }
}
