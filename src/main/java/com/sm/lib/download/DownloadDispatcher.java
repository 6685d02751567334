/*
 * Fans download results out to every registered DownloadObserver through one lazily created
 * process-wide instance. Observers are kept in a list in the order they were added, and each
 * notify call walks that list and skips null entries.
 */
package com.sm.lib.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadDispatcher {

    private static volatile DownloadDispatcher instance;

    private List<DownloadObserver> observers;

    private DownloadDispatcher() {
        observers = new ArrayList<DownloadObserver>();
    }

    /**
     * Double-checked locking on the volatile field means that only one instance is built even when
     * several threads call this at the same moment.
     */
    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher();
                }
            }
        }
        return instance;
    }

    public void addObserver(DownloadObserver observer) {
        observers.add(observer);
    }

    public void notifySuccess(String url, String filePath, String mimeType) {
        // The size is read once before the loop, so an observer added during a notification is not
        // called in that pass.
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            DownloadObserver observer = observers.get(i);
            if (observer != null) {
                observer.onSuccess(url, filePath, mimeType);
            }
        }
    }

    public void notifyFailed(String url) {
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            DownloadObserver observer = observers.get(i);
            if (observer != null) {
                observer.onFailed(url);
            }
        }
    }
}
