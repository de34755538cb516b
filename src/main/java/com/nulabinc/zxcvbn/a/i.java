package com.nulabinc.zxcvbn.a;

public final class i extends a {
    @Override
    public final double a(com.nulabinc.zxcvbn.matchers.h match) {
        int s;
        double d;

        com.nulabinc.zxcvbn.matchers.e graph = com.nulabinc.zxcvbn.matchers.e.a(match.t);
        s = graph.j;
        d = graph.k;

        /*
         * estimate the number of possible patterns w/ length L or less with t turns or less.
         */
        double guesses = 0;
        int L = match.d.length();
        int t = match.u;
        // Lengths below 2 add nothing, so a one-character match scores 0 here.
        for (int i = 2; i <= L; i++) {
            int possibleTurns = Math.min(t, i - 1);

            for (int j = 1; j <= possibleTurns; j++) {
                // Sums choose(i-1, j-1) * s * d^j. For example, L=3 and t=1 gives s*d + s*d = 2sd.
                guesses += a(i - 1, j - 1) * s * Math.pow(d, j);
            }
        }


        // add extra guesses for shifted keys. (% instead of 5, A instead of a.)
        if (match.v != null && match.v > 0) {
            int S = match.v;
            int U = match.d.length() - match.v;

            // S is always positive here, so only U == 0 applies, when every character counts as
            // shifted.
            if (S == 0 || U == 0) {
                guesses *= 2;
            } else {
                int shiftedVariations = 0;
                // Sums choose(S+U, i) for i up to min(S, U). For example, S=1 and U=3 gives
                // choose(4,1) = 4.
                for (int i = 1; i <= Math.min(S, U); i++) {
                    shiftedVariations += a(S + U, i);
                }

                guesses *= shiftedVariations;
            }
        }


        return guesses;
    }
}
