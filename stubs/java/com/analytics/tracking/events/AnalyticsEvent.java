// Stand-in for the analytics library's event: category, action, label and attributes.
package com.analytics.tracking.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {

    private String category;
    private String action;
    private String label;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public AnalyticsEvent setCategory(String category) {
        this.category = category;
        return this;
    }

    public AnalyticsEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public AnalyticsEvent setLabel(String label) {
        this.label = label;
        return this;
    }

    public AnalyticsEvent putAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return category + "/" + action + "/" + label + (attributes.isEmpty() ? "" : " " + attributes);
    }
}
