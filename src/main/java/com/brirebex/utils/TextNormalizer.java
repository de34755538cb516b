/*
 * Suggests corrected spellings of email addresses using three string arrays loaded from app
 * resources. normalize lowercases the input. An address with exactly one @ has its domain swapped
 * for the closest dictionary word, and any other input goes through the pattern replacements. The
 * result is null when nothing changed or no normalizer was given, so callers get a value only for
 * an actual suggestion.
 */
package com.brirebex.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public final class TextNormalizer {
	private String[] patterns = null;
	private String[] replacements = null;
	private String[] dictionary = null;

	public TextNormalizer(Context context, int patternsId, int replacementsId, int dictionaryId) {
		Resources res = context.getResources();
		patterns = res.getStringArray(patternsId);
		replacements = res.getStringArray(replacementsId);
		dictionary = res.getStringArray(dictionaryId);
	}

	/**
	 * Loops until no pattern matches, and replacements[i] pairs with patterns[i]. A pattern ending
	 * in * replaces every occurrence of its prefix anywhere in the text; any other pattern
	 * replaces only a matching suffix. After each change the scan restarts from the first pattern.
	 * For example, pattern ".con" with replacement ".com" turns "a.con" into "a.com".
	 */
	private String applyReplacements(String text) {
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int i = 0; i < patterns.length; i++) {
				if (patterns[i].endsWith("*")) {
					String startWith = patterns[i].substring(0, patterns[i].length() - 1);
					if (text.contains(startWith)) {
						text = text.replace(startWith, replacements[i]);
						changed = true;
						break;
					}
				} else if (text.endsWith(patterns[i])) {
					int startIndex = text.length() - patterns[i].length();
					text = text.substring(0, startIndex) + replacements[i];
					changed = true;
					break;
				}
			}
		}
		return text;
	}

	public static String normalize(String email, TextNormalizer normalizer) {
		if (normalizer == null)
			return null;
		String normalized = email.toLowerCase(Locale.US);
		String[] parts = normalized.split("@");
		if (parts.length == 2) {
			normalized = parts[0] + "@" + normalizer.closestWord(parts[1]);
		} else {
			normalized = normalizer.applyReplacements(normalized);
		}
		if (normalized.equals(email.toLowerCase(Locale.US))) {
			normalized = null;
		}
		return normalized;
	}

	/**
	 * Scores each word by the longest common byte subsequence with s. For example, "abdce" against
	 * "abcde" scores 4. A word equal to s returns at once, and ties keep the earlier word.
	 */
	private String closestWord(String s) {
		// Domains shorter than 3 characters are returned unchanged.
		if (s.length() < 3) { return s; }
		byte t[] = s.getBytes();
		String res = "";
		int bestScore = 0;
		for (int j = 0; j < dictionary.length; j++) {
			int[][] d = new int[t.length + 1][];
			byte[] wordBytes = dictionary[j].getBytes();
			for (int k = 0; k < d.length; k++) {
				d[k] = new int[wordBytes.length + 1];
			}
			for (int b = 1; b <= t.length; b++) {
				for (int a = 1; a <= wordBytes.length; a++) {
					d[b][a] = (t[b - 1] == wordBytes[a - 1]) ? d[b - 1][a - 1] + 1 : Math.max(d[b - 1][a], d[b][a - 1]);
				}
			}
			int score = d[t.length][wordBytes.length];
			if (score == s.length() && score == wordBytes.length) {
				return dictionary[j];
			}
			if (score > bestScore) {
				res = dictionary[j];
				bestScore = score;
			}
		}
		// A domain whose best score is below its length minus 2 is kept as typed; for a 9-byte
		// domain, a score of 6 or less keeps it.
		if (bestScore < s.length() - 2) {
			res = s;
		}
		return res;
	}
}
