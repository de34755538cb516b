/*
 * Turns incoming SMS into remote commands when SMS control is enabled. Each message from an
 * allowed number that starts with the "SalientEyeRemote: " prefix has the prefix removed and is
 * shortened through MessageShortener. It is then rebroadcast on the remotereceiver action with the
 * sender's number, and the SMS broadcast is aborted. onReceive stores context before
 * broadcastMessage uses it.
 */
package com.brirebex.salienteye.remoteserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.brirebex.salienteye.R;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.text.MessageShortener;

public class SMSReceiver extends BroadcastReceiver {

	final SmsManager smsManager = SmsManager.getDefault();
	Context context;
	
	 
	private void broadcastMessage(String message, String number) {
        Intent intent = new Intent("com.brirebex.salienteye.remotereceiver");
        intent.putExtra("message", message);
        intent.putExtra("number", number);
        context.sendBroadcast(intent);
	}

	/**
	 * An empty allow list, the default, admits every sender. Otherwise the entries are
	 * space-separated and only their last five characters are compared, so "0123456789" allows any
	 * number ending in "56789"; entries of five characters or fewer must match as a whole suffix.
	 */
	private boolean isAllowedNumber(String phoneNumber) {
		String numberListString = PrefsHelper.getString2(R.string.preference_allow_remote_sms_from, "");
		if (numberListString.length() == 0) {
			return true;
		}
		
		String numberArray[] = numberListString.split(" ");
		for (int i = 0; i < numberArray.length; i++) {
			String allowed = numberArray[i];
			if (allowed.length() > 5) {
				allowed = allowed.substring(allowed.length() - 5);
			}

			Log.i("checkNumber", "checking if number ends with: " + allowed);

			if (phoneNumber.endsWith(allowed)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		if (!PrefsHelper.getBoolean2(R.string.preference_allow_remote_sms, false)) {
			return;
		}

		//---get the SMS message passed in---
		Bundle bundle = intent.getExtras();        
		SmsMessage[] msgs = null;
		if (bundle != null)
		{
			//---retrieve the SMS message received---
			try{
				// Each PDU is handled as its own message, so an SMS split into parts is checked
				// part by part and only a part carrying the prefix is acted on. Any exception,
				// such as a missing pdus extra, is logged and ends processing of the remaining
				// parts.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];            
				for (int i=0; i<msgs.length; i++){
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
					String phoneNumber = msgs[i].getDisplayOriginatingAddress();                    
					String message = msgs[i].getDisplayMessageBody();

					Log.i("SmsReceiver", "senderNum: "+ phoneNumber + "; message: " + message);

					if (!isAllowedNumber(phoneNumber)) {
						Log.i("SmsReceiver", "invalid number");
					} else {
						// if message starts with our prefix then process
						if (message.startsWith("SalientEyeRemote: ")) {
							
							String realMessage = message.substring("SalientEyeRemote: ".length());
							String shortened = new MessageShortener(null).shorten(realMessage);
							Log.i("SmsReceiver", "senderNum: "+ phoneNumber + "; shortened message: " + shortened);							
							// The abortBroadcast just after this takes effect only for an ordered
							// broadcast, where it stops lower-priority receivers from also getting
							// this SMS.
							broadcastMessage(shortened, phoneNumber);
							
							//Since this is our SMS, don't forward to others
							abortBroadcast();
						}
					}

				}
			}catch(Exception e){
				Log.e("SmsReceiver", "Exception smsReceiver" +e);

			}

		}
	}




}
