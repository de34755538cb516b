// Stand-in for the Amplitude SDK client (not available here): events go to the Android log.
package com.amplitude.api;

import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    public void identify(Identify identify) {
        Log.d("Amplitude", "identify " + identify.properties);
    }

    public void logEvent(String name, JSONObject properties) {
        Log.d("Amplitude", name + " " + properties);
    }

    public void uploadEvents() {
    }
}
