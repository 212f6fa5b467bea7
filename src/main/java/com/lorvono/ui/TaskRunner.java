/*
 * Named queues run tasks in strict submission order, one thread each, while execute gives no
 * order. After cancel, a queue runs nothing until restart is called.
 */
package com.lorvono.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: one shared pool for plain tasks, and named single-thread queues whose pending
 * and running work can be cancelled together and that can then be started afresh.
 */
public class TaskRunner {
    private static final ExecutorService SHARED = Executors.newCachedThreadPool();
    /**
     * Guarded by getExecutor's lock. Entries are never removed, so one name always yields the same
     * queue.
     */
    private static final Map<String, NamedExecutor> EXECUTORS = new HashMap<>();

    /** Runs the task off the main thread. */
    public static void execute(Runnable task) {
        SHARED.execute(task);
    }

    /** The queue with this name, created on first use. */
    public static synchronized NamedExecutor getExecutor(String name) {
        NamedExecutor executor = EXECUTORS.get(name);
        if (executor == null) {
            executor = new NamedExecutor();
            EXECUTORS.put(name, executor);
        }
        return executor;
    }

    /**
     * A queue that runs its tasks one after another on its own thread.
     */
    public static class NamedExecutor {
        private ExecutorService service = Executors.newSingleThreadExecutor();

        public synchronized void execute(Runnable task) {
            // After cancel, the task is silently dropped.
            if (service.isShutdown()) {
                return;
            }
            service.execute(task);
        }

        /** Drops the waiting tasks and interrupts the running one; later tasks are refused until restart. */
        public synchronized void cancel() {
            // shutdownNow interrupts the running task; a task that ignores interrupts runs on to
            // its end.
            service.shutdownNow();
        }

        /** Takes tasks again after cancel, on a new thread. */
        public synchronized void restart() {
            // Only a shut-down service is replaced, so restart on a live queue keeps its pending
            // tasks. A task still finishing after cancel may overlap the new thread's work.
            if (service.isShutdown()) {
                service = Executors.newSingleThreadExecutor();
            }
        }
    }
}
