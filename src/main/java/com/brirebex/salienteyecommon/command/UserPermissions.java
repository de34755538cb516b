/*
 * Holds what one approved user may do, namely start, stop, take pictures and receive events, plus
 * an optional display name. It is built from fields or from JSON and written back with the same
 * keys, so toJson output can be read by the JSON constructor.
 */
package com.brirebex.salienteyecommon.command;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserPermissions {
    public String approvedUser;
    public String name = null;
    public boolean allowStart;
    public boolean allowStop;
    public boolean allowTakePic;
    public boolean sendEvents;

    public UserPermissions(String approvedUser, String name, boolean allowStart, boolean allowStop, boolean allowTakePic, boolean sendEvents) {
        this.approvedUser = approvedUser;
        this.name = name;
        this.allowStart = allowStart;
        this.allowStop = allowStop;
        this.allowTakePic = allowTakePic;
        this.sendEvents = sendEvents;
    }

    public UserPermissions(JSONObject jsonObject) {
        // Missing keys give a null name or user and false flags, so an empty object yields a user
        // with no rights.
        name = jsonObject.optString("name", null);
        approvedUser = jsonObject.optString("approved_user", null);
        allowStart = jsonObject.optBoolean("allow_start", false);
        allowStop = jsonObject.optBoolean("allow_stop", false);
        allowTakePic = jsonObject.optBoolean("allow_take_pic", false);
        sendEvents = jsonObject.optBoolean("send_events", false);
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject userPermJson = new JSONObject();
        // A null approvedUser or name makes put remove that key, so the JSON constructor reads it
        // back as null.
        userPermJson.put("approved_user", approvedUser);
        userPermJson.put("name", name);
        userPermJson.put("allow_start", allowStart);
        userPermJson.put("allow_stop", allowStop);
        userPermJson.put("allow_take_pic", allowTakePic);
        userPermJson.put("send_events", sendEvents);

        return userPermJson;
    }
}
