/*
 * Pop-up for editing one remote user's permissions, which arrive and leave as JSON under the
 * "approvedUser" extra. onCreate parses the JSON into a UserPermissions and mirrors its four flags
 * into a multiple-choice list. Each item tap copies all four checked states back and sets result
 * code 3 with the updated JSON, replacing any earlier result. onRemove asks for confirmation, then
 * deletes the user in a background task, which sets result code 2 and finishes on success.
 */
package com.brirebex.salienteye.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.remote_eye.RemoteUserClient;
import com.brirebex.salienteyecommon.command.UserPermissions;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPermissionsActivity extends PopUpActivity implements AdapterView.OnItemClickListener
{
	private static final String logTag = UserPermissionsActivity.class.getSimpleName();
	
	private UserPermissions permissions;
	private ListView permissionsList;

	@Override
	@SuppressLint("MissingSuperCall")
	public void onCreate(Bundle savedInstanceState) {
		Intent originIntent = getIntent();
		String permissionsDataStr = originIntent.getStringExtra("approvedUser");
		// Any parsing failure, including a missing extra, is caught here. The activity logs it,
		// shows a toast and finishes, and still calls super.onCreate, since Android requires
		// onCreate to reach the superclass.
		try {
			JSONObject json = new JSONObject(permissionsDataStr);
			permissions = new UserPermissions(json);
		} catch (Exception e) {
			Analytics.logException("ex_onCreate"+logTag, e);
			Toast.makeText(this,"Parsing error. Please contact support", Toast.LENGTH_SHORT).show();
			finish();
			super.onCreate(savedInstanceState);
			return;
		}
		super.setupPopup(savedInstanceState, R.layout.activity_user_permissions, permissions.approvedUser, R.drawable.remote_users_icon);
		
		permissionsList = (ListView)findViewById(R.id.permissions_list);
		// The order of these four strings must match the indices 0 to 3 used by setItemChecked
		// below and read back in onItemClick.
		String[] choiceStrings = new String[] {
				getString(R.string.allow_start_remote), 
				getString(R.string.allow_stop_remote), 
				getString(R.string.allow_getting_picture), 
				getString(R.string.send_alert_notifications)
		};
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.green_checked_text, choiceStrings);
		permissionsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		permissionsList.setAdapter(adapter);
		permissionsList.setOnItemClickListener(this);

		permissionsList.setItemChecked(0, permissions.allowStart);
		permissionsList.setItemChecked(1, permissions.allowStop);
		permissionsList.setItemChecked(2, permissions.allowTakePic);
		permissionsList.setItemChecked(3, permissions.sendEvents);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View clickedItemView, int arg2, long arg3) {
		// The whole checked state is re-read on each tap rather than toggling one flag; positions
		// never checked read as false.
		SparseBooleanArray itemsState = permissionsList.getCheckedItemPositions();
		permissions.allowStart = itemsState.get(0);
		permissions.allowStop = itemsState.get(1);
		permissions.allowTakePic = itemsState.get(2);
		permissions.sendEvents = itemsState.get(3);
		Intent resultIntent = new Intent();
		try {
			// If serializing fails, the result below is still set, just without the extra.
			resultIntent.putExtra("approvedUser", permissions.toJson().toString());
		} catch (JSONException e) {	e.printStackTrace(); }
		setResult(3, resultIntent);
	}

	public void onRemove(View v) {
		// Kept in a field so the confirmation callback can read which user to delete.
		pendingRemoveUser = permissions.approvedUser;
		DialogBuilder db = new DialogBuilder(this);
		db.setTitle(R.string.remove_remote);
        db.setMessage(R.string.remove_remote_message);
        db.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new RemoveUserTask().execute(pendingRemoveUser);
			}
		});
        db.setNegativeButton(R.string.no, null);
		// The confirmation can only be closed with yes or no.
		db.cancelable = false;
        db.show(null);
	}

	String pendingRemoveUser;
	
	
	/**
	 * Shows a progress dialog on the UI thread, calls deleteUser with the first argument on a
	 * background thread, then dismisses it. A false result shows an error and leaves the pop-up
	 * open. True sets result code 2 and closes the pop-up.
	 */
	final class RemoveUserTask extends AsyncTask<String, Void, Boolean> {
	
		private ProgressDialog progressDialog;
		
		@Override
		protected final void onPreExecute() {
			progressDialog = new ProgressDialog(UserPermissionsActivity.this);
			progressDialog.setMessage(getString(R.string.removing_user));
			progressDialog.show();
		}
	
		@Override
		protected final Boolean doInBackground(String... users) {
			RemoteUserClient client = new RemoteUserClient();
			return client.deleteUser(UserPermissionsActivity.this, users[0]);
		}
		
		@Override
		protected final void onPostExecute(final Boolean result) {
			progressDialog.dismiss();
			if (!result) {
				DialogBuilder db = new DialogBuilder(UserPermissionsActivity.this);
				db.setMessage(R.string.unable_to_remove_user);
		        db.setPositiveButton(android.R.string.ok, null);
		        db.show(null);
			} else {
				setResult(2);
				finish();
			}
		}
	}
	
}
