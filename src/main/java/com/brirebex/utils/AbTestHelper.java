/*
 * Assigns and remembers A/B test variants. The first getVariant call for a test picks a random
 * value, stores it through PrefsHelper and reports it through Analytics, and later calls return
 * the stored value. setVariant overwrites or clears the value under the same key.
 */
package com.brirebex.utils;

import java.util.Random;

public final class AbTestHelper {

    private static final Random random = new Random();

    /**
     * The key is "~ABTEST_" plus the name unless the name already has that prefix, so "color" and
     * "~ABTEST_color" share one variant; with nothing stored, an empty array makes nextInt throw.
     */
    public static String getVariant(String testName, String[] possibleValues) {
        String name = "~ABTEST_";
        if (!testName.startsWith(name)) {
            name += testName;
        } else {
            name = testName;
        }
        if (PrefsHelper.contains2(name))
            return PrefsHelper.getString3(name, possibleValues[0]);
        int index = random.nextInt(possibleValues.length);
        PrefsHelper.setString(name, possibleValues[index]);
        Analytics.setAmplitudeUserProperty(name, possibleValues[index]);
        return possibleValues[index];
    }

    public static void setVariant(String testName, String value) {
        if (testName == null || testName.equals(""))
            return;
        String name = "~ABTEST_";
        if (!testName.startsWith(name)) {
            name += testName;
        } else {
            name = testName;
        }
        if (value == null || value.equals("")) {// an empty value removes the stored variant
            PrefsHelper.remove(name);
        } else {
            PrefsHelper.setString(name, value);
            Analytics.setAmplitudeUserProperty(name, value);
        }
    }
}
