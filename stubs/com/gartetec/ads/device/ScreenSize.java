// Stand-in for the WSAd (gartetec) SDK's ScreenSize, written for this project; no ads are served.
package com.gartetec.ads.device;

public class ScreenSize {
    private final int width;
    private final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
