package com.qihoo.linker.logcollector.upload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the log collector's HttpParameters (not served by the registry): the form fields
 * sent along with the uploaded log file.
 */
public class HttpParameters {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
