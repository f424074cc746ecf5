/*
 * Public, mutable fields for JSON binding; Status is a static nested class, so a parser can create
 * it without a CommonResponse instance.
 */
package com.minovex.sandbox.common.http.bean;

/**
 * The envelope of the app's API answers: {"status": {"code": 0, "message": "..."}, "data": ...}.
 * A status code of 0 means success; data is kept as parsed JSON values (maps, lists, numbers,
 * strings) for the caller to turn into its own type.
 */
public class CommonResponse {
    public Status status;
    public Object data;

    public static class Status {
        public int code;
        public String message;
    }
}
