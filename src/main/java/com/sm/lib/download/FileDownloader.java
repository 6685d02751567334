/*
 * Downloads one url to a file with OkHttp, resuming from the bytes already on disk through a Range
 * header, and reports progress, success and failure to a DownloadListener through ThreadManager.
 * download runs synchronously on the thread that calls it. Each call is registered in activeCalls
 * by url so that cancelAll can cancel it from another thread. Result callbacks are posted with a
 * 500 ms delay, and progress callbacks are posted at most about once every 300 ms.
 */
package com.sm.lib.download;

import android.content.Context;

import com.sm.lib.request.HttpClientProvider;
import com.sm.lib.thread.ThreadManager;
import com.sm.lib.ui.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {

    /**
     * Formats a percentage with one decimal place, e.g. 5 becomes "5.0" and 42.06 becomes "42.1".
     */
    private DecimalFormat percentFormat = new DecimalFormat("##0.0");

    private Context context;
    private OkHttpClient client;
    /**
     * A call is added before it executes and removed once its body has been fully written.
     */
    private Map<String, Call> activeCalls;
    private DownloadListener listener;

    public FileDownloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        activeCalls = new HashMap<String, Call>();
        client = HttpClientProvider.getClient();
    }

    /**
     * Runs on the calling thread and resumes any partial file from its length.
     */
    public void download(final String url, String folderPath, String fileName) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final File target = new File(folderPath, fileName);
        // This is 0 when the target does not exist yet, so a first attempt asks for "bytes=0-".
        long finishedLen = target.length();
        // Resume from the bytes already written to the target file
        Request.Builder builder = new Request.Builder().addHeader("RANGE", "bytes=" + finishedLen + "-");
        Request request = builder.url(url).build();
        Call call = client.newCall(request);
        activeCalls.put(url, call);

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Response response = call.execute();
            ResponseBody body = response.body();
            // A non-2xx reply or a missing body reports failure and writes nothing to the file.
            if (body == null || !response.isSuccessful()) {
                if (listener != null) {
                    ThreadManager.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(url);
                        }
                    }, 500L);
                }
                return;
            }
            // A server that ignores the Range header answers 200 with the whole file, which then
            // replaces the partial one.
            if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                finishedLen = 0;
            }
            // contentLength is -1 when unknown; a total of 0 or less disables progress.
            final long totalLength = body.contentLength() < 0 ? -1 : body.contentLength() + finishedLen;
            is = body.byteStream();
            // Appends only to a partial file that the server resumes (206).
            fos = new FileOutputStream(target, finishedLen > 0);
            byte[] buf = new byte[4096];
            int len = 0;
            long lastSendTime = System.currentTimeMillis();
            while ((len = is.read(buf)) != -1) {
                // When the total is unknown, finishedLen is not advanced and no progress is
                // posted.
                if (totalLength > 0 && listener != null) {
                    finishedLen += len;
                    // Example: 400 bytes on disk plus 100 bytes read gives 500 of 1000, which is
                    // 50.0 percent; the value is final so the posted runnable can capture it.
                    final float percent = finishedLen * 100.0f / totalLength;
                    long currTime = System.currentTimeMillis();
                    if (currTime - lastSendTime > 300) {
                        ThreadManager.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(url, percentFormat.format(percent));
                            }
                        });
                        lastSendTime = currTime;
                    }
                }
                fos.write(buf, 0, len);
            }
            fos.flush();
            activeCalls.remove(url);

            if (listener != null) {
                // The mime type comes from the file name, not from the response headers.
                final String mimeType = FileUtils.getMimeType(fileName);
                ThreadManager.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(url, target.getAbsolutePath(), mimeType);
                    }
                }, 500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown by a call cancelled through cancelAll, is
            // reported as a failure after 500 ms.
            if (listener != null) {
                ThreadManager.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(url);
                    }
                }, 500L);
            }
        } finally {
            // Both streams are closed whether the download succeeded, failed or returned early.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each active call is cancelled, so the threads blocked in download end up in its catch path.
     */
    public void cancelAll() {
        if (activeCalls != null) {
            for (Call c : activeCalls.values()) {
                c.cancel();
            }
            activeCalls.clear();
        }
    }

    public interface DownloadListener {
        void onSuccess(String url, String filePath, String mimeType);

        void onProgress(String url, String percent);

        void onFailed(String url);
    }
}
