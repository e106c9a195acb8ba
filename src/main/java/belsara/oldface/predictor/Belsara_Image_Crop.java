/*
 * Lets the user pick a square part of the last captured photo. onCreate decodes the image at
 * Belsara_Utils.mUri, scaled down to about the screen width, and fits it so that it covers a w×w
 * square, centred. Each drag shifts tx and ty within bounds, and showMatrix rebuilds the view's
 * matrix from scale, tx and ty. Done draws the bitmap through that same matrix into a w×w bitmap,
 * writes it as crop.jpg and opens the edit screen with its path.
 */
package belsara.oldface.predictor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crop screen: shows the photo at Belsara_Utils.mUri covering a square as wide as the screen; the
 * user drags it to choose the part to keep, and done saves that square for the edit screen.
 */
public class Belsara_Image_Crop extends AppCompatActivity {
    ImageView crop_img, done;
    Bitmap bit;
    /**
     * Rebuilt by showMatrix from scale, tx and ty; done reuses it, so the saved square matches
     * what the view shows.
     */
    Matrix matrix = new Matrix();
    /**
     * tx and ty are the top-left corner of the scaled photo inside the square, kept between w
     * minus the scaled size and 0. lastX and lastY hold the previous touch point.
     */
    float scale, tx, ty, lastX, lastY;
    /**
     * Screen width in pixels: the side of the crop square and the base for every layout size.
     */
    int w;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_activity_crop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;

        crop_img = findViewById(R.id.crop_img);
        done = findViewById(R.id.done);

        // Belsara_Utils.mUri must already be set when this screen opens; only the path part of the
        // URI is used.
        bit = decodeBitmapImage(Belsara_Utils.mUri.getPath());
        // The photo covers the square: its shorter side fills it, centered on the longer side.
        scale = Math.max(w / (float) bit.getWidth(), w / (float) bit.getHeight());
        // Example on a 1080px screen with an 800x400 bitmap: scale = max(1.35, 2.7) = 2.7, so the
        // scaled width is 2160, tx = (1080 - 2160) / 2 = -540 and ty = 0.
        tx = (w - bit.getWidth() * scale) / 2;
        ty = (w - bit.getHeight() * scale) / 2;
        crop_img.setImageBitmap(bit);
        showMatrix();

        crop_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The photo follows the finger but never uncovers the square.
                    tx = Math.min(0, Math.max(w - bit.getWidth() * scale, tx + event.getX() - lastX));
                    ty = Math.min(0, Math.max(w - bit.getHeight() * scale, ty + event.getY() - lastY));
                    showMatrix();
                }
                // This is updated on every event, ACTION_DOWN included, so the first move measures
                // from the touch-down point rather than from a stale point left by an earlier
                // gesture.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The square is always w×w. Parts outside the drawn bitmap would stay transparent,
                // but the clamping keeps the photo covering the whole square.
                Bitmap square = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
                new Canvas(square).drawBitmap(bit, matrix, null);
                // The folder is named after the app, and the mkdirs result is not checked. Each
                // crop overwrites the same crop.jpg.
                File myDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                myDir.mkdirs();
                File file = new File(myDir, "crop.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    square.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    Intent intent = new Intent(getApplicationContext(), Belsara_EditActivity.class);
                    intent.putExtra("path", file.getAbsolutePath());
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    // On a failed write nothing is started, and the screen stays open.
                    Log.e("Save : ", "Failed" + e.toString());
                }
            }
        });
        setLayout();
    }

    // Sizes are scaled from a 1080px-wide reference layout
    void setLayout() {
        crop_img.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
        // On a 1080px screen the button is 300x120 with a 60px top margin; on a 720px screen it is
        // 200x80 with a 40px margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 300 / 1080, w * 120 / 1080);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.crop_img);
        params.setMargins(0, w * 60 / 1080, 0, 0);
        done.setLayoutParams(params);
    }

    void showMatrix() {
        // setScale resets the matrix first, so each call starts fresh from the current fields
        // instead of adding to earlier moves.
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
        crop_img.setImageMatrix(matrix);
    }

    // Decodes the image subsampled down to about the screen width, as the edit screen does
    private Bitmap decodeBitmapImage(String path) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, without allocating
        // pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        // The smaller ratio is used so that the shorter side stays near or above w. Example:
        // 4000x3000 on 1080 gives min(3, 2) = 2. BitmapFactory rounds the value down to a power of
        // two and treats 0 (an image narrower than the screen) as 1.
        bmOptions.inSampleSize = Math.min(bmOptions.outWidth / w, bmOptions.outHeight / w);
        bmOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, bmOptions);
    }
}
