/*
 * Sends a purchase to the server for a pro check and maps the reply to a VerifyPurchaseResult. It
 * builds a POST request with the app version, SKU, signature, optional device id and an
 * RSA-encrypted tag derived from the purchase. The response text is reduced to a status code, from
 * the JSON field "response_val", from parseErrorCode or from the raw text. The first tab-quote-tab
 * separated field is then compared with the success code.
 */
package com.brirebex.salienteye.pro;

import android.content.Context;

import com.brirebex.payments.TokenGenerator;
import com.brirebex.payments.iap.PurchaseData;
import com.brirebex.payments.iap.PurchaseVerifier.VerifyPurchaseResult;
import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.b.crypto.RsaCrypto;
import com.brirebex.salienteye.util.crypto.StringEncoder;
import com.brirebex.salienteye.b.license.PurchaseKeyLoader;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.salienteyecommon.identity.DeviceFingerprint;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.UtilsApplication;

import java.util.HashMap;

// Verifies a purchase with the server
class ServerPurchaseVerifier extends SEClient {
	/**
	 * Passed as the last argument to Analytics.logError when the connection fails or the response
	 * is empty.
	 */
	private static final String logTag = "a";
	
	@Override
	public final String getSuffix() {
		// Suffix supplied to the SEClient base class.
		return "/CheckPro";
	}
	
	// Checks the purchase with the server and returns the result
	public final VerifyPurchaseResult verify(PurchaseData purchase, Context context) {
		// The device id is sent along with the purchase
		String deviceId = DeviceFingerprint.getHardwareId(context);
		String appVersion = UtilsApplication.getVersionName();
		String sub = purchase.sku;
		String token = TokenGenerator.randomToken();
		String response;
		try {
			HashMap<String, String> params = createParams(context);
			// The tag joins the signature's hash, a fresh random token and the original JSON's
			// hash. For example, hashes 12 and -5 with token "ab" give "12ab-5".
			String tag = "" + purchase.signature.hashCode() + token + purchase.originalJson.hashCode();
			byte[] encrypted = RsaCrypto.rsaEncrypt(PurchaseKeyLoader.loadPublicKey(), tag);
			String result = StringEncoder.encode(encrypted);
			params.put("v", appVersion);
			params.put("t", sub);
			params.put("n", result);
			params.put("s", purchase.signature);
			// The "d" parameter is left out when no hardware id is available.
			if (deviceId.length() > 0)
				params.put("d", deviceId);
			String url = buildKey();
			response = HttpUtil.request(url, "POST", params);
		}
		catch (Exception ex) {
			Analytics.logException("ex_pchk", ex);
			return VerifyPurchaseResult.Failed_unknown_result;
		}
		if (response == null) {
			Analytics.logError("er_pchk", VerifyPurchaseResult.Error_connecting_to_server + "/t:" + sub, logTag);
			return VerifyPurchaseResult.Error_connecting_to_server;
		}
		// Attempt to parse proper error response
		String responseVal = JsonUtil.getStringLogged(response, "response_val"); 
		if (responseVal == null)
			responseVal = parseErrorCode(response);
		// If neither parse finds a code, the raw response is logged and kept as the text to split.
		if (responseVal == null)
			Analytics.logError("ex_pchk", response + "/T: " + sub + " D:" + deviceId + " S:" + purchase.signature, "PError");
		else
			response = responseVal;
		// At most 2000 characters are examined and carriage returns are removed before splitting.
		String trimmedResponse = response.substring(0, Math.min(2000, response.length())).replaceAll("\r", "");
		String[] responseData = trimmedResponse.split("\t\'\t");
		// split drops trailing empty strings, so this branch is taken only when the text is made
		// entirely of separators, such as "\t'\t". An empty response gives [""] instead, which
		// falls through to fromServerCode.
		if (responseData.length == 0) {
			Analytics.logError("er_purchase", "Empty response/t:"+sub, logTag);
			return VerifyPurchaseResult.Failed_empty;
		}
		else {
			// Only the first field matters. For example, "P-OKIDOKI\t'\textra" splits into
			// ["P-OKIDOKI","extra"] and passes.
			if (responseData[0].equals("P-OKIDOKI"))
				return VerifyPurchaseResult.Pass;
			else {
				Analytics.logError("ex_pchk", responseData[0] + "/T: " + sub + " D:" + deviceId + " S:" + purchase.signature, "PError");
				return VerifyPurchaseResult.fromServerCode(responseData[0]);
			}
		}
	}
}
