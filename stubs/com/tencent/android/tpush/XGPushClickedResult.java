// Stand-in for the Tencent XG push SDK (not served): a notification that was clicked.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    long msgId;
    String title;
    String content;
    String customContent;

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
