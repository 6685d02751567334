// Stand-in for the vivo push SDK (not served): a notification message as the receiver gets it.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final String title;
    private final String content;
    private final String skipContent;

    public UPSNotificationMessage(String title, String content, String skipContent) {
        this.title = title;
        this.content = content;
        this.skipContent = skipContent;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
