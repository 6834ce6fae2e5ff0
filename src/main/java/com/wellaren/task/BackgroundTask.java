/*
 * Gives subclasses a lifecycle of three steps: onPreExecute runs on the thread that calls execute,
 * doInBackground on one worker thread shared by every task, then onPostExecute or onCancelled on
 * the main looper. The status field moves from PENDING to RUNNING to FINISHED so callers can poll
 * it from any thread.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and hands its result to onPostExecute on the main
 * thread. Tasks run one at a time, in the order they were started. A task whose doInBackground
 * throws ends with onCancelled instead.
 */
public abstract class BackgroundTask {
    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * A single static thread for all tasks is what makes them run one after another; a slow
     * doInBackground delays every task started after it.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor();

    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute() {
        // RUNNING is set before onPreExecute, and FINISHED only inside the main-thread callbacks,
        // so FINISHED is never seen before the result is being delivered.
        status = TaskStatus.RUNNING;
        onPreExecute();
        // The handler is bound to the main looper, so results go to the main thread whichever
        // thread called execute.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        SERIAL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = doInBackground();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            status = TaskStatus.FINISHED;
                            onPostExecute(result);
                        }
                    });
                } catch (RuntimeException e) {
                    // The exception is logged on the worker thread, and any result is dropped
                    // before onCancelled is posted.
                    ErrorLogger.log(e);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            status = TaskStatus.FINISHED;
                            onCancelled();
                        }
                    });
                }
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
