// Stand-in for a Crashlytics Answers content event: e type, f name, b(key, value) attribute.
package com.crashlytics.android.c;

import java.util.LinkedHashMap;
import java.util.Map;

public class m {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public m e(String contentType) {
        fields.put("type", contentType);
        return this;
    }

    public m f(String contentName) {
        fields.put("name", contentName);
        return this;
    }

    public m b(String key, String value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
