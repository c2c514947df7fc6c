/*
 * Converts between Java objects and JSON strings with Jackson, building a new ObjectMapper on
 * every call so no configuration is shared between methods. Each method catches Jackson's checked
 * exception, prints the stack trace and returns null. A null result can therefore mean either a
 * failure or JSON whose value is literally null.
 */
package com.fenvabex.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JacksonUtils {
    public static String beanAsString(Object javaBean) {
        ObjectMapper mapper = new ObjectMapper();
        // Without this setting, Jackson throws on objects that have no serializable properties;
        // with it, they are written as {}.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        try {
            return mapper.writeValueAsString(javaBean);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T stringAsBean(String string, Class<T> clazz) {
        ObjectMapper mapper = new ObjectMapper();
        // Lets the JSON carry fields that clazz lacks; those fields are dropped instead of failing
        // the whole read.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            return mapper.readValue(string, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> List<T> stringAsList(String string, Class<T> clazz) {
        ObjectMapper mapper = new ObjectMapper();
        // Builds the full List<clazz> type so that elements become instances of clazz; reading
        // with List.class alone would turn object elements into maps.
        JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, clazz);
        try {
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(string, javaType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map stringAsMap(String string) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // With a raw HashMap target, nested objects and arrays come back as Jackson's default
            // map and list types, not as beans.
            return mapper.readValue(string, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
