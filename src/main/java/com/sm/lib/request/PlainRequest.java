/*
 * Plugs into BaseRequest's url encode and decode hooks; each hook returns its argument unchanged,
 * and the client is handed straight to the superclass.
 */
package com.sm.lib.request;

import okhttp3.OkHttpClient;

/**
 * Request that passes its data through unchanged.
 */
public class PlainRequest extends BaseRequest {

    public PlainRequest(OkHttpClient client) {
        super(client);
    }

    @Override
    protected String encodeUrl(String url) {
        return url;
    }

    @Override
    protected String decodeUrl(String url) {
        return url;
    }
}
