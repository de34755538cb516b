/*
 * Defines the contract for purchase verifiers and the result type they return.
 * VerifyPurchaseResult turns short server status codes into outcomes and turns each outcome into a
 * localized message for the user. An implementation supplies verify, which produces a result,
 * checkPurchase, which gives a yes/no answer, and a display name.
 */
package com.brirebex.payments.iap;

import android.content.Context;

import com.brirebex.payments.ResourceIds.StringIds;
import com.brirebex.utils.UtilsApplication;

public interface PurchaseVerifier
{
	enum VerifyPurchaseResult
	{
		Error_connecting_to_server,
		Failed_empty, Failed_bad_Version,
		Failed_Recycled_purchase,
		Failed_ok_with_no_data, Failed_bad_data, Pass,Failed_Bad_request,Failed_unknown_result, Failed_Bad_sig,Failed_server_error;

		/**
		 * Codes must match exactly. Any code not listed, including an empty one, gives
		 * Failed_unknown_result, so this method never returns Pass or the connection and data
		 * failures. A null code throws NullPointerException, because equals is called on it.
		 */
		public static VerifyPurchaseResult fromServerCode(final String code)
		{
			if (code.equals("P-V"))
			{
				return Failed_bad_Version;
			}
			else if (code.equals("P-U"))
			{
				return Failed_Recycled_purchase;
			}
			else if (code.equals("P-BR"))
			{
				return Failed_Bad_request;
			}
			else if (code.equals("P-BS"))
			{
				return Failed_Bad_sig;
			}
			else if (code.equals("P-SIE"))
			{
				return Failed_server_error;
			}
			else
			{
				return Failed_unknown_result;
			}
		}

		/**
		 * Returns user-facing text instead of the constant name, so use name() when the identifier
		 * is needed. Several results share one message: Failed_Bad_sig shows the same text as
		 * Failed_Recycled_purchase.
		 */
		@Override
		public final String toString()
		{
			// Reads the application context, so this only works after the application has made
			// that context available.
			final Context context=UtilsApplication.getAppContext();
			int resource;

			switch(this)
			{
				case Failed_Recycled_purchase:
				case Failed_Bad_sig:
					resource= StringIds.sorry_used_purchase_please_contact_support;
					break;
				case Failed_unknown_result:
				case Failed_Bad_request:
					resource= StringIds.sorry_error_on_purchase_request_please_try_to_update_the_app_and_try_again_if_this_error_persist_please_contact_support;
					break;
				case Failed_bad_Version:
					resource= StringIds.sorry_bad_version_error_please_try_to_update_the_app_and_try_again;
					break;
				case Failed_ok_with_no_data:
				case Failed_bad_data:
				case Failed_empty:
					resource= StringIds.sorry_error_getting_purchase_data_please_contact_support;
					break;
				case Pass:
					resource= StringIds.thanks_enjoy_your_purchase;
					break;
				case Failed_server_error:
					resource= StringIds.sorry_server_error_please_try_again_later;
					break;
				case Error_connecting_to_server:
					resource= StringIds.sorry_error_connecting_to_app_service_please_try_again_later;
					break;
				// Only reached if a constant is added to the enum without a case of its own.
				default:
					resource=StringIds.unknown;
			}

			return context.getString(resource);
		}
	}

	VerifyPurchaseResult verify(final PurchaseData purchaseData,Context context);

	String getVerifierName();

	boolean checkPurchase(final PurchaseData purchaseData, Context context);
}
