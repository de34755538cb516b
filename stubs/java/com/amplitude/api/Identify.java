// Stand-in for the Amplitude SDK's user-property builder (not available here).
package com.amplitude.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class Identify {
    final Map<String, Object> properties = new LinkedHashMap<>();

    public Identify set(String property, long value) {
        properties.put(property, value);
        return this;
    }

    public Identify set(String property, String value) {
        properties.put(property, value);
        return this;
    }
}
