/*
 * Tests the capture and crop screens under Robolectric, using the helpers from
 * Belsara_EditActivityTest. One test checks that a failed save keeps the camera screen open, that
 * a later save stores the photo, sets Belsara_Utils.mUri and starts the crop screen, and that the
 * switch button toggles the lens. The other test drags a two-colour photo and checks which half
 * ends up in the saved square.
 */
package belsara.oldface.predictor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.otaliastudios.cameraview.Facing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static belsara.oldface.predictor.Belsara_EditActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Belsara_CaptureTest {

    @Test
    public void captureSavesPhotoAndOpensCrop() throws Exception {
        // The 400x300 red and blue JPEG path is put under this property, and the test later
        // expects a file of exactly those sizes at img.jpg.
        System.setProperty("cameraview.picture", jpeg("lens.jpg", halves(400, 300, Color.RED, Color.BLUE)));
        final Belsara_CameraActivity camera = Robolectric.buildActivity(Belsara_CameraActivity.class,
                Belsara_MainActivityTest.clickOnStart(R.id.btn_camera)).setup().get();
        File saved = new File(Environment.getExternalStorageDirectory(), camera.getString(R.string.app_name) + "/img.jpg");
        // Creating a directory with a child at the target path makes the first save fail, so a
        // "Save Failed" toast and an open screen are expected.
        new File(saved, "x").mkdirs();
        camera.capture.performClick();
        waitFor(() -> "Save Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(camera.isFinishing());
        // With the child removed, the test expects the next capture to finish the screen.
        new File(saved, "x").delete();
        camera.capture.performClick();
        // The wait polls while background work runs and the main looper drains, because saving
        // does not complete inside performClick.
        waitFor(camera::isFinishing);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        // These checks show the photo was stored at its full size, not scaled down.
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
        assertEquals(Uri.fromFile(saved), Belsara_Utils.mUri);
        assertEquals(Belsara_Image_Crop.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        assertEquals(Facing.BACK, camera.camera_view.getFacing());
        camera.switch_cam.performClick();
        assertEquals(Facing.FRONT, camera.camera_view.getFacing());
        camera.switch_cam.performClick();
        assertEquals(Facing.BACK, camera.camera_view.getFacing());
    }

    /** Crops a red|blue photo after dragging it by dragX and returns the kept square. */
    private Bitmap crop(float dragX) throws Exception {
        // Example: the 800x400 photo, red on the left and blue on the right, gets scale = w/400
        // and is 2w wide. Centred, tx = -w/2, so the square's left half is red and its right half
        // is blue.
        Belsara_Utils.mUri = Uri.fromFile(new File(jpeg("wide.jpg", halves(800, 400, Color.RED, Color.BLUE))));
        Belsara_Image_Crop crop = Robolectric.setupActivity(Belsara_Image_Crop.class);
        long t = SystemClock.uptimeMillis();
        // The ACTION_DOWN sets lastX to 100, so the move that follows shifts tx by exactly dragX.
        crop.crop_img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        crop.crop_img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dragX, 100, 0));
        crop.done.performClick();
        Intent edit = shadowOf(crop).getNextStartedActivity();
        assertEquals(Belsara_EditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(crop.isFinishing());
        return BitmapFactory.decodeFile(edit.getStringExtra("path"));
    }

    @Test
    public void cropKeepsTheDraggedSquare() throws Exception {
        int w = screenWidth();
        // A drag of w gives tx = -w/2 + w = w/2, which is clamped to 0. The square then shows the
        // left w pixels of the 2w-wide photo, all red, so even its right edge is red.
        Bitmap centred = crop(0), dragged = crop(w);
        assertEquals(w, centred.getWidth());
        assertEquals(w, centred.getHeight());
        // The samples sit a few pixels in from the edges, and the thresholds leave room for JPEG
        // colour loss.
        assertTrue(Color.red(centred.getPixel(5, w / 2)) > 200);
        assertTrue(Color.blue(centred.getPixel(w - 5, w / 2)) > 200);
        assertTrue(Color.red(dragged.getPixel(w - 5, w / 2)) > 200);
    }
}
