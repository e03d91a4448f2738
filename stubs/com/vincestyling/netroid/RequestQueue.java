/*
 * Stand-in for Netroid (com.vincestyling.netroid, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: requests run on a thread pool over
 * HttpURLConnection and the listener is called on the main thread.
 */
package com.vincestyling.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs added requests on a pool of threads and reports to their listeners on the main thread. */
public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Netroid's own queue also checks a cache, retries by a retry policy and needs start(); this
     * stub has no cache and no retry, and its pool runs requests as soon as they are added.
     */
    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public <T> Request<T> add(final Request<T> request) {
        request.queue = this;
        post(new Runnable() {
            @Override
            public void run() {
                if (request.mListener != null) {
                    request.mListener.onPreExecute();
                }
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T response = null;
                NetroidError error = null;
                try {
                    if (!request.isCanceled()) {
                        request.prepare();
                        response = request.perform();
                    }
                } catch (NetroidError e) {
                    error = e;
                } catch (IOException | RuntimeException e) {
                    error = new NetroidError(e);
                }
                final T result = response;
                final NetroidError failure = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        Listener<T> listener = request.mListener;
                        if (listener == null) {
                            return;
                        }
                        if (request.isCanceled()) {
                            listener.onCancel();
                        } else if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onSuccess(result);
                        }
                        listener.onFinish();
                    }
                });
            }
        });
        return request;
    }

    public void stop() {
        executor.shutdownNow();
    }
}
