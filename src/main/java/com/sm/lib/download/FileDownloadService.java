/*
 * Android service that queues file downloads from start intents and runs them one at a time on a
 * single worker thread. onStartCommand stores per-url notification details in tasks and puts a
 * request on pendingQueue unless that url is already waiting. The worker takes each request,
 * records it through RecordDao, and then calls FileDownloader.download, which blocks until it
 * finishes. The downloader's listener turns progress, success and failure into notifications
 * looked up in tasks, and forwards results to DownloadDispatcher. onCreate builds the queue, map
 * and downloader that onStartCommand relies on; onDestroy stops the worker and cancels active
 * calls.
 */
package com.sm.lib.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sm.res.R;
import com.sm.lib.database.RecordDao;
import com.sm.lib.notification.NotificationHelper;
import com.sm.lib.thread.TaskExecutor;
import com.sm.lib.thread.ThreadManager;
import com.sm.lib.ui.FileUtils;
import com.sm.lib.vo.StringTriple;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FileDownloadService extends Service {

    /**
     * getNotificationId returns this same id for every task, and onDestroy cancels it.
     */
    private static final int NOTIFICATION_ID = 6660;

    private FileDownloader downloader;
    private BlockingQueue<DownloadRequest> pendingQueue;
    /**
     * Written in onStartCommand and read by the listener callbacks; a url with no entry gets no
     * notification, though dispatcher observers are still told of its result.
     */
    private Map<String, NotificationInfo> tasks;

    private boolean running;
    /**
     * The worker sets this when it starts so that onDestroy can interrupt it; volatile makes that
     * write visible to the thread that runs onDestroy.
     */
    private volatile Thread worker;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        tasks = new HashMap<String, NotificationInfo>();
        pendingQueue = new LinkedBlockingQueue<DownloadRequest>();

        downloader = new FileDownloader(this.getApplicationContext(), new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(final String url, String percent) {
                // Nothing is shown for a url that never came through onStartCommand, or after
                // onDestroy has cleared tasks.
                NotificationInfo info = tasks.get(url);
                if (info != null) {
                    String content = getString(R.string.download_progress, percent);
                    Notification notification = NotificationHelper.buildNotification(info.title, content, info.iconResId, true, null, getApplicationContext());
                    NotificationHelper.show(info.notificationId, notification, getApplicationContext());
                }
            }

            @Override
            public void onSuccess(final String url, String filePath, String mimeType) {
                // Once the download has finished, the url's stored record is removed off the
                // calling thread.
                ThreadManager.getInstance().postBackground(new Runnable() {
                    @Override
                    public void run() {
                        RecordDao.delete(url, getApplicationContext());
                    }
                });

                // Observers are told before the notification is updated.
                DownloadDispatcher.getInstance().notifySuccess(url, filePath, mimeType);
                NotificationInfo info = tasks.get(url);
                if (info != null) {
                    String content = getString(R.string.download_success);
                    // Tapping the success notification opens the downloaded file with the mime
                    // type that the downloader derived from its name.
                    Intent intent = FileUtils.openFileIntent(getApplicationContext(), new File(filePath), mimeType);
                    PendingIntent installIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                    Notification notification = NotificationHelper.buildNotification(info.title, content, info.iconResId, true, installIntent, getApplicationContext());
                    NotificationHelper.show(info.notificationId, notification, getApplicationContext());
                }
            }

            @Override
            public void onFailed(String url) {
                DownloadDispatcher.getInstance().notifyFailed(url);
                NotificationInfo info = tasks.get(url);
                if (info != null) {
                    String content = getString(R.string.download_failed);
                    Notification notification = NotificationHelper.buildNotification(info.title, content, info.iconResId, true, null, getApplicationContext());
                    NotificationHelper.show(info.notificationId, notification, getApplicationContext());
                }
            }
        });
        // The worker starts only after the downloader and queue exist, because its loop uses both.
        startWorker();
    }

    private void startWorker() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // take() blocks; onDestroy interrupts this thread so the loop ends.
                worker = Thread.currentThread();
                // Since download blocks this loop until its file is done or failed, later requests
                // wait in the queue and run strictly one after another.
                while (running) {
                    try {
                        DownloadRequest request = pendingQueue.take();
                        recordDownload(request);
                        downloader.download(request.url, request.folderPath, request.fileName);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Stores the url and target path, replacing a stale record whose path differs
    private void recordDownload(DownloadRequest request) {
        File file = new File(request.folderPath, request.fileName);
        StringTriple record = RecordDao.query(request.url, getApplicationContext());
        if (record != null) {
            // Example: a stored path of /a/x.apk and a new target of /b/x.apk cause a delete and
            // reinsert; the same path, or a null stored path, leaves the record unchanged.
            if (record.third != null && !record.third.equals(file.getAbsolutePath())) {
                RecordDao.delete(request.url, getApplicationContext());
                record = new StringTriple(request.url, request.fileName, file.getAbsolutePath());
                RecordDao.insert(record, getApplicationContext());
            }
        } else {
            record = new StringTriple(request.url, request.fileName, file.getAbsolutePath());
            RecordDao.insert(record, getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String title = extras.getString("title");
            String folderPath = extras.getString("folderPath");
            String fileName = extras.getString("filename");
            // The extras keys are "title", "folderPath", "filename" (lower-case n), "url" and
            // "iconResId"; a missing iconResId reads as 0.
            String url = extras.getString("url");
            int iconResId = extras.getInt("iconResId");
            int notificationId = getNotificationId();
            NotificationInfo info = new NotificationInfo(notificationId, title, iconResId);
            // A repeated url replaces its notification info here even when enqueue drops the
            // request as a duplicate.
            tasks.put(url, info);
            enqueue(new DownloadRequest(url, folderPath, fileName));
        }
        // If the system kills the service, it restarts it and redelivers the last intent.
        return START_REDELIVER_INTENT;
    }

    private void enqueue(DownloadRequest request) {
        try {
            // Only requests still waiting are checked; a url the worker has already taken counts
            // as not queued and can be added again.
            if (!isQueued(request)) {
                pendingQueue.put(request);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean isQueued(DownloadRequest request) {
        for (DownloadRequest queued : pendingQueue) {
            // A queued request with a null url never matches.
            if (queued.url != null && queued.url.equals(request.url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker; the interrupt wakes a take() that waits on the empty queue.
        running = false;
        if (worker != null) {
            worker.interrupt();
        }
        cancelNotification();
        // Cleared after the worker is stopped, so callbacks that arrive later find no entry and
        // show nothing.
        tasks.clear();
        pendingQueue.clear();
        // Cancelling makes a blocked call in the worker throw, which sends it down the
        // downloader's failure path.
        downloader.cancelAll();
    }

    private void cancelNotification() {
        NotificationHelper.cancel(getNotificationId(), getApplicationContext());
    }

    private int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }

    /**
     * Per-url data for building that download's notifications.
     */
    private static class NotificationInfo {
        public int notificationId;
        public String title;
        public int iconResId;

        public NotificationInfo(int id, String title, int iconResId) {
            this.notificationId = id;
            this.title = title;
            this.iconResId = iconResId;
        }
    }

    /**
     * One waiting download: the source url and the folder and name of the target file.
     */
    private static class DownloadRequest {
        public String url;
        public String folderPath;
        public String fileName;

        public DownloadRequest(String url, String folderPath, String fileName) {
            this.url = url;
            this.folderPath = folderPath;
            this.fileName = fileName;
        }
    }
}
