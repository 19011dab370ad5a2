/*
 * Carries a message string together with a key/value map as one object.
 */
package com.lorvalix.bk.event;

import java.util.HashMap;
import java.util.Map;

public class EventMessage {

    private String message;
    private final Map<String, Object> values = new HashMap<>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key, Object defaultValue) {
        // containsKey lets a key stored with a null value return null instead of the default.
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }
}
