// Stand-in for a Crashlytics Answers content event: its type, name and custom attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public ContentViewEvent putContentType(String contentType) {
        fields.put("type", contentType);
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        fields.put("name", contentName);
        return this;
    }

    /**
     * Only String values are taken here, whereas the real Answers library also has a Number
     * overload.
     */
    public ContentViewEvent putCustomAttribute(String key, String value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
