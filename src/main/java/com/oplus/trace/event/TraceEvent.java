package com.oplus.trace.event;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One trace event: its name and its values. */
public class TraceEvent {

    private final String name;
    private final Map<String, String> values;

    public TraceEvent(String name, Map<String, String> values) {
        this.name = name;
        this.values = values;
    }

    /** The form the senders hand on: the values and "event" (the name) in one JSON object. */
    public String toJson() {
        // Copied so that the event's own map never gains the "event" key.
        Map<String, String> json = new HashMap<>(values);
        // Put last, so a value already keyed "event" is replaced by the name.
        json.put("event", name);
        return new JSONObject(json).toString();
    }
}
