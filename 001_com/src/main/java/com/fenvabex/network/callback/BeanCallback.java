/*
 * Turns a response body into the subclass's declared type with Jackson, ignoring unknown JSON
 * fields, or returns the raw text when that type is String.
 */
package com.fenvabex.network.callback;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public abstract class BeanCallback<T> extends Callback<T> {
    private ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public T parseResponse(ResponseBody responseBody) throws IOException {
        String response = responseBody.string();
        // Works only when the direct superclass is parameterized with a concrete type, as in new
        // BeanCallback<User>(){...}; otherwise the cast fails.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            return (T) response;
        }

        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return objectMapper.readValue(response, objectMapper.getTypeFactory().constructType(type));
    }
}
