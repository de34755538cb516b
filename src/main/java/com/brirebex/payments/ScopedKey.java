/*
 * Holds a signature with a key formed by prefixing scope to the key passed through
 * RsaCrypto.rotateLeft.
 */
package com.brirebex.payments;

import com.brirebex.salienteye.b.crypto.RsaCrypto;

final public class ScopedKey {

	public String key;
	public String signature;

	public ScopedKey(String scope, String key, String signature) {
		this.key = scope + RsaCrypto.rotateLeft(key);
		this.signature = signature;
	}

}
