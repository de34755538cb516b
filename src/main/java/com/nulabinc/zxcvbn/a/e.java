/*
 * Returns a cached match.B when present. Otherwise an estimator chosen by the type in match.a
 * computes guesses, and the result is raised to a floor and stored in match.B. match.C is then set
 * from f.a of that value, so later calls skip the work.
 */
package com.nulabinc.zxcvbn.a;

public final class e extends a {
    private final String a;

    public e(String a) {
        this.a = a;
    }

    @Override
    public final double a(com.nulabinc.zxcvbn.matchers.h match) {
        if (match.B != null) {
            return match.B;
        }

        int minGuesses = 1;
        // Only matches shorter than the stored string get the floor of 10 for one character or 50
        // otherwise; for example, a 1-character match against a 5-character string floors at 10.
        if (match.d.length() < a.length())
            minGuesses = match.d.length() == 1 ? 10 : 50;

        com.nulabinc.zxcvbn.c estimator = null;
        switch (match.a) {
            case Dictionary:
                estimator = new d();
                break;
            case Spatial:
                estimator = new i();
                break;
            case Repeat:
                estimator = new g();
                break;
            case Sequence:
                estimator = new h();
                break;
            case Regex:
                estimator = new f();
                break;
            case Date:
                estimator = new c();
                break;
            case Bruteforce:
                estimator = new b();
        }

        // A type with no case yields 0, so the floor decides the result.
        double guesses = (estimator != null) ? estimator.a(match) : 0.0d;
        match.B = Math.max(guesses, minGuesses);
        match.C = com.nulabinc.zxcvbn.f.a(match.B);

        return match.B;
    }
}
