package com.sm.lib.vo;

/**
 * Reply of the image upload: {"data":{"src": url}}.
 */
public class UploadImageBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
