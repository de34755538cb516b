/*
 * Runs a SimplePurchase off the main thread while a cancellable spinner is shown. doInBackground
 * takes params[0] as the base64 public key and params[1] as the product id, starts the billing
 * bind, then blocks in purchase() until a result arrives. Cancelling the dialog marks the purchase
 * cancelled and posts CANCELED, which wakes that blocked wait.
 */
package com.brirebex.payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brirebex.ui.ProgressSpinnerDialog;

public class PurchaseTask extends AsyncTask<String, String, Boolean> {

	ProgressDialog progressDialog;
	Activity activity;
	SimplePurchase purchase;

	public PurchaseTask(SimplePurchase purchase, Activity activity) {
		this.purchase = purchase;
		this.activity = activity;
		progressDialog = new ProgressSpinnerDialog(activity);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				if (PurchaseTask.this.purchase != null) {
					PurchaseTask.this.purchase.cancelled = true;
					PurchaseTask.this.purchase.setResult(SimplePurchase.PurchaseResult.CANCELED);
				}
			}
		});
	}

	protected void showResult(Boolean success) {
		progressDialog.dismiss();
		// Response code 7 is the billing result for an item already owned; the toast depends only
		// on it, not on success.
		if (purchase.responseCode == 7) {
			Toast.makeText(activity, "Item already owned", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (purchase == null || activity == null)
			return false;
		// With fewer than two params nothing is bound and the task reports false.
		if (params.length < 2) {
			return false;
		}
		purchase.startPurchase(params[0], activity, params[1]);
		return purchase.purchase();
	}

	@Override
	protected void onCancelled(Boolean result) {
		progressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	};

}
