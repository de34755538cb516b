/*
 * Runs sign-in, registration, password reset, resending of the authentication mail and logout as a
 * chain of dialogs built on the given Context. Entry points such as attemptLogin check background
 * data and connectivity, then offer a choice between logging in and registering. The chosen form
 * is inflated into the shared dialogView, and its text watchers call updateFormState to enable or
 * disable submitButton. Network work runs on LoginThread, RegisterThread or an AsyncTask; integer
 * result codes come back to resultHandler or registerResultHandler, which dismiss progressDialog
 * and either show a follow-up dialog or notify the LoginListener. showNotAuthenticated reads the
 * email field of dialogView, so a form must have been inflated before it runs.
 */
package com.brirebex.salienteyecommon;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.ResourceIds.IdRes;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.ui.green.AlertDialog2;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.TextNormalizer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoginController {

	protected static final String logTag = "j";
	/**
	 * Receives the cancel, login and logout outcomes; its getRequestCode value is passed to every
	 * no-internet dialog.
	 */
	protected LoginListener listener;
	public Context context;
	private LoginClient authClient;
	private ResendAuthClient resendClient;
	/**
	 * One progress dialog is shared by the login, register, resend and reset flows. The result
	 * handlers check whether it is showing to decide whether a result still has visible UI to
	 * update.
	 */
	protected ProgressDialog progressDialog;

	public LoginController(Context context, LoginListener listener) {
		this.context = context;
		this.listener = listener;
		
		authClient = new LoginClient();
		resendClient = new ResendAuthClient();
		progressDialog = new ProgressDialog(context);
		// The cancel callback is attached only when a listener exists, so cancelling the progress
		// dialog reports onLoginCancelled.
		if(this.listener != null)
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoginController.this.listener.onLoginCancelled();
				}
			});
		progressDialog.setCanceledOnTouchOutside(false);
		
		resetPasswordClient = new ResetPasswordClient();
		
		// Built from three array resources; updateFormState passes it to TextNormalizer.normalize
		// to get a corrected address for the typo hint.
		emailTypoChecker = new TextNormalizer(this.context,  ResourceIds.ArrayRes.email_typos, ResourceIds.ArrayRes.email_fixes, ResourceIds.ArrayRes.email_providers);
	}
	
	/**
	 * Indexed by the zxcvbn score, 0 to 4; the chosen colour tints both the strength progress bar
	 * and the password hint text.
	 */
	private static final int[] strengthColors = {0xffff0000, 0xffff0000, 0xffffa500, 0xffbebe00, 0xffa6b702};
	/**
	 * Label for the same score index, so a score of 2 selects pass_weak.
	 */
	private static final int[] strengthLabels = {ResourceIds.StringRes.pass_worst, ResourceIds.StringRes.pass_vweak, ResourceIds.StringRes.pass_weak, ResourceIds.StringRes.pass_ok, ResourceIds.StringRes.pass_strong};

	com.nulabinc.zxcvbn.Zxcvbn estimator;
	/**
	 * The estimator is created on the first call and then reused on every later keystroke.
	 */
	private com.nulabinc.zxcvbn.Strength estimatePassword(String password) {
		if(estimator == null) {
			estimator = new com.nulabinc.zxcvbn.Zxcvbn();
		}
		return estimator.measure(password);
	}

	/**
	 * Handles LoginThread result codes on the looper of the thread that built this controller. A
	 * dialog is built only when the progress dialog was showing, so results from autoLogin, which
	 * never shows it, produce no dialogs and can only reach the listener.
	 */
	Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			DialogBuilder dialog = null;
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				dialog = new DialogBuilder(context);
			}

			switch(msg.what) {
			case 10: // success
				// A successful login drops the stored plain password preference.
				PrefsHelper.remove("client_password");
				if(dialog != null) {
					if(msg.obj != null) {
						dialog.message = msg.obj.toString();
						dialog.setNeutralButton(android.R.string.ok, null);
						dialog.show(null);

					}
				}

				// A positive getEmailAuthNeededTill diverts to showNotAuthenticated instead of
				// onLoggedIn, and it does so only when there is visible UI.
				if(LoginClient.getEmailAuthNeededTill() > 0) {
					if(dialog != null)
						showNotAuthenticated();
				} else {
					if(listener != null)
						listener.onLoggedIn();				
				}
				// Returns early so the shared show at the end is skipped; any server message was
				// already shown above.
				return true;
				
			case 1: // bad username or password
				PrefsHelper.remove("client_password");
				if(dialog != null) {
					dialog.setTitle(ResourceIds.StringRes.error);
					dialog.setMessage(ResourceIds.StringRes.bad_username_or_password);
					dialog.setNeutralButton(android.R.string.ok, null);
					// The login form is reopened first, and the error dialog is shown afterwards
					// by the shared show at the end, so the error appears on top of the fresh
					// form.
					showLoginDialog();
				}
				break;
				
			case 2: // e-mail not authenticated
				PrefsHelper.remove("client_password");
				if(dialog != null)
					showNotAuthenticated();
				// Returns early because showNotAuthenticated supplies its own dialog.
				return true;
				
			case 3: // unable to register device
				if(dialog != null) {
					String errorMessages = context.getString(ResourceIds.StringRes.unable_to_register_device);
					if(!StringUtils.isEmpty(AppInstance.lastError)) {
						// Re-checks under a lock on the current lastError instance before
						// localizing it; when the text is empty, the generic
						// unable_to_register_device message is kept.
						synchronized (AppInstance.lastError) {
							if(!StringUtils.isEmpty(AppInstance.lastError))
								errorMessages = AppInstance.localizeError(AppInstance.lastError, context);
						}
					}
					dialog.message = errorMessages;
				}
				break;

			case 0: // error
				if(dialog != null) {
					dialog.setTitle(ResourceIds.StringRes.error);
					// Picks the message in order: no connection, then the exception text that
					// LoginThread placed in obj, then a generic server message. Pressing OK
					// reports a cancelled login.
					if(!NetworkMonitor.isConnected())
						dialog.setMessage(ResourceIds.StringRes.no_internet_connection);
					else if (msg.obj != null)
						dialog.message = msg.obj.toString();
					else 
						dialog.setMessage(ResourceIds.StringRes.unable_to_connect_to_server);
					
					dialog.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(listener != null)
								listener.onLoginCancelled();
						}
					});
				}
				break;

			default:
				break;
			}

			// Codes 1, 3 and 0, and any unknown code, end here and show the prepared dialog, which
			// cannot be dismissed by touching outside it.
			if(dialog != null) {
				dialog.canceledOnTouchOutside=false;
				dialog.show(null);
			}
			return true;
		}
	});

	/**
	 * With an empty email or password, shows an error and reopens the form without any network
	 * call. Otherwise it stores the email as the username only if none is saved yet, and offers a
	 * retry of the same credentials when offline. It then shows the progress dialog and starts
	 * LoginThread, whose code is handled by resultHandler.
	 */
	private void login(final String email, final String password) {
		NetworkMonitor.scheduleCheck();
		if(email.length() == 0 || password.length() == 0) {
			DialogBuilder dialog = new DialogBuilder(context);
			dialog.setMessage(ResourceIds.StringRes.bad_username_or_password);
			showLoginDialog();
			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show(null);

			
		} else {
			if(LoginClient.getUsername() == null)
				LoginClient.saveUsername(email);
			
			NetworkMonitor.scheduleCheck();
			if(!NetworkMonitor.isConnected()) {
				AppConfig.showNoInternetDialog(context, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						login(email, password);
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onLoginCancelled();
					}
				}, listener.getRequestCode());
				return;
			}
			
			progressDialog.setMessage(context.getString(ResourceIds.StringRes.waiting_for_response_from_server));
			// The progress dialog is shown before the thread starts, so resultHandler finds it
			// showing and builds a result dialog.
			progressDialog.show();
			LoginThread t = new LoginThread(email,password);
			t.start();
		}
	}
	
	/**
	 * Produces code 3 after clearing the session when the app has no id; otherwise it uses the
	 * code from authClient.login. Any exception is logged and sent as code 0 carrying its message.
	 */
	final class LoginThread extends Thread {
		String email;
		String password;
		Handler resultHandler;
		public LoginThread(String email, String password) {
			this.email = email;
			this.password = password;
			resultHandler = LoginController.this.resultHandler;
		}

		@Override
		public void run() {
			try {
				int result;
				if(AppInstance.getAppId(context) == null) {
					LoginClient.clearSession();
					result = 3;
				} else {
					result = authClient.login(email, password);
				}
				resultHandler.sendEmptyMessage(result);
				
			} catch (Exception e) {
				Analytics.logException("ex_login", e);
				Message msg = Message.obtain();
				msg.obj = e.getMessage();
				msg.what = 0;
				resultHandler.sendMessage(msg);
			}
		}
	}

	private View dialogView;
	private Button submitButton;
	private TextNormalizer emailTypoChecker;
	
	/**
	 * Reads the email, password and repeat fields and returns whether the submit button should be
	 * enabled. In login mode strength stays at 5 and the repeat container is hidden, so only the
	 * email regex decides. In register mode the zxcvbn score gates the result; for example a valid
	 * email with a score of 2 returns false, while a score of 3 with a matching repeat returns
	 * true.
	 */
	private boolean updateFormState(boolean isRegister) {
		String email = ((EditText)dialogView.findViewById(IdRes.login_email)).getText().toString();
		String pass = ((EditText)dialogView.findViewById(IdRes.login_password)).getText().toString();
		String repeat = ((EditText)dialogView.findViewById(IdRes.login_repeat)).getText().toString();

		ProgressBar progress = (ProgressBar)dialogView.findViewById(IdRes.progressbar_horizontal);

		TextView passHint = (TextView)dialogView.findViewById(IdRes.login_password_hint);
		
		int pColor;
		int strength = 5;
		boolean emailInvalid = !email.matches(EMAIL_REGEX);
		
		if(isRegister) {
			com.nulabinc.zxcvbn.Strength strengthInfo = estimatePassword(pass);
			strength = strengthInfo.getScore();
			pColor = strengthColors[strength];
			// setProgressTintList needs API 21, so on older versions the bar is hidden instead.
			if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				// The score is shifted up by one so that even score 0 shows one step, while an
				// empty password shows an empty bar.
				progress.setProgress(pass.isEmpty() ? 0 : strength+1);
				progress.setProgressTintList(ColorStateList.valueOf(pColor));
				progress.setVisibility(View.VISIBLE);

			} else {
				progress.setVisibility(View.GONE);
			}
			
			dialogView.findViewById(IdRes.login_email_hint).setVisibility(emailInvalid ? View.VISIBLE : View.GONE);
	
			
			passHint.setVisibility(pass.isEmpty() ? View.GONE : View.VISIBLE);
			passHint.setTextColor(pColor);
			
			String crackTime = strengthInfo.getFeedback().getWarning(Locale.getDefault());
			
			List<String> suggestionList = strengthInfo.getFeedback().getSuggestions(Locale.getDefault());
			// An empty list gives an empty string; otherwise the list's toString produces its
			// bracketed, comma-separated form.
			String suggestions = suggestionList.isEmpty() ? "" :
				suggestionList.toString();
	
			String strengthVerbal = context.getString(strengthLabels[strength]);
			// Fills pass_strength_msg with the strength label and with the warning and suggestions
			// joined by a space.
			String strengthMsg = String.format(context.getString(ResourceIds.StringRes.pass_strength_msg), strengthVerbal, crackTime+" "+suggestions);
			passHint.setText(strengthMsg);
		}
		
		// A mismatch counts only when the repeat container is visible; the login dialog hides it,
		// so login never fails on this check.
		boolean passwordMismatch = !pass.equals(repeat) && dialogView.findViewById(IdRes.login_repeat_container).getVisibility() == View.VISIBLE;

		dialogView.findViewById(IdRes.login_repeat_hint).setVisibility(passwordMismatch ? View.VISIBLE : View.GONE);

		TextView typoHint = (TextView)dialogView.findViewById(IdRes.login_typo_hint);
		typoHint.setVisibility(View.GONE);
		if(!emailInvalid) {
			// A null result means there is no correction to suggest. The value is kept in a field
			// so typoClickListener can copy it into the email field, and that edit triggers the
			// watcher again.
			suggestedEmail = TextNormalizer.normalize(email, emailTypoChecker);
			if(suggestedEmail != null) {
				typoHint.setText(context.getString(ResourceIds.StringRes.did_you_mean, suggestedEmail));
				typoHint.setVisibility(View.VISIBLE);
				typoHint.setOnClickListener(typoClickListener);
			}
		}

		// strength >= 3 rejects scores 0 to 2 in register mode and always passes in login mode,
		// where strength is 5.
		return !emailInvalid && strength >= 3 && !passwordMismatch;
	}
	
	String suggestedEmail = null;

	View.OnClickListener typoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((EditText)dialogView.findViewById(IdRes.login_email)).setText(suggestedEmail);
		}
	};

	/**
	 * The isShown guard skips validation while the dialog is not on screen, for example during
	 * inflation.
	 */
	private TextWatcher registerWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		public void afterTextChanged(Editable s) {
			if(dialogView != null && dialogView.isShown()) {
				boolean enabled = updateFormState(true);
				submitButton.setEnabled(enabled);
			}
		}
	};
	private TextWatcher loginWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		public void afterTextChanged(Editable s) {
			if(dialogView != null && dialogView.isShown()) {
				boolean enabled = updateFormState(false);
				submitButton.setEnabled(enabled);
			}
		}
	};
	
	/**
	 * Posts the RegisterClient result code, or code 0 on any exception, to registerResultHandler.
	 */
	final class RegisterThread extends Thread {
		String email;
		String password;
		public RegisterThread(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		public void run() {
			try {
				RegisterClient registerClient = new RegisterClient();
				int result = registerClient.register(context, email, password);
				registerResultHandler.sendEmptyMessage(result);

			} catch (Exception e) {
				Analytics.logException("ex_reg", e);
				Message msg = Message.obtain();
				msg.obj = e.getMessage();
				msg.what = 0;
				registerResultHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Saves the email as the username preference before the connectivity check; when offline, the
	 * retry re-enters register with the same values.
	 */
	private void register(final String email, final String password) {
		PrefsHelper.setString(ResourceIds.StringRes.client_username, email);
		NetworkMonitor.scheduleCheck();
		if(!NetworkMonitor.isConnected()) {
			AppConfig.showNoInternetDialog(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					register(email, password);
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onLoginCancelled();
				}
			}, listener.getRequestCode());
			return;
		}
		RegisterThread t = new RegisterThread(email, password);
		t.start();
		progressDialog.setMessage(context.getString(ResourceIds.StringRes.waiting_for_response_from_server));
		progressDialog.show();
	}

	/**
	 * Does nothing when the progress dialog is no longer showing. Otherwise, for every code, OK
	 * runs attemptLogin, so both success and errors lead back to the login options. An unknown
	 * code gives a dialog with only the OK button, and the dialog is not cancelable, so OK is the
	 * only way out.
	 */
	Handler registerResultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(!progressDialog.isShowing())
				return true;
			progressDialog.dismiss();

			DialogBuilder dialog = new DialogBuilder(context);
			
			
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//close and try to login
					attemptLogin();
				}
			});
			
			switch(msg.what) {
			case 0: // error
				dialog.setTitle(ResourceIds.StringRes.error);
				dialog.setMessage(NetworkMonitor.isConnected() ? ResourceIds.StringRes.unable_to_connect_to_server : ResourceIds.StringRes.no_internet_connection); 
				break;
			case 10: // success
				dialog.setMessage(ResourceIds.StringRes.registration_successful_check_your_email);
				break;
			case 4: // username already exists
				dialog.setTitle(ResourceIds.StringRes.error);				
				dialog.setMessage(ResourceIds.StringRes.username_already_exists);				
				break;
			case 3: // unable to register device
				dialog.setTitle(ResourceIds.StringRes.error);
				String errorMessages = context.getString(ResourceIds.StringRes.unable_to_register_device);
				if(!StringUtils.isEmpty(AppInstance.lastError)) {
					synchronized (AppInstance.lastError) {
						if(!StringUtils.isEmpty(AppInstance.lastError))
							errorMessages = AppInstance.localizeError(AppInstance.lastError, context);
					}
				}
				dialog.message = errorMessages;
				break;
			}

			dialog.cancelable = false;
			dialog.show(null);

			return true;
		}
	});
	
	final static String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	public static boolean isLoggedIn() {
		return LoginClient.isLoggedIn();
	}

	/**
	 * Posts the address to the resend endpoint and maps the response to a code: 1 for an unknown
	 * address, 10 for resent, 2 for any exception (including one from checkResponseValid) and 0
	 * for any other response.
	 */
	final class ResendAuthMailTask extends AsyncTask<Void, Void, Integer> {
		String email;
		public ResendAuthMailTask(String email) {
			this.email = email;
		}

		private Integer sendAuthMail() {
			try {
				HashMap<String, String> params = ResendAuthClient.createParams(context);
				params.put("email", email);
				params.put("lang", Locale.getDefault().getLanguage());

				String res = HttpUtil.request(resendClient.buildKey(), "POST", params);
				
				// The failure markers are tested before the success markers, so a response
				// containing both counts as a failure.
				if(res.contains("invalid mail") || res.contains("user_not_exists")) {
					return 1;
				}
				if(res.startsWith("resent") || res.equals("OK") || res.contains("\"OK\"")) {
					return 10;
				}
				ResendAuthClient.checkResponseValid(res);
			} catch (Exception e) {				
				Analytics.logException("ex_"+logTag, e);
				return 2;
			}
			return 0;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return sendAuthMail();
		}

		@SuppressLint("StringFormatInvalid")
		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();

			DialogBuilder dialog = new DialogBuilder(context);
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing to do, the dialog just closes
				}
			});
			
			switch (result) {
			case 2:
				dialog.setMessage(NetworkMonitor.isConnected() ? ResourceIds.StringRes.unable_to_connect_to_server : ResourceIds.StringRes.no_internet_connection);
				break;
			
			case 0:
				dialog.setMessage(ResourceIds.StringRes.oops_error_resending_mail);
				break;
			case 1:
				dialog.setMessage(ResourceIds.StringRes.user_doesn_t_exist);
				break;
			case 10:
				dialog.message = context.getString(ResourceIds.StringRes.authentication_mail_resent_successfully, email);
				break;
			default:
				break;
			}

			dialog.cancelable = false;
			dialog.show(null);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(context.getText(ResourceIds.StringRes.sending_authentication_mail));
			progressDialog.show();
		}
	};
	
	private ResetPasswordClient resetPasswordClient;
	
	/**
	 * Validates the typed email with EMAIL_REGEX first; an invalid address only shows a message
	 * and makes no request.
	 */
	private void resetPassword() {
		String email = ((EditText)dialogView.findViewById(IdRes.login_email)).getText().toString();

		boolean emailInvalid = !email.matches(LoginController.EMAIL_REGEX);
		if(!emailInvalid) {
			PasswordResetTask t = new PasswordResetTask();
			t.execute(email);
		} else {
			DialogBuilder dialog = new DialogBuilder(context);
			dialog.setMessage(ResourceIds.StringRes.invalid_email_address);
			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show(null);
		}
	}
	
	final class PasswordResetTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Returns false on any exception or when the response contains "Error", so onPostExecute
		 * cannot tell a server refusal from a network failure and chooses its message by
		 * connectivity alone.
		 */
		private Boolean requestPasswordReset(String... params) {
			Boolean result = false;
			try {
				HashMap<String, String> httpParams = resetPasswordClient.createParams(context);				
				httpParams.put("email", params[0]);
				httpParams.put("lang", Locale.getDefault().getLanguage());

				String res = HttpUtil.request(resetPasswordClient.buildKey(), "POST", httpParams);
				resetPasswordClient.checkResponseValid(res);
								
				result = res != null && !res.contains("Error");
				
			} catch (Exception e) {
				Analytics.logException("ex_"+logTag, e);
			}
			return result;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return requestPasswordReset(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();

			DialogBuilder dialog = new DialogBuilder(context);

			dialog.setMessage(result ? ResourceIds.StringRes.email_sent_click_the_link_in_the_email_to_reset_your_password : 
				NetworkMonitor.isConnected() ? ResourceIds.StringRes.unable_to_connect_to_server : ResourceIds.StringRes.no_internet_connection);
			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show(null);
		}

		@Override
		protected void onPreExecute() {
			NetworkMonitor.scheduleCheck();
			progressDialog.setMessage(context.getString(ResourceIds.StringRes.sending_password_reset_email));
			progressDialog.show();
		}
	};

	private MessageDialog loginDialog;
	
	/**
	 * Builds a new options dialog on each call. Cancelling it reports onLoginCancelled, and each
	 * button dismisses it before opening the login or register form.
	 */
	public void showLoginOptions() {		
		loginDialog = new MessageDialog(context, true, context.getString(ResourceIds.StringRes.log_in), ResourceIds.DrawableRes.login_icon);
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.setContentView(ResourceIds.LayoutRes.dialog_log_or_reg);
		loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onLoginCancelled();
			}
		});
		Button loginButton = (Button) loginDialog.findViewById(IdRes.existing_user_button);
	    Button registerButton = (Button) loginDialog.findViewById(IdRes.new_user_button);
	    loginButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  loginDialog.dismiss(); 
	    	  LoginController.this.showLoginDialog();
	      }
	    });
	    registerButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  loginDialog.dismiss();
	          LoginController.this.showRegisterDialog();
	      }
	    });
	    loginDialog.show();
	}
	/**
	 * Uses ConnectivityManager.getBackgroundDataSetting. When background data is off, it shows a
	 * dialog whose button opens the sync settings and returns false so the caller stops; the check
	 * is not repeated automatically afterwards.
	 */
	public final boolean checkBackgroundData() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isBackgroundTransfer = cm.getBackgroundDataSetting();

		if(!isBackgroundTransfer) {
			DialogBuilder dialog = new DialogBuilder(context);
			dialog.setMessage(ResourceIds.StringRes.background_data_is_off_please_turn_it_on_before_proceeding);
			dialog.cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onLoginCancelled();
				}
			};
			dialog.setPositiveButton(ResourceIds.StringRes.go_to_settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
				}
			});
			dialog.show(null);
			return false;
		}
		return true;
	}
	
	/**
	 * Checks run in order: background data, then connectivity (a retry reruns the whole method),
	 * then the existing session. With no listener, even a logged-in user is shown the login
	 * options.
	 */
	public final void attemptLogin() {
		if(!checkBackgroundData())
			return;

		NetworkMonitor.scheduleCheck();
		if(!NetworkMonitor.isConnected()) {
			AppConfig.showNoInternetDialog(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					attemptLogin();
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onLoginCancelled();
				}
			}, listener.getRequestCode());
			return;
		}

		if(LoginClient.isLoggedIn() && listener != null)
			listener.onLoggedIn();
		else 
			showLoginOptions();
	}
	
	/**
	 * When the context is an ActivityHost and the permission check returns false, cancellation is
	 * reported and the check's callback reopens this form later. The form is prefilled with the
	 * saved username and has the repeat field hidden. Cancel and the back action return to the
	 * login options.
	 */
	public final void showLoginDialog()
	{
		if(context instanceof ActivityHost) {
			ActivityHost activityHost = ((ActivityHost)context);
			if(!com.brirebex.ui.PermissionHelper.checkPermissionsWithCallback(activityHost, PermissionHelper.getRequiredPermissions(context), new Runnable() {
				@Override
				public void run() {
					showLoginDialog();
				}
			}, null)) {
				listener.onLoginCancelled();
				return;
			}
		}
		
		NetworkMonitor.scheduleCheck();
		if(!NetworkMonitor.isConnected()) {
			AppConfig.showNoInternetDialog(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showLoginDialog();
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onLoginCancelled();
				}
			}, listener.getRequestCode());
			return;
		}

		String username = LoginClient.getUsername();

		// Any leftover progress dialog is dismissed, because a failed login reopens this form from
		// resultHandler.
		progressDialog.dismiss();
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.canceledOnTouchOutside = false;
		dialog.setTitle(ResourceIds.StringRes.log_in);

		dialogView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.dialog_login, null);
		if( username != null)
			((EditText)dialogView.findViewById(IdRes.login_email)).setText(username);
		
		dialogView.findViewById(IdRes.login_repeat_container).setVisibility(View.GONE);
		
		View restorePassword = dialogView.findViewById(IdRes.login_forgot_password);
		restorePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});

		dialog.customView = dialogView;
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = ((EditText)dialogView.findViewById(IdRes.login_email)).getText().toString();
				String password = ((EditText)dialogView.findViewById(IdRes.login_password)).getText().toString();
				login(email, password);
			}
		});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoginOptions();
			}
		});
		dialog.cancelListener =new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showLoginOptions();
			}
		};

		dialog.iconResId = ResourceIds.DrawableRes.login_icon;
		dialog.showCloseButton = true;
		// The submit button exists only after show, so it is captured here. The watchers are added
		// after that, and one validation pass sets the button state for a prefilled username.
		submitButton = dialog.show(null).getButton(AlertDialog2.POSITIVE_BUTTON);
		
		((EditText)dialogView.findViewById(IdRes.login_email)).addTextChangedListener(loginWatcher);
		((EditText)dialogView.findViewById(IdRes.login_password)).addTextChangedListener(loginWatcher);

		boolean enabled = updateFormState(false);
		submitButton.setEnabled(enabled);
	}
	
	/**
	 * With a live session, clears the stored password and reports login. Otherwise, when both
	 * stored credentials exist, it starts LoginThread without a progress dialog, so resultHandler
	 * shows nothing and only success reaches the listener.
	 */
	public final void autoLogin() {
		if(LoginClient.isLoggedIn()) {
			PrefsHelper.remove("client_password");
			listener.onLoggedIn();
			return;
		}

		String username = PrefsHelper.getString3("client_username", null);
		String password = PrefsHelper.getString3("client_password", null);
		if(username != null && password != null && username != null && !LoginClient.isLoggedIn()) {
			LoginThread loginThread = new LoginThread(username, password);
			loginThread.start();
		}

	}

	/**
	 * Unlike the login form, a failed permission check returns here without notifying the
	 * listener.
	 */
	public final void showRegisterDialog()
	{
		if(context instanceof ActivityHost) {
			ActivityHost activityHost = ((ActivityHost)context);
			if(!com.brirebex.ui.PermissionHelper.checkPermissionsWithCallback(activityHost, PermissionHelper.getRequiredPermissions(context), new Runnable() {
				@Override
				public void run() {
					showRegisterDialog();
				}
			}, null)) {
				return;
			}
		}

		
		NetworkMonitor.scheduleCheck();
		if(!NetworkMonitor.isConnected()) {
			AppConfig.showNoInternetDialog(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showRegisterDialog();
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onLoginCancelled();
				}
			}, listener.getRequestCode());
			return;
		}
		
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.canceledOnTouchOutside = false;
		dialog.setTitle(ResourceIds.StringRes.register);
		
		dialogView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.dialog_login, null);
		
		dialogView.findViewById(IdRes.login_forgot_password).setVisibility(View.GONE);
		
		dialog.customView = dialogView;
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = ((EditText)dialogView.findViewById(IdRes.login_email)).getText().toString();
				String password = ((EditText)dialogView.findViewById(IdRes.login_password)).getText().toString();
				// The soft keyboard is hidden before the network flow starts; any failure here is
				// only logged.
				View currentFocus = dialogView.findFocus();
				if(currentFocus != null && currentFocus.getWindowToken() != null) {
					try {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
					}catch (Exception e) {						
						Analytics.logThrowable("ex_hideSoftInput", e);
					}
				}
				register(email, password);
			}
		});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoginOptions();
			}
		});
		dialog.cancelListener =new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onLoginCancelled();
			}
		};
		dialog.iconResId = ResourceIds.DrawableRes.register_icon;
		dialog.showCloseButton = true;
		submitButton = dialog.show(null).getButton(AlertDialog2.POSITIVE_BUTTON);
		// The button starts disabled, and the direct afterTextChanged(null) call below runs the
		// first validation pass; that method does not use its argument.
		submitButton.setEnabled(false);

		((EditText)dialogView.findViewById(IdRes.login_email)).addTextChangedListener(registerWatcher);
		((EditText)dialogView.findViewById(IdRes.login_password)).addTextChangedListener(registerWatcher);
		((EditText)dialogView.findViewById(IdRes.login_repeat)).addTextChangedListener(registerWatcher);
		
		registerWatcher.afterTextChanged(null);
	}
	
	/**
	 * Takes the address from dialogView, so a login or register form must have been inflated
	 * earlier. OK runs attemptLogin. The link starts the resend task, runs attemptLogin and then
	 * dismisses this dialog through notAuthDialog, because the click handler is set only after
	 * show.
	 */
	public final void showNotAuthenticated() {
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.setTitle(ResourceIds.StringRes.not_authenticated);
		View customView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.dialog_not_auth, null);
		TextView textView = (TextView) customView.findViewById(IdRes.not_auth_text);
		final View link = customView.findViewById(IdRes.not_auth_link);
		final String email = ((EditText)dialogView.findViewById(IdRes.login_email)).getText().toString();
		textView.setText(
				context.getString(ResourceIds.StringRes.sorry_the_email_s_was_not_authenticated, 
						email)); 
		
		dialog.customView = customView;
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				attemptLogin();
			}
		});

		notAuthDialog = dialog.show(null);
		
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResendAuthMailTask t = new ResendAuthMailTask(email);
				t.execute();
				attemptLogin();
				notAuthDialog.dismiss();
			}
		});
	}

	private AlertDialog2 notAuthDialog;
	
	/**
	 * Does nothing when addSessionParams returns false. Otherwise the params are filled before
	 * clearSession clears the local session, and onLoggedOut fires at once without waiting for
	 * LogoutTask.
	 */
	public final void confirmLogout() {
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.setMessage(ResourceIds.StringRes.do_you_wish_to_log_out_);
		dialog.setPositiveButton(ResourceIds.StringRes.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> params = new HashMap<String, String>();
				if(!LoginClient.addSessionParams(params))
					return;
				new LogoutTask().execute(params);
				LoginClient.clearSession();
				listener.onLoggedOut();
			}
		});
		dialog.setNegativeButton(ResourceIds.StringRes.no, null);
		dialog.show(null);
	}
	
	/**
	 * Sends the logout request in the background and ignores its outcome.
	 */
	private class LogoutTask extends AsyncTask<Map<String, String>, Void, Void> {
		
		@Override
		protected Void doInBackground(Map<String, String>... params) {			
			LogoutClient logout = new LogoutClient();
			logout.logout(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	/**
	 * Callbacks from this controller; getRequestCode is passed to AppConfig.showNoInternetDialog.
	 */
	public interface LoginListener {
		public int getRequestCode();
		public void onLoginCancelled();
		public void onLoggedIn();
		public void onLoggedOut();
	}
}
