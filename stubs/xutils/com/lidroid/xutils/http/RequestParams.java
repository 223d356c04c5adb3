// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), which no registry serves: the body fields of a
// request; a File field makes the body multipart, a null value is sent empty.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value == null ? "" : value);
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.put(name, file);
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }

    public boolean isMultipart() {
        return bodyParams.values().stream().anyMatch(v -> v instanceof File);
    }
}
