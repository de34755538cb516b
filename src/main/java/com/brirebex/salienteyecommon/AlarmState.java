/*
 * Maps integer alarm-state codes to lowercase names; any value other than 0, 2, 3 or 4 yields an
 * empty string.
 */
package com.brirebex.salienteyecommon;

public final class AlarmState
{
    public static String alarmStateName(int state)
    {
        switch (state) {
            case 0:
                return "disarmed";
            case 3:
                return "armed";
            case 2:
                return "arming";
            case 4:
                return "alarm";
            default:
                return "";
        }
    }
}
