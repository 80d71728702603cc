/*
 * Worker thread for BackgroundExecutor. It takes the next Runnable from the owner's queue,
 * blocking while the queue is empty, and runs it for as long as it remains the owner's current
 * thread. Exceptions from a job are printed and the loop goes on; on any exit, the finally block
 * tells the owner so a later execute can start a replacement.
 */
package com.belsavik.app.android.services;

import android.util.Log;

final class QueueThread extends Thread {
    final BackgroundExecutor owner;

    public QueueThread(BackgroundExecutor owner, String name) {
        super(name);

        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            while(owner.thread == this) {
                try {
                    Log.d("MetroClientActivity","BackgroundQueue.run() - Waiting for job to do on thread");
                    Runnable runnable = (Runnable)owner.queue
                        .take();

                    if(runnable != null) {
                        Log.d("MetroClientActivity","BackgroundQueue.run() - Got task. Executing now...");
                        runnable.run();
                        Log.d("MetroClientActivity","BackgroundQueue.run() - Completed task. Finishing iteration");
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        finally {
            Log.d("MetroClientActivity","ExecutorThread.run() hit its outer finally block");
            owner.threadExited(this);
        }
    }

}
