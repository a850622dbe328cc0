package app.kiosk.executor;

import install.ApkInstaller;

import java.util.concurrent.Executors;

/*
 * Kind 1 is the worker form with its own lock and thread pool;
 * any other kind wraps a worker form.
 */

public final class ExecutorHolder extends ApkInstaller {
    public static volatile ExecutorHolder instance;
    // Lock object in the worker form, the wrapped worker form otherwise
    public final Object inner;

    public ExecutorHolder(int kind) {
        // Every other kind builds a kind-1 holder, so nesting is always one level deep.
        switch (kind) {
            case 1:
                inner = new Object();
                // The pool is created on every kind-1 construction, including the one inside each
                // wrapping holder.
                Executors.newFixedThreadPool(4, new WorkerThreadFactory());
                return;
            default:
                inner = new ExecutorHolder(1);
                return;
        }
    }
}
