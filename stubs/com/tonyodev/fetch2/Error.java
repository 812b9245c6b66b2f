/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2;

/** Why a call or a download failed; holds the server's answer when one came. */
public class Error {
    private final String name;
    private final HttpResponse httpResponse;

    public Error(String name, HttpResponse httpResponse) {
        this.name = name;
        this.httpResponse = httpResponse;
    }

    /** The HTTP answer behind the failure, or null when none came. */
    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class HttpResponse {
        private final int code;

        public HttpResponse(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
