/*
 * Static shortcuts that build a new PlainRequest for each call and send postData to a url; the
 * short form passes a null client with report set to true.
 */
package com.sm.lib.request;

import okhttp3.OkHttpClient;

public class SimpleRequest {

    public static void send(String url, String postData, RequestListeners.Listener listener) {
        send(null, url, postData, true, listener);
    }

    public static void send(OkHttpClient client, String url, String postData, boolean report, RequestListeners.Listener listener) {
        new PlainRequest(client).request(url, postData, report, listener);
    }
}
