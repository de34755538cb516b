/*
 * Guesses are 365 times the distance of match.x from 2000, at least 20, and quadrupled when
 * match.w is set; 1990 gives 20 × 365 = 7300.
 */
package com.nulabinc.zxcvbn.a;

public final class c extends a {
    @Override
    public final double a(com.nulabinc.zxcvbn.matchers.h match) {
        /*
         * base guesses: (year distance from 2000) * days per year
         */

        double yearSpace = Math.max(Math.abs(match.x - 2000), 20);
        double guesses = yearSpace * 365;


        if (match.w != null) {
            guesses *= 4;
        }

        return guesses;
    }
}
