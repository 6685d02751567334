// Stand-in for Bilibili Boxing's BoxingConfig: the picker's mode, gif choice and how many images may be picked.
package com.bilibili.boxing.model.config;

public class BoxingConfig {

    public enum Mode {
        MULTI_IMG
    }

    private final Mode mode;
    private boolean needGif;
    private int maxCount = 9;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    /** The stand-in picker offers no camera; the icon is accepted and not shown. */
    public BoxingConfig needCamera(int cameraRes) {
        return this;
    }

    public BoxingConfig needGif() {
        needGif = true;
        return this;
    }

    public BoxingConfig withMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public boolean isNeedGif() {
        return needGif;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
