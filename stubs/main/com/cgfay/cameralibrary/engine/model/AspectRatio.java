package com.cgfay.cameralibrary.engine.model;

/** Stand-in for the CainCamera library's (com.cgfay) AspectRatio, with the value this app uses. */
public enum AspectRatio {
    Ratio_16_9(16, 9),
    Ratio_4_3(4, 3),
    RATIO_1_1(1, 1);

    public final int width;
    public final int height;

    AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
