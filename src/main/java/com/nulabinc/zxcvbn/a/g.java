/*
 * Repeat guesses are the product of match.A and match.s.
 */
package com.nulabinc.zxcvbn.a;

public final class g extends a {
    @Override
    public final double a(com.nulabinc.zxcvbn.matchers.h match) {
        return match.A * match.s;
    }
}
