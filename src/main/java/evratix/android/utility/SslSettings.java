/*
 * Hands out the default socket factory and host name verifier of HttpsURLConnection, so code that
 * sets them explicitly on a connection behaves the same as a connection left alone.
 */
package evratix.android.utility;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The TLS settings of the app's https connections: the platform's trusted certificates and host check. */
public class SslSettings {

    public static SSLSocketFactory getSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
