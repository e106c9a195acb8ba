package com.google.android.gms.vision;

import android.graphics.Bitmap;

/** Part of the face-detector replacement (see face.FaceDetector): a bitmap to detect in. */
public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /**
         * Builds without a bitmap; library throws.
         */
        public Frame build() {
            return frame;
        }
    }
}
