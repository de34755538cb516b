/*
 * Decides whether an in-app purchase counts as valid and supplies the public key used by the
 * purchase flow. When the device is online and the required permissions are held, the decision is
 * left to ServerPurchaseVerifier. When online but lacking permissions, it starts a single
 * permission request on the UI thread and rejects the purchase for now. Otherwise it falls back to
 * checking that the developer payload carries the same "SalientEye-" prefix that getVerifierName
 * produces.
 */
package com.brirebex.salienteye.pro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.brirebex.payments.ScopedKey;
import com.brirebex.payments.TokenGenerator;
import com.brirebex.payments.iap.PurchaseData;
import com.brirebex.payments.iap.PurchaseVerifier;
import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteye.b.crypto.RsaCrypto;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.utils.ActivityHost;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class LicenseVerifier implements PurchaseVerifier {
	/**
	 * The value returned is the ScopedKey's key XOR-decrypted with that ScopedKey's signature.
	 * Callers pass this string to ComponentPurchase.startPurchase and PurchaseTask.execute.
	 */
	public static String getPublicKey() {
		String xorKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4alIJENv4WLUR3Fa/GXCCTcorQ34N5yfCE1wosSVV1WqxenG66A7MyUI5tTpn9B3WtY4tMAwplGUberNsOae+gSnSn+EHCBCTMnrYGyQIJdMMJgkmQ+2ehkSyE3uRz10NuHkxFRoLydRTo+artSfV6+qGCjtsuTbNOR+HGXzHRLreeOkwuiWasB2+oqQddSCMDLi7d4wzpKERVeRSTRPiv4QH7CuEIjQ3ghwAI9Tr8rV+C+vKblj0QTvQTdPShj3NWP3ZcgZD6MQ0nx8XFlalqzRoiqKtCuS78U4cczgbkZ/1j3MbU7H6pPk7OHd3WUVSVmeyc+HKnTK/ZQAhHgrNwIDAQAB";
		String password = "Salient Eye";		
		xorKey = RsaCrypto.xorEncrypt(xorKey, password);
		int p = xorKey.length();
		int p1 = 34;
		String head = xorKey.substring(0, p1);
		String tail = xorKey.substring(p1, p);
		tail = RsaCrypto.rotateRight(tail);
		ScopedKey scopedKey = new ScopedKey("HiglKywENW4HHg4iCQcAIlcDEAc4NBYnLS", "SkVCAMOPigQHERkKBYOJFEdRlMWEBFzClNrTl4L\nUgEEeQcVHzIyVQE9FzVMdi0xeAInPjw4FhgsLjYaUApGJx4zEH09KGIGXAstKQ0SDE0BMjZaPTBb\nAhE2SDU2CwtZNC8NTi4vEyczBBsuGjl2Ex8iJE4lAigAIVUNAQwZBVVGDDsHdzc3DzA3AhEnJR5X\ncywGMSI+Rg8BIFUxISkrKl8rJwMATXQxCgQ7HyUKKw55dRhUAlAnIA9WLkYTEyE5WBVQIh9HEHIO\nPWRRBwINKEVQLjsqHBQWEFQjR059NwE8BT0CFUElej1KVxcOLQBVCzVEMSA3NVk1DT8qRkF8Lzwb\nMTgsBzoxU3MxBD8RXQoCNCNwISoyPSsFPBwXNUJ1LVwgJTgrAilNaww/CyQoKCg0LzY=\ngqLTVxfTgoGiguKgIlN2EUPCQ/VRwoNQEAGBUxHzwz\nBSofPyFldh0oFk4hIiY5I1kNSSkqVBQuBh07d",
				"Salient Eye");
		
		String key = scopedKey.key;
		password = scopedKey.signature;
		key = RsaCrypto.xorDecrypt(key, password);
		return key;
	}
	
	@Override
	public final VerifyPurchaseResult verify(PurchaseData purchase, Context context) {
		// Every non-passing outcome is reported as Failed_bad_data, so the more specific server
		// failure codes are not visible to callers of verify.
		return checkPurchase(purchase, context) ? VerifyPurchaseResult.Pass : VerifyPurchaseResult.Failed_bad_data;
	}
	
	/**
	 * Makes sure only one permission request is pending at a time. It is set before the request is
	 * posted, and resetRunnable clears it when the permission flow calls back.
	 */
	boolean verifyInProgress = false;
	Runnable resetRunnable = new Runnable() {
		@Override
		public final void run() {verifyInProgress = false;}
	};
	
	@Override
	public final boolean checkPurchase(PurchaseData purchase, final Context context) {
		// When online, verify the purchase with the server
		if (NetworkMonitor.isConnected()) { 
			// A granted permission set lets the server give the final answer. Its result is
			// returned even when it is a failure, and the payload fallback at the end is not
			// tried.
			if (PermissionHelper.hasPermissions(context)) {
				ServerPurchaseVerifier serverChecker = new ServerPurchaseVerifier();
				VerifyPurchaseResult serverResult = serverChecker.verify(purchase, context);
				boolean enabled = serverResult == VerifyPurchaseResult.Pass;
				return enabled;
			}
			else if (context instanceof ActivityHost) {
				// If we don't have permissions, request them
				if (verifyInProgress)
					return false;
				else
					verifyInProgress = true;
				Activity activity = ((ActivityHost)context).getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> permsToRequest = PermissionHelper.getRequiredPermissions(context);
						// The same reset runnable is passed in both callback slots, so
						// verifyInProgress is cleared whichever way the request ends. The purchase
						// is not re-checked automatically afterwards.
						PermissionHelper.checkPermissionsWithCallback((ActivityHost)context, permsToRequest, resetRunnable, resetRunnable);
					}
				});
				return false;
			}
		}
		// This fallback runs when the device is offline, or when permissions are missing and the
		// context is not an ActivityHost. A null or empty payload fails, and so does any payload
		// without the prefix.
		return !StringUtils.isEmpty(purchase.developerPayload) && purchase.developerPayload.startsWith("SalientEye-");
	}
	
	@Override
	public final String getVerifierName() {
		// The fixed prefix is the one the offline check in checkPurchase accepts. The random token
		// makes each generated name different.
		return "SalientEye-" + TokenGenerator.randomToken();
	}	
}
