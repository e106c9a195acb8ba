package com.otaliastudios.cameraview;

/** Part of the camera stand-in (see CameraView). */
public enum Flash {
    /**
     * The library also defines other flash modes.
     */
    OFF
}
