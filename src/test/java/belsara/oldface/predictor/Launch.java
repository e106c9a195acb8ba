/*
 * Opens the start screen under Robolectric, draws its window into a bitmap and writes that bitmap
 * as a PNG, then prints where the file is.
 */
package belsara.oldface.predictor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start under Robolectric: opens the launcher screen and writes it to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        View root = Robolectric.setupActivity(Belsara_MainActivity.class).getWindow().getDecorView();
        // The bitmap uses the decor view's size after setup; a view with zero width or height
        // would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // This relative path is resolved against the working directory, and the file is
        // overwritten on each run.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + file.getAbsolutePath());
    }
}
