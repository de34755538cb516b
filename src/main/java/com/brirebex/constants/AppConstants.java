/*
 * Abstract holder for one private static string constant, visible only inside this class.
 */
package com.brirebex.constants;

public abstract class AppConstants {

    private static final String prefKey = "a";
}
