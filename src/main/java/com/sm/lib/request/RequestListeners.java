/*
 * Groups the callback interface that reports failure, error or success data.
 */
package com.sm.lib.request;

public interface RequestListeners {

    interface Listener {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(String data);
    }
}
