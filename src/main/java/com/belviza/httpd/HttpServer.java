package com.belviza.httpd;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local http server on NanoHTTPD: each request is handed on to serve(Session).
 */
public abstract class HttpServer extends NanoHTTPD {

    public HttpServer(int port) {
        super(port);
    }

    public abstract Response serve(Session session);

    @Override
    public Response serve(IHTTPSession session) {
        return serve(new Session(session));
    }

    /**
     * One request: method, path, query parameters (first value of each) and headers (lower-case names).
     */
    public static class Session {
        private final IHTTPSession session;

        Session(IHTTPSession session) {
            this.session = session;
        }

        public Method getMethod() {
            return session.getMethod();
        }

        public String getUri() {
            return session.getUri();
        }

        public Map<String, String> getParameters() {
            return session.getParms();
        }

        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }
    }
}
