/*
 * Runs submitted Runnables one at a time, in queue order, on a single background QueueThread that
 * takes jobs from the shared queue. execute adds the job and then starts a new thread if none is
 * alive. QueueThread keeps running only while it is the owner's current thread, and it clears that
 * field through threadExited when it stops.
 */
package com.belsavik.app.android.services;

import android.util.Log;

import com.belsavik.core.platform.TaskRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class BackgroundExecutor
    implements TaskRunner {
    BlockingQueue queue = new LinkedBlockingQueue<Runnable>();
    QueueThread thread;

    public BackgroundExecutor() {
        ensureThread();
    }

    /**
     * Implement TaskRunner.
     */
    @Override
    public final void execute(Runnable runnable) {
        queue.add(runnable);
        ensureThread();
    }

    private synchronized void ensureThread() {
        // A thread that stopped running, for example after an Error escaped its loop, is replaced
        // here, so queued jobs keep being run.
        if(thread == null || !thread.isAlive()) {
            Log.d("MetroClientActivity","BackgroundQueue - Starting thread");
            thread = new QueueThread(this, "BackgroundQueue Thread");
            thread.start();
        }
    }

    /**
     * Called by QueueThread as it's exiting.
     */
    synchronized void threadExited(QueueThread exitingThread) {
        if(thread == exitingThread) {
            thread = null;
        }
    }
}
