package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera device and its library. Its lens is the JPEG file named by the system
 * property cameraview.picture: start() shows it as the preview, and capturePicture() hands its
 * bytes to every listener on the main thread. Flash, focus, session type and quality are taken
 * as given.
 */
public class CameraView extends View {
    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;
    private Bitmap preview;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private File lens() {
        return new File(System.getProperty("cameraview.picture", ""));
    }

    public void start() {
        preview = BitmapFactory.decodeFile(lens().getPath());
        invalidate();
    }

    public void stop() {
        preview = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (preview != null) {
            canvas.drawBitmap(preview, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    public void capturePicture() {
        final byte[] jpeg;
        try {
            jpeg = Files.readAllBytes(lens().toPath());
        } catch (Exception e) {
            Log.e("CameraView", "No picture at cameraview.picture: " + e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) listener.onPictureTaken(jpeg);
            }
        });
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public Facing getFacing() {
        return facing;
    }

    /**
     * Only stored here, unlike the library, which also switches to that camera; this stub keeps
     * showing the same picture.
     */
    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void setFlash(Flash flash) {
    }

    public void setSessionType(SessionType sessionType) {
    }

    public void setJpegQuality(int quality) {
    }

    public void startAutoFocus(float x, float y) {
    }
}
