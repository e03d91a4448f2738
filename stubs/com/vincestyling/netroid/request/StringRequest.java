/*
 * Stand-in for Netroid (com.vincestyling.netroid, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: requests run on a thread pool over
 * HttpURLConnection and the listener is called on the main thread.
 */
package com.vincestyling.netroid.request;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A request whose answer body is read as UTF-8 text. */
public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    public StringRequest(String url, Listener<String> listener) {
        this(Method.GET, url, listener);
    }

    @Override
    public String perform() throws NetroidError, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(getMethod() == Method.POST ? "POST" : "GET");
            applyHeaders(connection);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new NetroidError("HTTP " + code, code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Always decodes as UTF-8, while Netroid takes the charset from the answer's
            // Content-Type header.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
