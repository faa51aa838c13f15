package com.xj.base.bean;

import androidx.annotation.Nullable;

/**
 * A whole reply: code, message and data (an object or array in data arrives as its JSON text),
 * plus the requestId and key some replies carry. message and requestId read as "" when absent,
 * since callers hand them on as non-null text.
 * <p>
 * Java, so Kotlin callers see the fields as platform types; data is marked nullable, since a
 * reply may carry none.
 */
public class CommonBean {
    private int code;
    private String message;
    private String data;
    private String requestId;
    private String key;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Nullable
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRequestId() {
        return requestId == null ? "" : requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
