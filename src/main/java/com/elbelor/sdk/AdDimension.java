/*
 * Holds a fixed width and height, read back through the placement getters; ElbeLor builds one for
 * each server item.
 */
package com.elbelor.sdk;

public class AdDimension {
    private final int width;
    private final int height;

    public AdDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getPlacementWidth() {
        return width;
    }

    public int getPlacementHeight() {
        return height;
    }
}
