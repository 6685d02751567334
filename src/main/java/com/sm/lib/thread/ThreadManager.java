/*
 * Lazily creates one shared pair of handlers. One runs tasks on the main looper, and the other
 * runs them on a dedicated HandlerThread started in the constructor. Background tasks therefore
 * run one at a time, in order of their due time. post and postBackground pick a fresh random delay
 * on each call.
 */
package com.sm.lib.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Random;

public class ThreadManager {

    private static volatile ThreadManager instance;

    private HandlerThread workerThread;
    private Handler mainHandler;
    private Handler workerHandler;

    private ThreadManager() {
        workerThread = new HandlerThread("com.sm.base");
        // The thread must be started before getLooper is called, and getLooper waits until its
        // looper exists.
        workerThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    // posts with a random delay below 100 ms
    public void post(Runnable runnable) {
        postDelayed(runnable, new Random().nextInt(100));
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        instance.mainHandler.postDelayed(runnable, delayMillis);
    }

    // posts with a random delay below 100 ms
    public void postBackground(Runnable runnable) {
        postBackgroundDelayed(runnable, new Random().nextInt(100));
    }

    public void postBackgroundDelayed(Runnable runnable, long delayMillis) {
        instance.workerHandler.postDelayed(runnable, delayMillis);
    }

}
