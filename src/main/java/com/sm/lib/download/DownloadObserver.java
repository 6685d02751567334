/*
 * Callback contract for the outcome of one download, keyed by its url.
 */
package com.sm.lib.download;

public interface DownloadObserver {

    void onSuccess(String url, String filePath, String mimeType);

    void onFailed(String url);
}
