/*
 * Two fixed lists for building the client. HTTP/2 is offered first, with HTTP/1.1 as the fallback,
 * and modern TLS for https sits beside cleartext, so plain http URLs are also allowed.
 */
package evratix.network.client;

import java.util.Arrays;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.Protocol;

/**
 * Connection settings of the app's OkHttp client (DictionaryApi): the protocols it speaks
 * (protocols) and the connection specs it accepts (connectionSpecs).
 */
public class ClientConfig {
    public static final List<Protocol> protocols = Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1);
    public static final List<ConnectionSpec> connectionSpecs = Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
}
