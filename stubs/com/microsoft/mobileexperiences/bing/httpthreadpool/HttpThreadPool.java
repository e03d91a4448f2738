/*
 * Stand-in for the maker's HTTP request pool library (com.microsoft.mobileexperiences.bing
 * .httpthreadpool): only the members this app uses. Requests run on a small thread pool over
 * HttpURLConnection, higher priority first.
 */
package com.microsoft.mobileexperiences.bing.httpthreadpool;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Runs requests on up to four threads; waiting requests go by priority, then by arrival. */
public class HttpThreadPool {

    private static HttpThreadPool instance;

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    private HttpThreadPool() {
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized HttpThreadPool getInstance() {
        if (instance == null) {
            instance = new HttpThreadPool();
        }
        return instance;
    }

    /** Queues the request; the listener gets its response. */
    public void execute(HttpRequest request, HttpResponseListener listener) {
        request.setListener(listener);
        executor.execute(new Task(request, sequence.getAndIncrement()));
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final HttpRequest request;
        private final long order;

        Task(HttpRequest request, long order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public void run() {
            request.run();
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
