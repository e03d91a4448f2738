/*
 * Stand-in for the maker's HTTP request pool library (com.microsoft.mobileexperiences.bing
 * .httpthreadpool): only the members this app uses. Requests run on a small thread pool over
 * HttpURLConnection, higher priority first.
 */
package com.microsoft.mobileexperiences.bing.httpthreadpool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request. Subclasses set headers in prepare() and write a POST body in writeBody();
 * run() sends it and hands the response to the listener given to HttpThreadPool.execute.
 */
public class HttpRequest implements Runnable {

    public enum HttpMethod {
        HTTP_METHOD_GET, HTTP_METHOD_POST
    }

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private static final int TIMEOUT = 30000;

    private final String url;
    private final HttpMethod method;
    private final Priority priority;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpResponseListener listener;

    public HttpRequest(String url, HttpMethod method, Priority priority) {
        this.url = url;
        this.method = method;
        this.priority = priority;
    }

    public String getUrl() {
        return url;
    }

    public Priority getPriority() {
        return priority;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    void setListener(HttpResponseListener listener) {
        this.listener = listener;
    }

    /** Called before the request is sent; sets the headers. */
    public void prepare() {
    }

    /** Writes the body of a POST request. */
    public void writeBody(OutputStream outputStream) {
    }

    /** The response made from a complete HTTP 200 answer. */
    protected HttpResponse createResponse(int httpCode, String message, byte[] body) {
        return new HttpStreamResponse(httpCode, message, body);
    }

    @Override
    public void run() {
        HttpResponse response;
        HttpURLConnection connection = null;
        try {
            headers.clear();
            prepare();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpMethod.HTTP_METHOD_POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                writeBody(out);
                out.close();
            }
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
                response = createResponse(code, message, body.toByteArray());
            } else {
                response = new HttpResponse(HttpResponse.STATUS_FAILED, code, message);
            }
        } catch (IOException | RuntimeException e) {
            response = new HttpResponse(HttpResponse.STATUS_FAILED, -1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
