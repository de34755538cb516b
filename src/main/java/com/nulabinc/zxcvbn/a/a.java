/*
 * Holds a static integer binomial-coefficient helper for subclasses.
 */
package com.nulabinc.zxcvbn.a;

public abstract class a implements com.nulabinc.zxcvbn.c {
    /**
     * Binomial coefficient n choose k. For example, a(5,2): 5/1=5, then 5*4/2=10.
     */
    protected static int a(int n, int k) {
        int r = 1;
        if (k > n) {
            return 0;
        }
        if (k == 0) {
            return 1;
        }
        // After step d, r equals C(n, d) for the original n, so each division is exact.
        for (int d = 1; d <= k; d++) {
            r *= n;
            r /= d;
            n -= 1;
        }
        return r;
    }
}
