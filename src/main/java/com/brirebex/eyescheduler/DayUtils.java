/*
 * Converts between the three-letter English day keys stored in schedules ("Mon" to "Sun"),
 * Calendar DAY_OF_WEEK constants and localized short labels. It also orders day keys by the
 * default locale's first day of the week. An unrecognized value is logged under tag b and answered
 * with a fallback.
 */
package com.brirebex.eyescheduler;

import android.content.Context;
import android.util.Log;

import com.brirebex.salienteye.R;

import java.util.Calendar;
import java.util.Comparator;

public class DayUtils {
    private static final String TAG = "b";

    /**
     * Wraps around the week, so Mon gives Sun. scheduleAlarms uses it to match a stop that spans
     * midnight to its start day. Unknown names give an empty string, which matches no stored day.
     */
    public static String previousDay(String pDayName) {
        switch (pDayName) {
            case "Mon":
                return "Sun";
            case "Tue":
                return "Mon";
            case "Wed":
                return "Tue";
            case "Thu":
                return "Wed";
            case "Fri":
                return "Thu";
            case "Sat":
                return "Fri";
            case "Sun":
                return "Sat";
            default:
                Log.e(TAG, "it's a bad day " + String.valueOf(pDayName));
                return "";
        }
    }

    /**
     * Unknown names are shown as given rather than dropped.
     */
    public static String localizedShortDay(String pDayName, Context pContext) {
        switch (pDayName) {
            case "Mon":
                return pContext.getString(R.string.monday_short);
            case "Tue":
                return pContext.getString(R.string.tuesday_short);
            case "Wed":
                return pContext.getString(R.string.wednsday_short);
            case "Thu":
                return pContext.getString(R.string.thursday_short);
            case "Fri":
                return pContext.getString(R.string.friday_short);
            case "Sat":
                return pContext.getString(R.string.saturday_short);
            case "Sun":
                return pContext.getString(R.string.sunday_short);
            default:
                Log.e(TAG, "it's a bad day " + String.valueOf(pDayName));
                return String.valueOf(pDayName);
        }
    }

    /**
     * Unexpected values come back as their number in text, which matches no stored day key.
     */
    public static String dayOfWeekName(Calendar pCal) {
        switch (pCal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "Mon";
            case Calendar.TUESDAY:
                return "Tue";
            case Calendar.WEDNESDAY:
                return "Wed";
            case Calendar.THURSDAY:
                return "Thu";
            case Calendar.FRIDAY:
                return "Fri";
            case Calendar.SATURDAY:
                return "Sat";
            case Calendar.SUNDAY:
                return "Sun";
            default:
                Log.e(TAG, "it's a bad day " + String.valueOf(pCal.get(Calendar.DAY_OF_WEEK)));
                return String.valueOf(pCal.get(Calendar.DAY_OF_WEEK));
        }
    }

    /**
     * Unknown names return 0, which is no Calendar day, and scheduleAlarms skips them.
     */
    public static int dayNumber(String pDayName) {
        switch (pDayName) {
            case "Mon":
                return Calendar.MONDAY;
            case "Tue":
                return Calendar.TUESDAY;
            case "Wed":
                return Calendar.WEDNESDAY;
            case "Thu":
                return Calendar.THURSDAY;
            case "Fri":
                return Calendar.FRIDAY;
            case "Sat":
                return Calendar.SATURDAY;
            case "Sun":
                return Calendar.SUNDAY;
            default:
                Log.e(TAG, "it's a bad day " + String.valueOf(pDayName));
                return 0;
        }
    }

    /**
     * The shared instance is created on first use. Its order follows the default locale at the
     * time of each compare call.
     */
    public static final class DayOrderComparator implements Comparator {
        private static DayOrderComparator instance = null;

        public static DayOrderComparator getInstance() {
            if (instance == null) {
                instance = new DayOrderComparator();
            }
            return instance;
        }

        @Override
        public final int compare(Object pObj1, Object pObj2) {
            String pItem1 = (String) pObj1;
            String pItem2 = (String) pObj2;

            if (pItem1.equals(pItem2)) return 0;

            final int _startOfWeek = Calendar.getInstance().getFirstDayOfWeek();

            // Distance of each day from the start of the week. With Monday first (2), Sun gives (1
            // - 2 + 7) % 7 = 6 and sorts last. With Sunday first (1), Sun gives 0 and sorts first.
            int _diff1 = ((DayUtils.dayNumber(pItem1) - _startOfWeek) + 7) % 7;
            int _diff2 = ((DayUtils.dayNumber(pItem2) - _startOfWeek) + 7) % 7;
            // Distinct valid keys never tie, so 0 is returned only for equal strings.
            return (_diff1 < _diff2) ? -1 : 1;
        }
    }
}
