/*
 * Schedules work on three kinds of thread: one shared cached pool for background work,
 * single-thread executors made per caller, and the main looper through a static Handler. runAsync
 * ties them together: the producer runs on the pool and its value is posted back to the main
 * thread. Several public methods are plain aliases of execute, post and postDelayed.
 */
package com.zalderia.blueprint.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.inter.Producer;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a shared background pool or on the main thread.
 */
public class ThreadUtil {

    /**
     * Bound to the main looper at class load, so posts made from any thread run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses idle workers and makes a new named thread whenever none is free, with
     * no upper bound.
     */
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool(namedFactory("bp-worker"));

    private static ThreadFactory namedFactory(final String name) {
        // Each factory has its own counter, so thread names run name-1, name-2 and so on per
        // factory.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        };
    }

    /**
     * A single-thread executor, so tasks given to it run one after another in order.
     */
    public static Executor createExecutor(String name) {
        // Each call builds a new executor named from the argument: "io" gives a thread named
        // "io-1".
        return Executors.newSingleThreadExecutor(namedFactory(name));
    }

    public static void execute(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnWorkerThread(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Hands the value to the consumer on the background pool, off the caller's (network) thread.
     */
    public static <T> void deliver(final Consumer<T> consumer, final T value) {
        // A null consumer drops the value without scheduling anything.
        if (consumer == null) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                consumer.accept(value);
            }
        });
    }

    /**
     * Produces the value on the background pool and hands it to the consumer on the main thread.
     */
    public static <T> void runAsync(final Producer<T> producer, final Consumer<T> consumer) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; if the producer throws, the consumer is never called.
                final T value = producer.produce();
                // With a null consumer the producer still runs, for its side effects only.
                if (consumer != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            consumer.accept(value);
                        }
                    });
                }
            }
        });
    }

    public static <T> void execute(Producer<T> producer, Consumer<T> consumer) {
        runAsync(producer, consumer);
    }

    public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> task, Params... params) {
        // Uses AsyncTask's shared thread pool rather than its default serial executor, so such
        // tasks may overlap.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Always queued on the main thread, even when called from it.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToUiThread(Runnable runnable) {
        post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when called on the main thread, otherwise queues it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Compares loopers to tell whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
