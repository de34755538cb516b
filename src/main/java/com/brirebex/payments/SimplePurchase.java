/*
 * Drives an in-app purchase over the Play billing service, API version 3, and leaves the stored
 * outcome to subclasses through setPurchased and isPurchaseEnabled. startPurchase binds the
 * service asynchronously; purchase then waits up to 8000 ms on serviceLock for the connection,
 * requests a buy intent, launches it with request code 2462732 and blocks on resultLock until
 * onActivityResult, a dialog cancel or dispose wakes it. Results pass an RSA signature check and
 * then the PurchaseVerifier before notifyPurchased runs. checkOwnedItems and consumePurchase page
 * through owned items and cache the purchase token in preferences under productId + "_pToken".
 */
package com.brirebex.payments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.brirebex.payments.iap.BillingResponse;
import com.brirebex.payments.iap.PurchaseData;
import com.brirebex.payments.iap.PurchaseVerifier;
import com.brirebex.salienteye.b.crypto.RsaCrypto;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class SimplePurchase {

	static String TAG = "SimplePurchase";

	public static enum PurchaseResult {
		SUCCESS, CANCELED, ERROR
	}

	protected Activity activity;
	IInAppBillingService billingService;
	private String publicKey;

	/**
	 * serviceLock guards billingService calls and the bound and binding flags; resultLock carries
	 * the wake-up from setResult to waitForResult.
	 */
	private final Object serviceLock = new Object();
	private final Object resultLock = new Object();
	protected String productId;
	private PurchaseResult result;
	private boolean purchasing;
	boolean cancelled;
	PurchaseVerifier verifier;
	/**
	 * Callbacks arrive on the main thread; bound is set and waitForService woken only when a
	 * binder interface was obtained.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			if (billingService != null) {
				synchronized (serviceLock) {
					bound = true;
					binding = false;
					serviceLock.notifyAll();
				}
			}
		}

		public final void onServiceDisconnected(ComponentName name) {
			// Only billingService is cleared, so later calls still see bound but return false at
			// their billingService null checks.
			billingService = null;
		}
	};
	/**
	 * Last billing response from getBuyIntent or the activity result; 7 means the item is already
	 * owned.
	 */
	protected int responseCode = 0;
	/**
	 * Keeps refresh from starting a second checker thread while one is running.
	 */
	boolean refreshing = false;
	private boolean binding = false;
	private boolean bound = false;

	public SimplePurchase(PurchaseVerifier verifier) {
		this.verifier = verifier;
	}

	/**
	 * SUCCESS with data is verified on a new thread, which posts the result itself, so the caller
	 * returns at once. Every other case shows the not-purchased message, adding the already-owned
	 * text when code 7 came back and the subclass reports no purchase, then posts code directly.
	 */
	private void handleResult(final PurchaseResult code, final PurchaseData purchaseData) {
		if (code == PurchaseResult.SUCCESS && purchaseData != null) {
			new Thread() {
				public void run() {
					PurchaseResult result = PurchaseResult.ERROR;
					// checkPurchase rejects malformed data before verify runs; either failure
					// leaves the posted result as ERROR.
					if (!verifier.checkPurchase(purchaseData, activity)) {
						DialogBuilder.showMessage(activity, PurchaseVerifier.VerifyPurchaseResult.Failed_bad_data.toString());
					} else {
						if (verifier.verify(purchaseData, activity) == PurchaseVerifier.VerifyPurchaseResult.Pass) {
							notifyPurchased();
							result = PurchaseResult.SUCCESS;
						} else {
							DialogBuilder.showMessage(activity, R.string.error_purchasing_authenticity_verification_failed_);
						}
					}
					setResult(result);
				}
			}.start();
			return;
		} else {
			String msg;
			msg = activity.getString(R.string.item_not_purchased);
			/* item already purchased */
			if (responseCode == 7 && !isPurchaseEnabled()) {
				msg += "\n" + activity.getString(R.string.item_not_owned_purchase_fail_item_already_owned);
			}
			DialogBuilder.showMessage(activity, msg);
		}

		setResult(code);
	}

	private static void logError(String errorDescription) {
		Analytics.logError("er_purchase", errorDescription, TAG);
	}

	/**
	 * Returns null unless the subclass reports the purchase as held. A cached token wins;
	 * otherwise owned items are paged for productId, and the first matching token is cached and
	 * returned. The token field is preferred over purchaseToken, and with neither present an empty
	 * string is cached and returned.
	 */
	private String findSavedToken() throws RemoteException, JSONException {
		if (!isPurchaseEnabled())
			return null;
		if (PrefsHelper.contains2(productId + "_pToken")) {
			return PrefsHelper.getString3(productId + "_pToken", null);
		} else {
			String continuationToken = null;
			do {
				synchronized (serviceLock) {
					if (billingService == null)
						return null;
					// The continuation token from the previous page selects the next page; null
					// requests the first.
					Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", continuationToken);
					int response = BillingResponse.getResponseCode(ownedItems);
					if (response != 0)
						return null;

					if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
							&& ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")) {
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						for (int i = 0; i < ownedSkus.size(); ++i) {
							if (ownedSkus.get(i).equals(productId)) {
								String longlivedToken = purchaseDataList.get(i);
								JSONObject o = new JSONObject(longlivedToken);
								// Both the SKU list entry and the purchase JSON itself must name
								// productId.
								if (productId.equals(o.optString("productId", ""))) {
									String token;
									token = o.optString("token", o.optString("purchaseToken", ""));
									PrefsHelper.setString(productId + "_pToken", token);
									return token;
								}
							}
						}
						continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					} else {
						return null;
					}
				}
			} while (!TextUtils.isEmpty(continuationToken));
		}
		return null;
	}

	/**
	 * Success needs the service still bound, no cancel and a SUCCESS result. An interrupt skips
	 * the wait and evaluates the same condition.
	 */
	private boolean waitForResult() {
		cancelled = false;
		synchronized (resultLock) {
			try {
				// If setResult already ran, purchasing is false and the stored result is read
				// without waiting, so an early notify is not lost.
				if (purchasing)
					resultLock.wait();
				return bound && !cancelled && result == PurchaseResult.SUCCESS;
			} catch (InterruptedException e) {
				return bound && !cancelled && result == PurchaseResult.SUCCESS;
			}
		}
	}

	/**
	 * Returns false when startPurchase has not supplied activity and productId, on cancel, or when
	 * no bind is in progress. Otherwise it waits once, up to 8000 ms, for onServiceConnected or
	 * dispose to notify, then reports bound.
	 */
	private boolean waitForService() {

		if (activity == null || productId == null)
			return false;

		if (cancelled)
			return false;

		synchronized (serviceLock) {
			if (bound)
				return true;
			if (!binding)
				return false;
			if (cancelled)
				return false;
			try {
				serviceLock.wait(8000);
			} catch (InterruptedException e) {
			}
		}
		if (cancelled)
			return false;
		return bound;
	}

	void notifyPurchased() {
		setPurchased(true);
	}

	/**
	 * Stores the outcome, then clears purchasing and wakes every thread in waitForResult; called
	 * from the verification thread, the dialog cancel and handleResult.
	 */
	final void setResult(PurchaseResult result) {
		this.result = result;
		synchronized (resultLock) {
			purchasing = false;
			resultLock.notifyAll();
		}
	}

	/**
	 * Ignored while a bind is pending, a purchase runs or the service is bound, so a second call
	 * keeps the first key, activity and product. bound turns true only later, in
	 * onServiceConnected.
	 */
	public void startPurchase(String base64EncodedPublicKey, Activity activity, String productId) {
		if (binding || purchasing || bound)
			return;

		binding = true;
		bound = false;
		cancelled = false;
		purchasing = false;
		this.activity = activity;
		this.productId = productId;
		this.publicKey = base64EncodedPublicKey;

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Android 5.0 and later reject implicit service intents in bindService, so the Play Store
		// package is named explicitly.
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	abstract void setPurchased(boolean purchased);

	/**
	 * Returns false for other request codes or when the service is no longer bound, leaving those
	 * to the caller. Success needs RESULT_OK, response 0, both purchase data and signature,
	 * parseable data and a signature that verifies against publicKey. RESULT_CANCELED posts
	 * CANCELED, and every other outcome posts ERROR.
	 */
	public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 2462732)
			return false;

		if (!bound)
			return false;

		PurchaseResult result = PurchaseResult.ERROR;
		if (data == null) {
			logError("Null data in IAB activity result.");
		} else {
			// Also stored in the field so handleResult and PurchaseTask can show the already-owned
			// message for code 7.
			int responseCode = this.responseCode = BillingResponse.getResponseCode(data);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_CANCELED) {
				handleResult(PurchaseResult.CANCELED, null);
				return true;
			} else {
				if (resultCode == Activity.RESULT_OK && responseCode == 0 && purchaseData != null && dataSignature != null) {
					PurchaseData data2;
					try {
						data2 = new PurchaseData("inapp", purchaseData, dataSignature);
						// check the purchase data signature against the app's public key
						if (!RsaCrypto.verifySignature(purchaseData, dataSignature, publicKey)) {
							handleResult(PurchaseResult.ERROR, null);
							return true;
						}
					} catch (Exception e) {
						handleResult(PurchaseResult.ERROR, null);
						return true;
					}
					handleResult(PurchaseResult.SUCCESS, data2);
					return true;
				}
			}
		}
		handleResult(result, null);
		return true;
	}

	public abstract boolean isPurchaseEnabled();

	/**
	 * bound is cleared first, so a waiter woken here returns false. The service is unbound only if
	 * one is held, and both locks are notified so purchase and waitForService stop blocking.
	 */
	public final void dispose() {
		bound = false;
		synchronized (resultLock) {
			resultLock.notifyAll();
		}
		synchronized (serviceLock) {
			if (billingService != null) {
				activity.unbindService(serviceConnection);
				billingService = null;
			}
			serviceLock.notifyAll();
		}
	}

	/**
	 * Blocks the calling thread, so it must run off the main thread, where onActivityResult and
	 * onServiceConnected are delivered; PurchaseTask runs it in doInBackground.
	 */
	public final boolean purchase() {
		if (!waitForService())
			return false;

		if (purchasing)
			return false;

		/* get intent to purchase product */
		purchasing = true;
		// Defaults to ERROR so a wake-up without a posted result reads as failure.
		result = PurchaseResult.ERROR;
		try {
			synchronized (serviceLock) {
				if (billingService == null)
					return false;
				// The verifier name is sent as the developer payload returned with the purchase.
				Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", verifier.getVerifierName());
				int response = responseCode = BillingResponse.getResponseCode(buyIntentBundle);
				if (response != 0) {
					logError("Unable to buy item, Error response: " + BillingResponse.getResponseString(response));
					return false;
				}

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Request code 2462732 must match the check in onActivityResult; the three zeros
				// are flagsMask, flagsValues and extraFlags.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 2462732, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			Analytics.logException("ex_purchase", e);
			logError("Unable to buy item, please check connection with google play services");
			return false;
		}
		return waitForResult();
	}

	/**
	 * Runs checkOwnedItems on a background thread; the flag blocks overlapping refreshes and is
	 * cleared in finally, even on failure.
	 */
	public final void refresh() {
		if (refreshing)
			return;
		refreshing = true;
		new Thread() {
			public void run() {
				try {
					checkOwnedItems();
				} catch (RemoteException e) {
					Analytics.logException("ex_refres_p_hstate", e);
				} finally {
					refreshing = false;
				}
			}
		}.start();
	}

	/**
	 * Pages through owned in-app items until a productId entry passes the signature check, parses
	 * and passes both verifier checks; that entry's token is cached. A finished scan calls
	 * setPurchased with whether such an entry was found, so no match resets the stored state,
	 * while early false returns leave it unchanged.
	 */
	public final boolean checkOwnedItems() throws RemoteException {
		if (!waitForService())
			return false;

		String continuationToken = null;
		boolean purchasedNew = false;
		do {
			synchronized (serviceLock) {
				if (billingService == null)
					return false;

				Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", continuationToken);
				int response = BillingResponse.getResponseCode(ownedItems);
				if (response != 0)
					return false;

				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
						&& ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Entries failing any check are skipped with continue instead of ending the
					// scan.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						if (ownedSkus.get(i).equals(productId)) {
							String purchaseData = purchaseDataList.get(i);
							String signature = signatureList.get(i);

							boolean verified = false;
							try {
								verified = RsaCrypto.verifySignature(purchaseData, signature, publicKey);
							} catch (Exception e) {
								Analytics.logException("ex_" + TAG, e);
							}
							if (!verified)
								continue;
							PurchaseData data = null;
							try {
								data = new PurchaseData("inapp", purchaseData, signature);
							} catch (JSONException e) {
								continue;
							}

							TextUtils.isEmpty(data.token);

							if (!verifier.checkPurchase(data, activity)) {
								continue;
							}

							if (verifier.verify(data, activity) != PurchaseVerifier.VerifyPurchaseResult.Pass) {
								continue;
							}

							purchasedNew = true;
							PrefsHelper.setString(productId + "_pToken", data.token);
						}
					}
					continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				} else {
					return false;
				}
			}
		} while (!TextUtils.isEmpty(continuationToken) && !purchasedNew);
		setPurchased(purchasedNew);
		return true;
	}

	/**
	 * Needs a token from findSavedToken. A zero consume response resets the purchase through
	 * setPurchased(false); any other response leaves it set.
	 */
	public final boolean consumePurchase() throws RemoteException, JSONException {
		String token = findSavedToken();
		if (token == null)
			return false;

		int response;
		synchronized (serviceLock) {
			if (billingService == null)
				return false;
			response = billingService.consumePurchase(3, activity.getPackageName(), token);
		}
		Analytics.logDebug(TAG, BillingResponse.getResponseString(response));
		if (response == 0)
			setPurchased(false);

		return response == 0;
	}
}
