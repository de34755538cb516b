package com.brirebex.payments;

import java.math.BigInteger;
import java.security.SecureRandom;

public class TokenGenerator {
	public static final String TAG = "c";

	/**
	 * generate random token based on secure random generator
	 */
	public static String randomToken() {
		SecureRandom r = new SecureRandom();
		// 50 random bits in base 32 give at most 10 characters; leading zero bits give fewer.
		return new BigInteger(50, r).toString(32);
	} 
}
