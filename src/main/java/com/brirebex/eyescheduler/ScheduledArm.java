/*
 * Holds one arm schedule: an id, an active flag, start and stop times in minutes after midnight,
 * and a set of three-letter day keys. An empty day set means the arm runs once. The class converts
 * to and from the JSON that ScheduleDatabase stores, and formats its times and days for display. A
 * stop time earlier than the start means the run ends the next day.
 */
package com.brirebex.eyescheduler;

import android.content.Context;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduledArm {
    long id = -1;

    public boolean active = true;

    /**
     * Minutes after midnight: 480 is 08:00 and 960 is 16:00.
     */
    int startMinutes = 480;

    int stopMinutes = 960;

    Set<String> days = new HashSet<>();

    /**
     * New arms default to the weekdays, Mon through Fri.
     */
    public ScheduledArm() {
        days = new HashSet<>(Arrays.asList(new String[]{"Mon", "Tue", "Wed", "Thu", "Fri"}));
    }

    public ScheduledArm(String pJsonString) throws JSONException {
        this(new JSONObject(pJsonString));
    }

    /**
     * id, active and both times are required, and a missing one throws JSONException. daysStr is
     * optional; an absent or empty value gives an empty set, which means once only.
     */
    private ScheduledArm(JSONObject pJson) throws JSONException {
        id = pJson.getInt("id");
        active = pJson.getBoolean("active");

        startMinutes = pJson.getInt("startTimeInMinutes");
        stopMinutes = pJson.getInt("stopTimeInMinutes");

        String daysStr = pJson.optString("daysStr", null);
        days = new HashSet<>();
        if (daysStr != null) {
            // Splits on the same ", " separator that toJson writes.
            for (String _d : daysStr.split(", ")) {
                _d.trim();
                if (_d.length() > 0) days.add(_d);
            }
        }
    }

    /**
     * Hours and minutes with two digits each, so 75 gives "01:15".
     */
    static String formatMinutes(int pMinutes) {
        return String.format("%02d:%02d", pMinutes / 60, pMinutes % 60);
    }

    /**
     * Sets the hour and minute and zeroes the seconds, keeping the calendar's date; 930 gives
     * 15:30:00.
     */
    static void setTimeOfDay(Calendar pCal, int pMinutes) {
        pCal.set(Calendar.HOUR_OF_DAY, pMinutes / 60);
        pCal.set(Calendar.MINUTE, pMinutes % 60);
        pCal.set(Calendar.SECOND, 0);
    }

    private boolean spansMidnight() {
        return stopMinutes < startMinutes;
    }

    public final String formatStopTime(Context pContext) {
        final String _t = formatMinutes(stopMinutes);
        return (spansMidnight() && pContext != null) ?
                _t + pContext.getString(R.string.the_next_day) :
                _t;
    }

    public final boolean isOnceOnly() {
        return (days == null || days.size() == 0);
    }

    /**
     * Once only for no days, every day for seven days, otherwise the localized short names in week
     * order, such as "Mon, Wed". A null context gives the English fallback text.
     */
    public final String describeDays(Context pContext) {
        if (isOnceOnly()) {
            return (pContext == null) ?
                    "Once only" :
                    pContext.getString(R.string.once_only);
        } else if (days.size() == 7) {
            return (pContext == null) ?
                    "Every day" :
                    pContext.getString(R.string.schedule_every_day);
        } else {
            final List<String> _sorted = new ArrayList<>(days);
            Collections.sort(_sorted, DayUtils.DayOrderComparator.getInstance());

            final StringBuilder _sb = new StringBuilder();
            for (String _d : _sorted) {
                _sb.append(DayUtils.localizedShortDay(_d, pContext)).append(", ");
            }
            // This branch always has at least one day, so there is always a trailing ", " to cut.
            _sb.setLength(_sb.length() - 2);
            return _sb.toString();
        }
    }

    public final JSONObject toJson() throws JSONException {
        final JSONObject _o = new JSONObject();
        _o.put("id", id);
        _o.put("active", active);

        _o.put("startTimeInMinutes", startMinutes);
        _o.put("stopTimeInMinutes", stopMinutes);

        _o.put("daysStr", StringUtils.join(days, ", "));
        return _o;
    }

    /**
     * Keeps the given set itself, so later changes to that set change this arm.
     */
    public final void setDays(Set<String> pDays) {
        days = pDays;
    }
}
