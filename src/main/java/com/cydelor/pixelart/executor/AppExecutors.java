package com.cydelor.pixelart.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One disk thread for every repository, so that queued database work runs in order, and the
 * main thread.
 */
public class AppExecutors {
    private static final Executor diskIO = Executors.newSingleThreadExecutor();
    private static final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
