/*
 * Finds faces with a Haar cascade and keys them by list index. Unlike the Play services detector,
 * isOperational here always returns true, and the builder ignores its tracking, landmark and
 * classification settings.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import org.openimaj.image.FImage;
import org.openimaj.image.processing.face.detection.DetectedFace;
import org.openimaj.image.processing.face.detection.HaarCascadeDetector;
import org.openimaj.math.geometry.shape.Rectangle;

/**
 * Small replacement for the Play services face detector, which no registry here serves. It hands
 * detection on to OpenIMAJ's HaarCascadeDetector; tracking, landmarks and classification are not
 * offered.
 */
public class FaceDetector {
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;
    private HaarCascadeDetector haar = new HaarCascadeDetector();

    public boolean isOperational() {
        return true;
    }

    public void release() {
        haar = null;
    }

    public SparseArray<Face> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        SparseArray<Face> faces = new SparseArray<>();
        for (DetectedFace found : haar.detectFaces(new FImage(argb, w, h))) {
            Rectangle r = found.getBounds();
            faces.append(faces.size(), new Face(new PointF(r.x, r.y), r.width, r.height));
        }
        return faces;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int type) {
            return this;
        }

        public Builder setClassificationType(int type) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
