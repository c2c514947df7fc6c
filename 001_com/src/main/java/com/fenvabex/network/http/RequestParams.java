/*
 * Collects the parts of one HTTP request: headers, query parameters, and a body that is either set
 * directly or built from form fields and multipart parts. Callers fill it through the add methods
 * and read it back through the getters. The header and URL maps are returned as the live fields.
 * getRequestBody works out the body on every call, so later additions are always reflected.
 */
package com.fenvabex.network.http;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @describe 一次请求的参数：请求头、url参数、请求体（文本、任意body、文件、表单、multipart）
 */
public final class RequestParams {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private Map<String, String> headerParams = new HashMap<>();
    private Map<String, String> urlParams = new LinkedHashMap<>();
    private Map<String, String> formParams = new LinkedHashMap<>();
    private List<MultipartBody.Part> parts = new ArrayList<>();
    private RequestBody requestBody;

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /**
     * @return 请求体，没有body参数时为null
     */
    public RequestBody getRequestBody() {
        // A body set directly takes precedence, and any form fields or parts are then ignored.
        // With none of the three the result is null, as a plain GET needs.
        if (requestBody != null || (parts.isEmpty() && formParams.isEmpty())) {
            return requestBody;
        }
        // With form fields only, the result is a url-encoded FormBody with the fields in insertion
        // order, since formParams is a LinkedHashMap.
        if (parts.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        // When there is at least one part, the form fields become text parts placed before the
        // file parts. For example, two fields and one file give three parts in that order.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : formParams.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (MultipartBody.Part part : parts) {
            multipart.addPart(part);
        }
        return multipart.build();
    }

    public void addHeaderParams(String key, String value) {
        headerParams.put(key, value);
    }

    public void addUrlParams(String key, String value) {
        // retrofit的@QueryMap不接受null值，值为null的参数不发送
        if (value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * Each addBodyParams overload replaces any body set earlier rather than combining with it.
     */
    public void addBodyParams(String bodyStr) {
        requestBody = RequestBody.create(JSON, bodyStr);
    }

    public void addBodyParams(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void addBodyParams(File file) {
        requestBody = RequestBody.create(STREAM, file);
    }

    public void addFormParams(String key, String value) {
        formParams.put(key, value);
    }

    /**
     * Each call appends a part, so the same key can appear more than once in the multipart body.
     */
    public void addFileParams(String key, String filename, String fileContentTypeArgs, File file) {
        parts.add(MultipartBody.Part.createFormData(key, filename,
                RequestBody.create(MediaType.parse(fileContentTypeArgs), file)));
    }

    public void addStreamParams(String key, String filename, String fileContentTypeArgs, byte[] fileBytes) {
        parts.add(MultipartBody.Part.createFormData(key, filename,
                RequestBody.create(MediaType.parse(fileContentTypeArgs), fileBytes)));
    }
}
