/*
 * Asks for Android runtime permissions and guides the user through refusals. requestPermission
 * runs onGranted at once when AndroidUtils.isSdkBelow reports a platform below Lollipop, when the
 * permission is null, or when it is already granted. Otherwise it registers a PermissionCallbacks
 * listener on the ActivityHost and issues the system request. The result is posted to a Handler,
 * where PermissionResultRunnable either runs onGranted or shows a dialog. That dialog is either a
 * retry dialog with the rationale or, once the permission was asked before and no rationale is
 * offered, a dialog leading to the app settings screen. checkPermissionsWithCallback chains such
 * requests, one at a time, over a map of permission to rationale.
 */
package com.brirebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.brirebex.utils.ActivityCallbacks;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.ResourceIds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PermissionHelper {
	
	/**
	 * Opens this app's system details screen under request code 3154. PermissionCallbacks watches
	 * that code to recheck the permission when the user comes back.
	 */
	public static void openAppSettings(Activity activity){
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
	    intent.setData(uri);
	    activity.startActivityForResult(intent, 3154); // open settings request code
	}
	
	/** request specific permission and handle message to user in case of deny */
	public static void requestPermission(ActivityHost activityHost, String permission, String rationale, Runnable onGranted, Runnable onDenied){
		// On these platforms permissions count as granted, and onGranted runs synchronously.
		if (AndroidUtils.isSdkBelow(Build.VERSION_CODES.LOLLIPOP)){
			if (onGranted != null){
				onGranted.run();
			}
			return;
		}
		
		if (permission == null){
			if (onGranted != null){
				onGranted.run();
			}
			return;
		}
		
		// With no host, neither onGranted nor onDenied runs.
		if (activityHost == null){
			return;
		}
		
		if (ContextCompat.checkSelfPermission(activityHost.getActivity(), permission) == PackageManager.PERMISSION_GRANTED){
			if (onGranted != null){
				onGranted.run();
			}
			return;
		}
		
		// A finishing or destroyed activity gets no request and no callback.
		if (activityHost.getActivity().isFinishing() || activityHost.getActivity().isDestroyed()){
			return;
		}
		// The listener is registered before the request, so it is in place when the result for
		// code 23457 arrives.
		ActivityCallbacks callbacks = new PermissionCallbacks(activityHost, activityHost, permission, onGranted, onDenied, rationale);
		activityHost.addListener(callbacks);
		ActivityCompat.requestPermissions(activityHost.getActivity(), new String[]{permission}, 23457); // permission request code
	}
	
	/** checks all permissions in map - if one is not granted, requests it, storing the remaining
	 * permissions to check in a variable, so the check can continue recursively from the callback
	 * once the current permission is granted.
	 * @return true if all permissions are already granted */
	public static boolean checkPermissions(final ActivityHost activityHost, Map<String, String> permissions, Runnable onGranted){
		return checkPermissionsWithCallback(activityHost, permissions, onGranted, null);
	}
	
	/**
	 * Checks entries in the copy's iteration order, which a HashMap does not fix. The first
	 * missing permission is requested and false is returned. Its grant continuation rechecks the
	 * shrinking copy and runs onGranted only when that recheck returns true. Example with {A, B}
	 * where A is missing: A is removed and requested, and the method returns false. Once A is
	 * granted, the recheck sees only {B}; if B is granted, it returns true and onGranted runs. A
	 * direct true return does not run onGranted.
	 */
	public static boolean checkPermissionsWithCallback(final ActivityHost activityHost, Map<String, String> permissions, final Runnable onGranted, final Runnable onDenied){
		if (permissions.isEmpty()){
			return true;
		}
		if (AndroidUtils.isSdkBelow(Build.VERSION_CODES.LOLLIPOP)){
			return true;
		}
		// A private copy is consumed, so the caller's map is left unchanged and each continuation
		// sees only the entries not yet checked.
		final Map<String, String> remaining = new HashMap<String, String>(permissions.size());
		remaining.putAll(permissions);
		final Iterator<Map.Entry<String, String>> iterator = remaining.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<String, String> entry = iterator.next();
			final String permission = entry.getKey();
			final String rationale = entry.getValue();
			// Removing before the check means the continuation resumes with exactly the entries
			// after this one.
			iterator.remove(); // in case permission is not granted, check next one recursively
			if (ContextCompat.checkSelfPermission(activityHost.getActivity(), permission) != PackageManager.PERMISSION_GRANTED){
				requestPermission(activityHost, permission, rationale, new Runnable() {
					public void run() {
						if (checkPermissionsWithCallback(activityHost, remaining, onGranted, onDenied)){
							if (onGranted != null){
								onGranted.run();
							}
						}
					}
				}, onDenied);
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Listener tied to one request. It answers request code 23457 and the settings return code
	 * 3154, and holds the runnables and rationale. It also tracks the dialog currently shown, so a
	 * grant made in settings can dismiss it.
	 */
	final static class PermissionCallbacks extends ActivityCallbacks {
		final ActivityHost host;
		final String permission;
		final Runnable onGranted;
		final Runnable onDenied;
		final String rationale;
		AlertDialog dialog = null;
		/**
		 * Bound to the Looper of the thread that builds this object. Results are posted through it
		 * rather than handled inside the callback.
		 */
		Handler handler = new Handler();
		
		PermissionCallbacks(final ActivityHost activityHost, ActivityHost host, String permission, Runnable onGranted, Runnable onDenied, String rationale){
			super(activityHost);
			this.host = host;
			this.permission = permission;
			this.onGranted = onGranted;
			this.onDenied = onDenied;
			this.rationale = rationale;
		}
		
		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch(requestCode){
			case 3154: // open settings request code
				// Coming back from settings counts only if the permission is now granted.
				// Otherwise the settings dialog stays up and the listener stays registered.
				if (ContextCompat.checkSelfPermission(host.getActivity(), permission) == PackageManager.PERMISSION_GRANTED){ // it was granted from settings screen
					handler.post(new Runnable() {
						@Override
						public void run() {
							host.removeListener(PermissionCallbacks.this);
							if (dialog != null){
								dialog.dismiss();
							}
							if (onGranted != null){
								onGranted.run();
							}
						}
					});
				}	
				return;
			}
			
			// Other request codes go to the base class handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		@Override
		public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			switch(requestCode){
			case 23457: // permission request code
				handler.post(new PermissionResultRunnable(this, grantResults, this));
				return;
			}
			
			// For any other code, the base class sees the result now, and unregistering runs later
			// from the handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					host.removeListener(PermissionCallbacks.this);
				}
			});
			
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Handles one permission result on the handler. A grant unregisters the listener and runs
	 * onGranted. A refusal shows one of two dialogs. Both paths then record that this permission
	 * was asked.
	 */
	final static class PermissionResultRunnable implements Runnable {
		final PermissionCallbacks permissionCallbacks;
		final int[] grantResults;
		final ActivityCallbacks callbacks;
		
		PermissionResultRunnable(PermissionCallbacks permissionCallbacks, int[] grantResults, ActivityCallbacks callbacks){
			this.permissionCallbacks = permissionCallbacks;
			this.grantResults = grantResults;
			this.callbacks = callbacks;
		}
		@Override
		public final void run() {
			// An empty result array counts as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				permissionCallbacks.host.removeListener(callbacks);
				if (permissionCallbacks.onGranted != null){
					permissionCallbacks.onGranted.run();
				}
			}else{
				final DialogInterface.OnClickListener denyClick = 
						new DenyClickListener(this);
				AlertDialog.Builder builder;
				// The settings dialog needs the "pasked_" flag and no rationale from the system.
				// The flag is set only at the end of this run, so a first refusal always gets the
				// retry dialog.
				if (PrefsHelper.getBoolean3("pasked_" + permissionCallbacks.permission, false) && !ActivityCompat.shouldShowRequestPermissionRationale(permissionCallbacks.host.getActivity(), permissionCallbacks.permission)){
					// don't ask again
					builder = new AlertDialog.Builder(permissionCallbacks.host.getActivity());
					final Activity activity = permissionCallbacks.host.getActivity();
					builder.setMessage(permissionCallbacks.rationale + "\n\n" + activity.getString(ResourceIds.StringIds.please_enable_permission_in_settings));
					builder.setTitle(ResourceIds.StringIds.permission_required);

					builder.setNegativeButton(android.R.string.cancel, denyClick);
					builder.setOnCancelListener(new SettingsDialogCancelListener(denyClick));
					builder.setPositiveButton(ResourceIds.StringIds.android_app_settings, 
							new OpenSettingsClickListener(activity));
					final AlertDialog dialog = builder.create();
					dialog.setOnShowListener(new OpenSettingsOnShowListener(activity));
					dialog.show();
					// Kept on the callbacks, which stay registered on this path, so the 3154
					// handler can dismiss it after a grant made in settings.
					permissionCallbacks.dialog = dialog;
				}else{
					// The retry path unregisters at once, because a retry builds fresh callbacks
					// through requestPermission.
					permissionCallbacks.host.removeListener(callbacks);
					
					builder = new AlertDialog.Builder(permissionCallbacks.host.getActivity());
					builder.setMessage(permissionCallbacks.rationale);
					builder.setTitle(ResourceIds.StringIds.permission_required);
					builder.setPositiveButton(android.R.string.ok, new RetryClickListener(this));
					builder.setNegativeButton(ResourceIds.StringIds.deny_permission_btn, denyClick);
					builder.setOnCancelListener(new RetryDialogCancelListener(denyClick));
					permissionCallbacks.dialog = builder.show();
				}
				// Clearing permissionCallbacks.dialog on dismiss keeps the settings-return handler from dismissing a
				// dialog that is already gone.
				permissionCallbacks.dialog.setOnDismissListener(new ClearDialogOnDismiss(this));
			}
			// Set on both grant and refusal, after the check above.
			PrefsHelper.setBoolean("pasked_" + permissionCallbacks.permission, true); // remembers that the permission was asked before
		}
	}

	/**
	 * Treats cancelling the settings dialog as a denial. It forwards to the deny listener with
	 * BUTTON_POSITIVE, a button id that DenyClickListener ignores.
	 */
	final static class SettingsDialogCancelListener implements DialogInterface.OnCancelListener {
		final DialogInterface.OnClickListener listener;
		SettingsDialogCancelListener(DialogInterface.OnClickListener listener){
			this.listener = listener;
		}
		@Override
		public final void onCancel(DialogInterface dialog) {
			listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
	}

	/**
	 * Same forwarding for the retry dialog: cancelling means deny, not retry.
	 */
	final static class RetryDialogCancelListener implements DialogInterface.OnCancelListener {
		final DialogInterface.OnClickListener listener;
		RetryDialogCancelListener(DialogInterface.OnClickListener listener){
			this.listener = listener;
		}
		@Override
		public final void onCancel(DialogInterface dialog) {
			listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
	}

	final static class ClearDialogOnDismiss implements DialogInterface.OnDismissListener {
		final PermissionResultRunnable runnable;
		ClearDialogOnDismiss(PermissionResultRunnable runnable){
			this.runnable = runnable;
		}
		@Override
		public final void onDismiss(DialogInterface dialog) {
			runnable.permissionCallbacks.dialog = null;
		}
	}

	/**
	 * OK on the retry dialog starts requestPermission again with the same permission, rationale
	 * and runnables, so the system prompt and this dialog flow can repeat.
	 */
	final static class RetryClickListener implements DialogInterface.OnClickListener {
		final PermissionResultRunnable runnable;
		RetryClickListener(PermissionResultRunnable runnable){
			this.runnable = runnable;
		}
		@Override
		public final void onClick(DialogInterface dialog,
				int which) {
			requestPermission(runnable.permissionCallbacks.host, runnable.permissionCallbacks.permission, runnable.permissionCallbacks.rationale, runnable.permissionCallbacks.onGranted, runnable.permissionCallbacks.onDenied);
		}
	}

	/**
	 * Ends the flow: unregisters the callbacks and runs onDenied if it is set.
	 */
	final static class DenyClickListener implements DialogInterface.OnClickListener {
		final PermissionResultRunnable runnable;
		DenyClickListener(PermissionResultRunnable runnable){
			this.runnable = runnable;
		}
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			runnable.permissionCallbacks.host.removeListener(runnable.callbacks);
			if (runnable.permissionCallbacks.onDenied != null){
				runnable.permissionCallbacks.onDenied.run();
			}
		}
	}

	/**
	 * Positive-button listener given to the builder for the settings dialog.
	 * OpenSettingsOnShowListener replaces it once the dialog is shown.
	 */
	final static class OpenSettingsClickListener implements DialogInterface.OnClickListener {
		final Activity activity;
		OpenSettingsClickListener(Activity activity){
			this.activity = activity;
		}
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			openAppSettings(activity);
		}
	}

	/**
	 * After the dialog shows, the positive button's view listener is replaced, so pressing it
	 * opens settings without dismissing the dialog. The 3154 handler dismisses the dialog once the
	 * permission is granted.
	 */
	final static class OpenSettingsOnShowListener implements DialogInterface.OnShowListener {
		final Activity activity;
		OpenSettingsOnShowListener(Activity activity){
			this.activity = activity;
		}
		@Override
		public final void onShow(DialogInterface dialog) {
			// we don't finish a dialog after user click
			((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					openAppSettings(activity);
				}
			});
		}
	}

}
