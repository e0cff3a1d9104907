package com.belviza;

import java.io.InputStream;

/**
 * http-request with the short method names the spiders use:
 * b(url) get, c(url) post, a(url, followRedirects) get; a(name, value) header, b(charset) body,
 * n() body, c() code, d(ms) read timeout, e(ms) connect timeout, e(name) response header,
 * i(text) send, k(ua) user agent, l(url) referer, o(charset) accept charset, r(type) content type,
 * r() stream, N() trust all certificates, O() trust all hosts.
 * <p>
 * The static b(url) and the body b(charset) both take a String, and Java picks a method by its
 * argument types alone; so b(charset) is declared on {@link Request}, the type every factory and
 * every chained call answers, and HttpRequest.b(url) only sees the static one.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    private HttpRequest(CharSequence url, String method) {
        super(url, method);
    }

    public static Request get(CharSequence url) {
        return new Request(url, METHOD_GET);
    }

    public static Request post(CharSequence url) {
        return new Request(url, METHOD_POST);
    }

    public static Request b(CharSequence url) {
        return get(url);
    }

    public static Request c(CharSequence url) {
        return post(url);
    }

    public static Request a(CharSequence url, boolean followRedirects) {
        Request request = get(url);
        request.followRedirects(followRedirects);
        return request;
    }

    private Request self() {
        return (Request) this;
    }

    @Override
    public Request readTimeout(int timeout) {
        super.readTimeout(timeout);
        return self();
    }

    @Override
    public Request connectTimeout(int timeout) {
        super.connectTimeout(timeout);
        return self();
    }

    public Request a(String name, String value) {
        header(name, value);
        return self();
    }

    public String n() {
        return body();
    }

    public int c() {
        return code();
    }

    public Request d(int timeout) {
        return readTimeout(timeout);
    }

    public Request e(int timeout) {
        return connectTimeout(timeout);
    }

    public String e(String name) {
        return header(name);
    }

    public Request i(CharSequence text) {
        send(text);
        return self();
    }

    public Request k(String userAgent) {
        userAgent(userAgent);
        return self();
    }

    public Request l(String referer) {
        referer(referer);
        return self();
    }

    public Request o(String charset) {
        acceptCharset(charset);
        return self();
    }

    public Request r(String contentType) {
        contentType(contentType);
        return self();
    }

    public InputStream r() {
        return stream();
    }

    public Request N() {
        trustAllCerts();
        return self();
    }

    public Request O() {
        trustAllHosts();
        return self();
    }

    public Request requestCharset(String charset) {
        return o(charset);
    }

    public String responseCharset(String charset) {
        return body(charset);
    }

    /**
     * A request: adds b(charset), the body read in the given charset.
     */
    public static class Request extends HttpRequest {

        private Request(CharSequence url, String method) {
            super(url, method);
        }

        public String b(String charset) {
            return body(charset);
        }
    }
}
