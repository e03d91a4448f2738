/*
 * Wraps each call and, depending on the level, writes the request and response lines, their
 * headers or the response body to the logger, then returns the response unchanged.
 */
package evratix.network.logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs DictionaryApi's requests and responses to a Logger, as much as its Level says.
 */
public class LoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    /**
     * Volatile so that a level set on one thread is seen by the threads that run calls; it is NONE
     * until setLevel is called.
     */
    private volatile Level level = Level.NONE;

    public LoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public LoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log("--> " + request.method() + " " + request.url());
        if (level != Level.BASIC) {
            logger.log(request.headers().toString());
        }
        Response response = chain.proceed(request);
        logger.log("<-- " + response.code() + " " + response.request().url());
        if (level == Level.HEADERS) {
            logger.log(response.headers().toString());
        } else if (level == Level.BODY) {
            // peekBody copies at most 1 MiB (1,048,576 bytes) without consuming the body, so the
            // caller can still read the full response.
            logger.log(response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
