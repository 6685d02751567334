// Stand-in for the Tencent XG push SDK (not served): a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    long msgId;
    String title;
    String content;
    String customContent;

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
