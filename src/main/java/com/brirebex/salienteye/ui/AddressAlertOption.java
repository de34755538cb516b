/*
 * Drives one alert channel through a toggle view and a settings dialog. Subclasses supply address
 * checks, sending, storage and texts. The constructor builds one dialog with ten address rows up
 * front; addressCount says how many rows are in use, and the rest stay hidden. A toggle tap turns
 * the alert off, or turns it on after checking addresses and permissions, and opens the dialog
 * instead when no address is usable. Each row's verify button starts a SendThread, which reports
 * back on the UI thread through onSendSuccess or showSendError while a progress dialog offers
 * cancel. The on/off state is a boolean preference keyed by getPrefId, and applyState copies it
 * into the toggle's selected flag.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.ui.PermissionHelper;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.TextToast;
import com.brirebex.utils.UtilsApplication;

import java.io.IOException;
import java.util.Map;

public abstract class AddressAlertOption implements DialogInterface.OnDismissListener, AlertOptionListener {
	public static final String logTag = "b";
	protected Dialog dialog;
	protected CheckBox alertCheckBox;
	protected TextToast statusView;
	protected Thread sendThread;
	protected Button okButton;
	View toggleView;
	ActivityCallbacks gate;
	protected ProgressDialog progressDialog;
	
	protected Activity activity;
	/**
	 * Fixed at ten rows. The loops bounded by 10 and the add button's limit all assume this size
	 * matches the ten row ids looked up in the constructor.
	 */
	protected RelativeLayout[] addressItems = new RelativeLayout[10];
	
	public String entryReason = "";

	/**
	 * Number of rows shown and treated as addresses. Validation, saving and refreshUi look only at
	 * rows below it. It starts at 0, so the first toggle tap loads the stored addresses before
	 * checking them.
	 */
	protected int addressCount = 0;
	
	boolean autoCheck = true;
	/**
	 * While true, afterTextChanged skips row verification, so bulk setText calls during
	 * loadAddresses don't verify every row and change the OK button each time.
	 */
	boolean suppressCallbacks = false;
	
	public AddressAlertOption(Activity activity, View toggleView, TextToast statusView) {
		super();
		this.statusView = statusView;
		this.activity = activity;
		this.toggleView = toggleView;
		// Both the tap and the long click on the toggle come back to this object; onClick tells
		// views apart by id.
		this.toggleView.setOnClickListener(this);
		this.toggleView.setOnLongClickListener(this);
		dialog = new MessageDialog(this.activity, false, 
				activity.getString(R.string.alert_title, getTitleName()) );
		dialog.setContentView(R.layout.alert_option_dlg_layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);
		alertCheckBox = (CheckBox)dialog.findViewById(R.id.alert_checkBox);
		okButton = (Button)dialog.findViewById(R.id.btn_ok);
		Button cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		alertCheckBox.setChecked(toggleView.isSelected());

		addressItems[0] = (RelativeLayout)dialog.findViewById(R.id.addres_item0);
		addressItems[1] = (RelativeLayout)dialog.findViewById(R.id.addres_item1);
		addressItems[2] = (RelativeLayout)dialog.findViewById(R.id.addres_item2);
		addressItems[3] = (RelativeLayout)dialog.findViewById(R.id.addres_item3);
		addressItems[4] = (RelativeLayout)dialog.findViewById(R.id.addres_item4);
		addressItems[5] = (RelativeLayout)dialog.findViewById(R.id.addres_item5);
		addressItems[6] = (RelativeLayout)dialog.findViewById(R.id.addres_item6);
		addressItems[7] = (RelativeLayout)dialog.findViewById(R.id.addres_item7);
		addressItems[8] = (RelativeLayout)dialog.findViewById(R.id.addres_item8);
		addressItems[9] = (RelativeLayout)dialog.findViewById(R.id.addres_item9);
		// Both calls look up child views inside each row, so they must run after all ten
		// addressItems entries are filled.
		bindAddressRows();
		initHints();

		dialog.findViewById(R.id.addBtn).setOnClickListener(this);
		// Loads the stored on/off flag into the toggle without status text, then rechecks
		// isAlertEnabled without a popup.
		applyState(false);
		syncState(false);
	}
	
	private final void setColoredText(TextView tv, String msg, int resColor) {
		tv.setText(msg);
		int color = activity.getResources().getColor(resColor);
		tv.setTextColor(color);
	}
	
	public static final int getMessageColor(boolean alertOn) {
		Context c = UtilsApplication.getAppContext();
		return c.getResources().getColor(alertOn? R.color.enabled_msg_text : R.color.disabled_msg_text);
	}

	//Shows the option's message, or a "no connection" status while the alert is on
	private final void onDialogDone(boolean showOk) {
		if (showOk) {
			DialogBuilder db = new DialogBuilder(activity);
			db.title = getLabel();
			db.setMessage(getMessageRes());
	        db.setPositiveButton(android.R.string.ok, null);
	        db.show(null);
		}
		else if (toggleView.isSelected()) {
			if (allAddressesValid() && statusView!=null) {
				String msg = getLabel() + ": " + UtilsApplication.getAppContext().getString(R.string.no_connection);
				// The red no-connection text is queued only if the status view isn't already
				// showing the same string, so repeated calls don't stack duplicates.
				if ( ! statusView.getText().equals(msg) ) {
					Resources res = UtilsApplication.getAppContext().getResources();
					statusView.enqueueText( msg , res.getColor(R.color.Red));
				}
			}
		}
		refreshUi();
	}
	
	private final void logClosed(String method) {
		// The event records how the dialog was entered, how it was left and the row count.
		// entryReason is then cleared so the next opening starts without a reason.
		Analytics.logEvent("_UA_"+getName()+"_Def_Closed", "entered from", entryReason, "exit with", method, "num addresses", ""+addressCount );
		entryReason = "";
	}

	public abstract String buildSentText(String address);
	public abstract boolean sendTo(String address) throws IOException, ClassNotFoundException;
	public abstract String getDefaultAddress();
	public abstract boolean isValidAddress(String address);
	public abstract void saveAddresses(String addresses);
	public abstract boolean isAlertEnabled();
	
	public abstract int getInputType();
	public abstract String getHint();
	
	public abstract int getMessageRes();
	public abstract int sendColorFor(String address);
	public abstract String getLabel();
	public abstract String getName();
	
	public abstract int getPrefId();

	//texts
	public abstract String getTitleName();
	public abstract String getProgressMessage();
	public abstract String getInvalidMessage();
	public abstract String getEmptyMessage();
	
	
	protected abstract Map<String, String> getRequiredPermissions();
	
	public void onReset() {}
	
	private final void initHints() {
		// Sets all ten rows, hidden ones included, so a row revealed later by the add button
		// already has the subclass's hint and input type.
		for (int i=0; i<10; i++) {
			EditText address = getAddressField(i);
			address.setHint(getHint());
			address.setInputType(getInputType());
		}
	}
	
	private final void notifyStatus() {
		if (toggleView.isSelected()) { //ALERT ON
			if (statusView != null) {
				String txt = activity.getString(R.string.alert_on, getTitleName() );
				statusView.replaceText(txt, getMessageColor(true));
				// After the "on" text, syncState(false) may queue a red no-connection message
				// behind it when isAlertEnabled returns false.
				onReset();
				syncState(false);
			}
		} else {	//ALERT OFF 
			if (statusView!=null) {
				String txt = activity.getString(R.string.alert_off, getTitleName() );
				statusView.replaceText(txt, getMessageColor(false));
			}
		}
	}
	
	/**
	 * Blank rows are skipped. For example, rows ["", "bad"] give false if "bad" fails
	 * isValidAddress, while ["", ""] give true; allAddressesEmpty is what separates the all-blank
	 * case.
	 */
	private final boolean allAddressesValid() {
		boolean valid = true;
		for (int i=0; i<addressCount; i++) {
			if (!TextUtils.isEmpty(getAddressText(i))) {
				if (!isValidAddress(getAddressText(i))) {
					valid = false;
					break;
				}
			}
		}
		return valid;
	}
	
	private final boolean allAddressesEmpty() {
		boolean empty = true;
		for (int i=0; i<addressCount; i++) {
			if (!TextUtils.isEmpty(getAddressText(i))) {
				empty = false;
				break;
			}
		}
		return empty;
	}
	
	private final void refreshStatus() {
		if (toggleView.isSelected() && !allAddressesValid()) {
			if (statusView!=null) {
				statusView.clear();
				String msg = getLabel() + ": " + UtilsApplication.getAppContext().getString(R.string.no_connection);
				if (statusView.getText().equals(msg))
					statusView.clear();
			}
		}
		refreshUi();
	}
	
	
	
	/**
	 * Creates one AddressWatcher per row, holding that row's index. It serves as the row's text
	 * watcher and as the click listener for its verify, notice and remove views. A row layout may
	 * lack a remove button, hence the null check.
	 */
	protected void bindAddressRows() {
		for (int i = 0; i<10; i++) {
			AddressWatcher aw = new AddressWatcher(i);
			getVerifyButton(i).setOnClickListener(aw);
			getNoticeView(i).setOnClickListener(aw);
			View removeButton = addressItems[i].findViewById(R.id.removeBtn);
			if (removeButton!=null)
				removeButton.setOnClickListener(aw);
			EditText address = getAddressField(i);
			address.addTextChangedListener(aw);
		}
	}
	
	/**
	 * Forwards a row's events to the outer option with the row index fixed at creation.
	 * removeAddress moves text between rows rather than moving row views, so the index is a row
	 * position, not a particular address.
	 */
	public final class AddressWatcher implements TextWatcher, View.OnClickListener {
		
		int index;
		
		AddressWatcher(int index) {
			this.index = index;
		}
		
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
		
		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			onAddressTyped(s, before);
		}
		
		@Override
		public final void afterTextChanged(Editable s) {
			verifyAddressIfNeeded(index);
		}

		@Override
		public final void onClick(View v) {
			// Clicks on views with other ids are ignored.
			switch (v.getId()) {
				case R.id.noticeText: {				
					onNoticeClick(index);
					break;
				}
				case R.id.removeBtn: {
					removeAddress(index);
					break;
				}
				case R.id.verifyBtn: {
					sendAddress(index);
					break;
				}
			}
		}
	}
	
	public void onNoticeClick(int index) { }
	
	public final void setCheckText(int id) {
		if (alertCheckBox!=null) 
			alertCheckBox.setText(id);
	}
	
	public final void showSendError(int index, Exception ex) {
		// A null exception gives an empty text. Otherwise the exception's message is used, or if
		// that is null its cause, or if that is also null its toString; the trailing + "" turns
		// the cause into a string.
		String msg = ex == null ? "" : 
			(ex.getMessage() != null ? ex.getMessage() : (ex.getCause() == null ? ex.toString() : ex.getCause()) ) + "";
		// Anything longer than 100 characters is cut to its first 99. For example, a 150-character
		// message keeps 99 characters, while a 100-character one is kept whole.
		if (msg.length() > 100)
			msg = msg.substring(0, 99);
		logResult("error:" + msg);
		setColoredText(getNoticeView(index), String.format(activity.getString(R.string.error_failed_to_send_), getTitleName()) +  "\n" + msg, R.color.Red);
		showAddressNotice(getAddressText(index), getNoticeView(index));
		getVerifyButton(index).setEnabled(true);
		progressDialog.dismiss();
	}
	
	public final void onSaveClicked(View view) {
		// Every used row, blank ones included, is followed by ';'. For example, rows "a" and "b"
		// are saved as "a;b;". Saving happens before the permission check, so the addresses are
		// stored even when that check stops the method.
		String strAddresses = "";
		for (int i = 0 ; i < addressCount; i++) {
			strAddresses += getAddressText(i);
			strAddresses += ";";
		}
		saveAddresses(strAddresses);
		if (alertCheckBox.isChecked()  && activity instanceof ActivityHost) {
			// If permissions are not yet granted the method returns early; the runnable calls
			// onSaveClicked again, which repeats the save and then goes on to store the checkbox
			// state.
			boolean ok = PermissionHelper.checkPermissions((ActivityHost)activity, getRequiredPermissions(), new Runnable() {
				@Override
				public void run() {
					onSaveClicked(view);
				} });
			if (!ok)
				return;
		}
		PrefsHelper.setBoolean(getPrefId(), alertCheckBox.isChecked());
		applyState(true);
		dialog.dismiss();
		logClosed("ok");
		notifyStatus();
	}
	
	public final void onAddressTyped(CharSequence s, int before) {
		// before == 0 means characters were inserted, not replaced. With a single row in use,
		// typing into it checks the alert box automatically; with more rows nothing changes.
		if (s.length() > 0  &&  before == 0 ) {
			if (addressCount == 1)
				alertCheckBox.setChecked(true);
		}
	}
	
	public void loadAddresses(String strAddresses) {
		String[] array = strAddresses.split(";");
		// String.split drops trailing empty parts. "a;b;" gives 2 rows, "" gives one blank row,
		// and ";" yields an empty array, which is mapped to one blank row.
		addressCount = array.length == 0 ? 1 : array.length;
		for (int i = 0; i<10; i++) {
			EditText address = getAddressField(i);
			if ( i < addressCount ) { //i = 0,1, adressesCount=2
				if (addressItems[i] != null)
				{
					addressItems[i].setVisibility(View.VISIBLE);
					address.setText(array.length == 0 ? "" : array[i]);
				}
			}
			else {
				if (addressItems[i] != null){
					address.setText("");
					addressItems[i].setVisibility(View.GONE);
				}
			}
		}
		refreshUi();
		// With one row left, row 0's remove button is made INVISIBLE, keeping its layout space, so
		// the last row can't be removed.
		ImageButton removeButton = (ImageButton)addressItems[0].findViewById(R.id.removeBtn);
		removeButton.setVisibility(addressCount > 1 ? ImageButton.VISIBLE : ImageButton.INVISIBLE);
	}
	
	protected EditText getAddressField(int index) {
		return (EditText)addressItems[index].findViewById(R.id.alertAdress);
	}

	protected TextView getNoticeView(int index) {
		return (TextView)addressItems[index].findViewById(R.id.noticeText);
	}

	protected Button getVerifyButton(int index) {
		return (Button)addressItems[index].findViewById(R.id.verifyBtn);
	}


	/**
	 * Hook for subclasses to add detail for a valid address. verifyAddress clears the notice just
	 * before calling it.
	 */
	public void showAddressNotice(String addressText, TextView error) {
	}

	public void updateOkButton() {
		// If any row has text, OK depends only on every non-blank row being valid. If all rows are
		// blank, OK is enabled only while the alert box is unchecked, so an alert can't be
		// switched on without an address.
		boolean enabled = true;
		if (!allAddressesEmpty()) {
			enabled = allAddressesValid();
		}
		else {
			if (alertCheckBox.isChecked())
				enabled = false;
		}
		okButton.setEnabled(enabled);
	}
	
	@Override
	public final void applyState(boolean showStatus) {
		boolean wasSelected = toggleView.isSelected();
		// Status text is shown only when showStatus is set and the stored flag actually changed
		// the toggle. "On" returns early so only one of the two texts appears.
		toggleView.setSelected(PrefsHelper.getBoolean2(getPrefId(), false));
		toggleView.invalidate();
		if (showStatus && statusView != null && wasSelected != toggleView.isSelected()) {
			if (toggleView.isSelected()) {
				statusView.showText(activity.getString(R.string.alert_on, getTitleName()));
				return;
			}
			statusView.showText(activity.getString(R.string.alert_off, getTitleName()));
		}
	}
	
	public final boolean verifyFirst() {
		return verifyAddress(0, true);
	}
	
	public final boolean verifyAddress(int index, boolean doUpdateOk) {
		// Three outcomes. A blank row shows the empty message. An invalid row shows the invalid
		// message and disables OK directly. A valid row returns true even while isAlertEnabled is
		// false; then it shows no-connection and disables verify.
		boolean ok = false;
		String text = getAddressText(index);
		Button verifyBtn = getVerifyButton(index);
		TextView noticeTV = getNoticeView(index);
		if (text.length()==0) {
			setColoredText(noticeTV, getEmptyMessage(), R.color.Red);
			verifyBtn.setEnabled(false);
			if (doUpdateOk)
				updateOkButton();
		} else {
			if (isValidAddress(text)) {
				if (isAlertEnabled()) {
					noticeTV.setText("");
					showAddressNotice(text, noticeTV);
					verifyBtn.setEnabled(true);
				}
				else {
					String msg = getLabel() + ": " + activity.getString(R.string.no_connection);
					setColoredText(noticeTV, msg, R.color.Red); 
					verifyBtn.setEnabled(false);
				}
				// A valid row can only make OK enabled again, so OK is recomputed only when it is
				// currently disabled.
				if (doUpdateOk && !okButton.isEnabled()) {
					updateOkButton();
				}
				ok = true;
			} else {
				setColoredText(noticeTV, getInvalidMessage(), R.color.Red);
				verifyBtn.setEnabled(false);
				if (doUpdateOk) {
					okButton.setEnabled(false);
				}
			}
		}
		return ok;
	}

	public final void verifyAddressIfNeeded(int index) {
		if (suppressCallbacks)
			return;
		verifyAddress(index, true);
	}

	public final String getAddressText(int index) {
		return getAddressField(index).getText().toString();
	}
	
	protected final void removeAddress(int index) {
		if (index >= addressCount || index < 0)
			return;
		// Shifts each later row's text and verify-button state up by one. For example, removing
		// row 1 of 3 copies row 2 into row 1, then clears and hides row 2.
		for (int i=index; i < addressCount; i++) {
			EditText current = getAddressField(i);
			if (i == addressCount - 1) {
				addressItems[i].setVisibility(View.GONE);
				current.setText("");
			}
			else {
				current.setText(getAddressText(i+1) );
				getVerifyButton(i).setEnabled(getVerifyButton(i + 1).isEnabled() );
			}
		}
		addressCount--;
		// The count is now below ten, so adding is possible again.
		dialog.findViewById(R.id.addBtn).setVisibility(View.VISIBLE);
		if (addressCount == 1 ) {
			ImageButton removeButton = (ImageButton)addressItems[0].findViewById(R.id.removeBtn);
			removeButton.setVisibility(ImageButton.INVISIBLE);
		}
	}
	
	final void logResult(String result) {
		Analytics.logEvent("_UA_"+getName()+"_Verify_Btn", "result" ,result);
	}
	
	public void onCancel(View view) {
		// Reloading the addresses from getDefaultAddress discards unsaved edits before the dialog
		// is cancelled.
		loadAddresses( getDefaultAddress() );
		dialog.cancel();
		logClosed("cancel");
	}
	
	public final void cancelSend(int index) {
		progressDialog.dismiss();
		// interrupt only sets the thread's flag; whether the send actually stops depends on how
		// sendTo reacts to it.
		sendThread.interrupt();
		logResult("user canceled");
		setColoredText(getNoticeView(index), activity.getString(R.string.sending_canceled), R.color.DarkGray);
		getVerifyButton(index).setEnabled(true);
	}
	
	public final void onSendSuccess(int index) {
		String address = getAddressText(index);
		String stamp = buildSentText(address);
		int color = sendColorFor(address);
		logResult("sent");
		// A successful row shows "* " followed by the subclass's sent text, in the color
		// sendColorFor gives for that address.
		setColoredText(getNoticeView(index), "* "+stamp, color);
		getVerifyButton(index).setEnabled(true);
		progressDialog.dismiss();
	}
	
	/**
	 * Re-checks whether the alert is enabled and updates the status accordingly.
	 * @return true: send operation can continue.
	 */
	public final boolean syncState(boolean showMessage) {
		// When alerts are not enabled, onDialogDone either pops the message dialog or queues
		// no-connection; otherwise refreshStatus runs. Both paths end in refreshUi.
		boolean on = isAlertEnabled();
		if ( !on) {
			onDialogDone(showMessage);
		} else {
			refreshStatus();
		}
		return on;
	}
	
	public final void refreshUi() {
		// Passing false keeps each row check from touching OK, which is then computed once for all
		// rows.
		for (int i=0; i < addressCount; i++) {
			verifyAddress(i, false);
		}
		updateOkButton();
		View addBtn = dialog.findViewById(R.id.addBtn);
		// For example, with addressCount 10 the add button is INVISIBLE.
		addBtn.setVisibility(addressCount<10?View.VISIBLE:View.INVISIBLE);
	}
	
	public final void sendAddress(final int index) {
		//check on any sending
		if ( !syncState(true) )
			return;
		if (activity instanceof ActivityHost) {
			// When permissions are missing, the runnable runs sendAddress again for the same row.
			final boolean ok = PermissionHelper.checkPermissionsWithCallback((ActivityHost)activity, getRequiredPermissions(), new Runnable() {
				@Override
				public final void run() {
					sendAddress(index);
				} }, null);
			if (!ok)
				return;
		}
		// Disabling verify first keeps a second send for this row from starting while one runs.
		getVerifyButton(index).setEnabled(false);
		// The thread starts before progressDialog is assigned. Its results are posted to the UI
		// thread, which is still busy in this method, so showSendError or onSendSuccess can't
		// reach progressDialog before it is set.
		sendThread = new SendThread(this, index);
		sendThread.start();

		progressDialog = new ProgressDialog( activity );
		progressDialog.setMessage(getProgressMessage());
		progressDialog.setCancelable(true);
		progressDialog.setButton(UtilsApplication.getAppContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				cancelSend(index);
			} });
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				cancelSend(index);
			} });
		progressDialog.show();
	}

	public void onToggleClick() {
		String menuOption = toggleView.isSelected() ? "off" : "on";
		Analytics.logEvent("_UA_" + getName() + "_Btn_Click", "switch_to" , menuOption);
		if ( toggleView.isSelected() ) {
			toggleView.setSelected(false);
			PrefsHelper.setBoolean(getPrefId(), false);
		}
		else { 		//trying to set ON
			// Selected before validation. The dialog opened below then shows its checkbox checked,
			// because onLongClick copies this state.
			toggleView.setSelected(true);
			//make sure address is present
			if (addressCount <= 0) {
				// Nothing has been loaded yet, so the stored addresses are loaded quietly and then
				// checked once.
				suppressCallbacks = true;
				loadAddresses(getDefaultAddress());
				suppressCallbacks = false;
				for (int i=0; i < addressCount; i++) {
					verifyAddress(i, false);
				}
			}
			//if is invalid (or no address) show dialog
			if (allAddressesEmpty() || !allAddressesValid()) { 
				PrefsHelper.setBoolean(getPrefId(), false);
				onLongClick(toggleView);
				// Set after onLongClick, which sets its own reason, so the close event records the
				// toggle as the entry.
				entryReason = "main btn (no address)";
				return;
			}
			else { //address present and valid
				//check required permissions
				if (activity instanceof ActivityHost) { 
					// If the user still has to grant permissions, the toggle is unselected and the
					// runnable repeats this whole tap later.
					boolean ok = PermissionHelper.checkPermissions((ActivityHost)activity, getRequiredPermissions(), new Runnable() {
						@Override
						public void run() {
							onToggleClick();
						} });
					if (!ok) {
						toggleView.setSelected(false);
						return;
					}
				}
				PrefsHelper.setBoolean(getPrefId(), true);
				syncState(false);
			}
		}
		notifyStatus();
	}

	@Override
	public boolean onLongClick(View v) {
		entryReason = "long click";
		// The rows are filled without per-row verification; refreshUi below checks them all once.
		suppressCallbacks = true;
		loadAddresses(getDefaultAddress());
		suppressCallbacks = false;
        alertCheckBox.setOnCheckedChangeListener(null); // avoid setSelection call onCheckedChanged
        alertCheckBox.setChecked( toggleView.isSelected() );
        alertCheckBox.setOnCheckedChangeListener(checkChangeListener);
        refreshUi();
	
		dialog.show();
		// Returning true consumes the long click.
		return true;
	}
	
	@Override
	public void onDismiss( DialogInterface dialog ) {

	}
	
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
		public final void onCheckedChanged( final CompoundButton buttonView, final boolean isChecked ) {
        	// Checking the box needs the channel's permissions. If they are not granted the box is
        	// unchecked again, which re-enters this listener with false. The runnable re-checks
        	// the box and runs the handler again.
        	if (isChecked  && activity instanceof ActivityHost) {
        		boolean ok = PermissionHelper.checkPermissionsWithCallback((ActivityHost)activity, getRequiredPermissions(), new Runnable() {
					@Override
					public void run() {
						buttonView.setChecked(true);
						onCheckedChanged(buttonView, isChecked);
					} }, null);
        		if (!ok)
        			buttonView.setChecked(false);
        	}
        	// Refreshed in every case because the checkbox state decides OK when all rows are
        	// blank.
        	refreshUi();
        }
	};
	
	@Override
	public void onClick(View v) {
		switch ( v.getId() )
		{
		case R.id.addBtn: {
				// A new row needs gate to report ready; otherwise gate.onNotify is called with a
				// multi-addressee note and no row is added.
				boolean usedSlot = gate != null  &&  gate.isReady();
				if ( !usedSlot ) { 
					gate.onNotify(activity, true, getName() + " multi adressee");
					return;
				} else {
					if (addressCount != 10) {
						addressCount++;
						addressItems[addressCount - 1].setVisibility(View.VISIBLE);
						final EditText address = getAddressField(addressCount - 1);
						address.setText("");
						// The new blank row is verified at once, which shows the empty message and
						// disables OK until it is filled.
						verifyAddressIfNeeded(addressCount - 1);
						address.requestFocus();
						if (addressCount >= 10) {
							View addBtn = dialog.findViewById(R.id.addBtn);
							addBtn.setVisibility(View.GONE);
						}
						// With at least two rows, row 0 can be removed again.
						ImageButton removeBtn = (ImageButton)addressItems[0].findViewById(R.id.removeBtn);
						removeBtn.setVisibility(ImageButton.VISIBLE);
					}
				}
			} break;
	
			case R.id.btn_cancel: onCancel(v); break;
			case R.id.btn_ok: onSaveClicked(v); break;
			default:
				// The toggle has no fixed id in this switch, so it is matched against toggleView's
				// own id; other ids are only logged.
				if ( toggleView.getId() == v.getId() )
					onToggleClick();
				else
					Log.w(logTag, "onClick - unknown btn id " + v.getId() );
		}
	}

}
