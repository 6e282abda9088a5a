/*
 * Holds one watch face listing as read-only values set by a constructor. The boolean flag argument
 * is accepted but not stored, so nothing can read it back. The five-argument constructor leaves
 * isFeature false.
 */
package com.peltera.watchface.mysticspinner.data;

/**
 * One line of the watch faces file: "name,playUrl,screenshot,flag[,animatedGif[,isFeature]]".
 * The fourth field is not read by the app.
 */
public class WatchFace {
    private String name;
    private String playUrl;
    private String screenshot;
    private String animatedGif;
    private boolean isFeature;

    /**
     * Used for lines without the sixth field, so such a face is never a feature.
     */
    public WatchFace(String name, String playUrl, String screenshot, boolean flag, String animatedGif) {
        this(name, playUrl, screenshot, flag, animatedGif, false);
    }

    /**
     * flag is dropped here; no field keeps it and no getter returns it.
     */
    public WatchFace(String name, String playUrl, String screenshot, boolean flag, String animatedGif, boolean isFeature) {
        this.name = name;
        this.playUrl = playUrl;
        this.screenshot = screenshot;
        this.animatedGif = animatedGif;
        this.isFeature = isFeature;
    }

    public String getName() {
        return name;
    }

    // "market://details?id=<package>"
    public String getPlayUrl() {
        return playUrl;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getAnimatedGif() {
        return animatedGif;
    }

    public boolean isFeature() {
        return isFeature;
    }
}
