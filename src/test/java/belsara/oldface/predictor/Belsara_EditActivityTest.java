/*
 * Tests the edit screen under Robolectric and holds helpers that the other tests reuse. These
 * build two-colour bitmaps, write them as JPEGs, open the screen on a photo, and poll the main
 * looper until a condition holds. The tests cover face placement of the first overlay, the centred
 * fallback when no face is found, and selecting, moving, pinching, fading and deleting overlays.
 * The last test saves the composed square and shows it.
 */
package belsara.oldface.predictor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class Belsara_EditActivityTest {

    static int screenWidth() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The whole bitmap is filled with right, and then only the clipped left half is filled with
     * left. Example: width 800 gives the left colour for x < 400.
     */
    static Bitmap halves(int width, int height, int left, int right) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(right);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        return b;
    }

    /**
     * The file is written to the app's cache directory at quality 100, and its path is returned. A
     * second call with the same name overwrites the file.
     */
    static String jpeg(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static Belsara_EditActivity open(Bitmap photo) throws Exception {
        Intent intent = new Intent().putExtra("path", jpeg("photo.jpg", photo));
        Belsara_EditActivity edit = Robolectric.buildActivity(Belsara_EditActivity.class, intent).setup().get();
        // Idling for 500ms lets delayed main-thread work scheduled in onCreate run before the
        // checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return edit;
    }

    /**
     * The overlay's image arrives asynchronously from ImageLoader, so this waits until a drawable
     * is set.
     */
    static ImageView image(ViewGroup overlay) throws Exception {
        final ImageView img = (ImageView) overlay.getChildAt(0);
        waitFor(() -> img.getDrawable() != null);
        return img;
    }

    @After
    public void tearDown() {
        // ImageLoader is one instance for the whole process. Destroying it after each test stops
        // one test's setup and pending loads from carrying into the next.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void faceGetsAgedOverlay() throws Exception {
        int w = screenWidth();
        // The face picture is drawn 1.5 times larger on a gray square of 1.5w. The expected
        // overlay position and size are given with tolerances to allow for detection differences.
        Bitmap photo = Bitmap.createBitmap(w * 3 / 2, w * 3 / 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        Canvas canvas = new Canvas(photo);
        canvas.scale(1.5f, 1.5f);
        canvas.drawBitmap(BitmapFactory.decodeStream(
                getClass().getResourceAsStream("/org/openimaj/image/data/sinaface.jpg")), 0, 0, null);
        Belsara_EditActivity edit = open(photo);

        assertEquals(1, edit.frame.getChildCount());
        RelativeLayout overlay = (RelativeLayout) edit.frame.getChildAt(0);
        assertEquals(149, overlay.getTranslationX(), 8);
        assertEquals(38, overlay.getTranslationY(), 8);
        assertEquals(102, overlay.getLayoutParams().width, 12);
        assertEquals(0.3f, image(overlay).getAlpha(), 0.001);
        assertEquals(30, edit.seek_alpha.getProgress());
        // The bitmap keeps its full width because the subsample ratio is 1.5w / w = 1 in integer
        // division.
        assertEquals(w * 3 / 2, ((BitmapDrawable) edit.img.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void noFaceGetsCentredOverlay() throws Exception {
        // A plain red photo holds no face, so a toast is expected and one overlay is placed at the
        // centre.
        Belsara_EditActivity edit = open(halves(screenWidth(), screenWidth(), Color.RED, Color.RED));
        assertEquals("No Face Detected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, edit.frame.getChildCount());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) edit.frame.getChildAt(0).getLayoutParams()).gravity);
    }

    private static void touch(ViewGroup overlay, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Pointer 0 stays at (0,0) and pointer 1 is at (span,0), so the distance between the fingers
     * equals span.
     */
    private static void pinch(ViewGroup overlay, int action, float span) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = span;
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * This walks the RecyclerView stub's own layout: the RecyclerView holds a scroll view, which
     * holds a row containing the items.
     */
    private static View listItem(Belsara_EditActivity edit, int position) {
        ViewGroup scroller = (ViewGroup) edit.recycler_list.getChildAt(0);
        return ((ViewGroup) scroller.getChildAt(0)).getChildAt(position);
    }

    @Test
    public void overlaysAreAddedSelectedMovedFadedAndDeleted() throws Exception {
        Belsara_EditActivity edit = open(halves(screenWidth(), screenWidth(), Color.RED, Color.RED));
        RelativeLayout first = (RelativeLayout) edit.frame.getChildAt(0);
        // Tapping the second list item adds a new overlay, which becomes the selected one.
        listItem(edit, 1).performClick();

        RelativeLayout added = (RelativeLayout) edit.frame.getChildAt(1);
        assertSame(added, Belsara_EditActivity.mView);
        assertTrue(added.getBackground() instanceof BitmapDrawable);
        // A newly added overlay is fully opaque, so the alpha bar is expected at 100.
        assertEquals(100, edit.seek_alpha.getProgress());
        Bitmap shown = ((BitmapDrawable) image(added).getDrawable()).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.blue(centre) > Color.red(centre) + 60);
        edit.seek_alpha.setProgress(45);
        assertEquals(0.45f, added.getChildAt(0).getAlpha(), 0.001);

        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        assertSame(first, Belsara_EditActivity.mView);
        assertEquals(100, edit.seek_alpha.getProgress());
        // Moving from (10,10) to (40,30) at scale 1 maps to a translation of (30,20).
        touch(first, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30, first.getTranslationX(), 0.01);
        assertEquals(20, first.getTranslationY(), 0.01);
        // The second finger goes down with prevSpan = 50. Moving it to a span of 100 gives a scale
        // of 1 × 100 / 50 = 2.
        pinch(first, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        pinch(first, MotionEvent.ACTION_MOVE, 100);
        assertEquals(2, first.getScaleX(), 0.01);

        // Tapping the main area is expected to clear the selection background on every overlay.
        edit.main.performClick();
        assertFalse(first.getBackground() instanceof BitmapDrawable);
        assertFalse(added.getBackground() instanceof BitmapDrawable);

        // The first overlay is still the selected one, so it is the one removed. The next delete
        // has no selection, so it only toasts.
        edit.delete.performClick();
        assertEquals(1, edit.frame.getChildCount());
        assertSame(added, edit.frame.getChildAt(0));
        edit.delete.performClick();
        assertEquals("Select First", ShadowToast.getTextOfLatestToast());
        assertEquals(1, edit.frame.getChildCount());

        edit.back.performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void doneSavesComposedSquareAndShowsIt() throws Exception {
        int w = screenWidth();
        Belsara_EditActivity edit = open(halves(w, w, Color.RED, Color.RED));
        // Deleting the overlay placed at start leaves only the one added from the list.
        edit.delete.performClick();
        listItem(edit, 1).performClick();
        image((ViewGroup) edit.frame.getChildAt(0));
        edit.done.performClick();

        File[] saved = new File(edit.folder_path).listFiles((dir, name) -> name.startsWith("img_"));
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(w, image.getWidth());
        assertEquals(w, image.getHeight());
        // Three points are sampled: the red photo near the corner, the overlay at the centre, and
        // a point just inside the quarter mark. That last point is expected to match the photo, so
        // nothing covers it.
        int photo = image.getPixel(5, 5), overlay = image.getPixel(w / 2, w / 2), corner = image.getPixel(w / 4 + 3, w / 4 + 3);
        assertTrue(Color.red(photo) > Color.blue(photo) + 60);
        assertTrue(Color.blue(overlay) > Color.red(overlay) + 40);
        assertEquals(photo, corner);
        // The saved path is expected to be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));

        Intent show = shadowOf(edit).getNextStartedActivity();
        assertEquals(saved[0].getAbsolutePath(), show.getStringExtra("path"));
        assertTrue(edit.isFinishing());
        Belsara_Save_Show shown = Robolectric.buildActivity(Belsara_Save_Show.class, show).setup().get();
        // The show screen is expected to display the saved square at full screen width.
        assertEquals(w, ((BitmapDrawable) shown.img.getDrawable()).getBitmap().getWidth());
    }
}
