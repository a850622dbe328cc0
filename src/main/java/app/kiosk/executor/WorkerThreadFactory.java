package app.kiosk.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Names the worker threads and makes them daemons, so an idle pool never keeps the process alive
 */

public final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "kiosk-worker-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
