// Stand-in for Bilibili Boxing's BaseMedia: one picked image, known by its file path.
package com.bilibili.boxing.model.entity;

public class BaseMedia {
    private final String path;

    public BaseMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
