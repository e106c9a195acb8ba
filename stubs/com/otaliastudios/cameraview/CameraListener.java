package com.otaliastudios.cameraview;

/** Part of the camera stand-in (see CameraView): told of each captured picture. */
public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {
    }
}
