/*
 * Guesses are 10 raised to the length of match.d, with Double.MAX_VALUE on overflow and floors of
 * 11 for one character and 51 otherwise.
 */
package com.nulabinc.zxcvbn.a;

public final class b extends a {
    @Override
    public final double a(com.nulabinc.zxcvbn.matchers.h match) {
        double guesses = Math.pow(10.0, match.d.length());

        if (Double.isInfinite(guesses)) {
            return Double.MAX_VALUE;
        }

        double minGuesses = (match.d.length() == 1) ? 11.0 : 51.0;

        return Math.max(guesses, minGuesses);
    }
}
