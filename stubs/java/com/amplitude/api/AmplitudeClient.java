// Stand-in for the Amplitude SDK client (not available here): events go to the Android log.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    public AmplitudeClient initialize(Context context, String apiKey) {
        Log.d("Amplitude", "initialize");
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public void identify(Identify identify) {
        Log.d("Amplitude", "identify " + identify.properties);
    }

    public void logEvent(String name, JSONObject properties) {
        Log.d("Amplitude", name + " " + properties);
    }

    /**
     * Empty here, so nothing is sent; the real Amplitude client uploads its queued events.
     */
    public void uploadEvents() {
    }
}
