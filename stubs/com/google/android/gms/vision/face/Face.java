package com.google.android.gms.vision.face;

import android.graphics.PointF;

/** Part of the face-detector replacement (see FaceDetector): a face's box in bitmap pixels. */
public class Face {
    private final PointF position;
    private final float width, height;

    Face(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /** The top-left corner of the face's box. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
