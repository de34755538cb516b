/*
 * Base guesses are 4 when the first character is one of seven listed characters, 10 for another
 * digit, and 26 otherwise. The base is doubled when match.n is false, then multiplied by the
 * length. For example, "def" with match.n true gives 26 × 3 = 78.
 */
package com.nulabinc.zxcvbn.a;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class h extends a {
    private static final List<Character> a =
            Arrays.asList('a', 'A', 'z', 'Z', '0', '1', '9');

    @Override
    public final double a(com.nulabinc.zxcvbn.matchers.h match) {
        double baseGuesses;
        char firstChar = match.d.charAt(0);

        if (a.contains(firstChar)) {
            baseGuesses = 4;
        } else if (Pattern.compile("\\d").matcher(String.valueOf(firstChar)).find()) {
            baseGuesses = 10;
        } else {
            baseGuesses = 26;
        }

        if (match.n == false)
            baseGuesses *= 2;

        return baseGuesses * match.d.length();
    }
}
