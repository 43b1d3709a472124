// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams: the body (form) parameters of a request.
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    /** The parameters in the order they were added (read by HttpUtils). */
    public List<Map.Entry<String, String>> getBodyParams() {
        return bodyParams;
    }
}
