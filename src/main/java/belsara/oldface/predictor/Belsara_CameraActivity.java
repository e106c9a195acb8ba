/*
 * Runs a full-screen camera preview where a tap focuses, one button takes a photo and another
 * switches lenses. A finished shot arrives in onPictureTaken as JPEG bytes and is decoded to a
 * bitmap. SaveBitmap then writes that bitmap in the background to a fixed file under a folder
 * named after the app. On success the file's Uri is stored in Belsara_Utils.mUri and the crop
 * screen opens. The preview runs only between onResume and onPause.
 */
package belsara.oldface.predictor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;

import java.io.File;
import java.io.FileOutputStream;

public class Belsara_CameraActivity extends AppCompatActivity {

    CameraView camera_view;
    ImageView capture;
    ImageView switch_cam;
    RelativeLayout bot_bg;
    ProgressDialog progress;
    /**
     * Screen width and height in pixels, read once in onCreate; setLayout sizes the controls from
     * w.
     */
    int w,h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_activity_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // Shown while a capture is being saved and cannot be dismissed, so the user cannot act in
        // the middle of a write.
        progress = new ProgressDialog(this);
        progress.setMessage("Capturing...");
        progress.setCancelable(false);


        camera_init();
        bot_bg = findViewById(R.id.bot_bg);
        capture = findViewById(R.id.capture);
        switch_cam = findViewById(R.id.switch_cam);


        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result does not come back here; it arrives later in the CameraListener's
                // onPictureTaken.
                camera_view.capturePicture();
            }
        });

        switch_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two lenses: back goes to front, and any other facing goes to
                // back.
                if (camera_view.getFacing() == Facing.BACK) {
                    camera_view.setFacing(Facing.FRONT);
                } else {
                    camera_view.setFacing(Facing.BACK);
                }
            }
        });
        
        setLayout();
    }

    // Sizes are scaled from a 1080px-wide reference layout
    void setLayout(){
        // For example, on a 720px-wide screen the capture button is 720*145/1080 = 96px square and
        // the bottom bar is 720*179/1080 = 119px tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w*145/1080,w*145/1080);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        capture.setLayoutParams(params);

        // The switch button is 88 by 80 units of the reference width, inset 100 units from the
        // right edge.
        params = new RelativeLayout.LayoutParams(w*88/1080,w*80/1080);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0,0,w*100/1080,0);
        switch_cam.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(w,w*179/1080);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bot_bg.setLayoutParams(params);
    }

    /**
     * The camera starts on the back lens with flash off, in photo mode at full JPEG quality.
     */
    void camera_init(){
        camera_view = findViewById(R.id.camera_view);
        camera_view.setFlash(Flash.OFF);
        camera_view.setFacing(Facing.BACK);
        camera_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift triggers autofocus, at the touch point. Returning true
                // consumes every touch event on the preview.
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_UP:
                        try{
                            camera_view.startAutoFocus(event.getX(), event.getY());
                        }catch (Exception e){
                            e.toString();
                        }
                        break;
                }
                return true;
            }
        });
        camera_view.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                // Decodes the JPEG at full size; this bitmap is handed to SaveBitmap.
                Bitmap mBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                new SaveBitmap(mBitmap).execute();

            }
        });
        camera_view.setSessionType(SessionType.PICTURE);
        camera_view.setJpegQuality(100);
    }

    @Override
    protected void onPause() {
        camera_view.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        camera_view.start();
        super.onResume();
    }

    /**
     * Writes the captured bitmap off the main thread. doInBackground returns null on success or
     * the error text on failure, and onPostExecute branches on that result.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {
        Bitmap bit;
        File file;

        SaveBitmap(Bitmap bit) {
            this.bit = bit;
        }

        @Override
        protected void onPreExecute() {

            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the write. It dismisses the dialog and releases the
            // bitmap before deciding whether to move on to cropping.
            progress.cancel();
            bit.recycle();
            System.gc();
            if (result != null) {
                Toast.makeText(getApplicationContext(), "Save Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getApplicationContext(), Belsara_Image_Crop.class);
            // The crop screen receives the saved file through the static Belsara_Utils.mUri, not
            // through an intent extra.
            Belsara_Utils.mUri = Uri.fromFile(file);
            startActivity(intent);
            finish();


            super.onPostExecute(result);
        }


        @Override
        protected String doInBackground(String... params) {
            // The target folder is external storage plus the app name; mkdirs creates it if it is
            // missing.
            String extr = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            // The name is fixed, so each capture replaces the previous one; the delete below
            // clears the old copy first.
            String fileName = "img.jpg";
            File myDir = new File(extr);
            myDir.mkdirs();
            file = new File(myDir, fileName);
            if (file.exists()) file.delete();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                bit.recycle();

            } catch (Exception e) {
                // A failed write is logged and handed to onPostExecute, which then stays here.
                Log.e("Save : ", "Failed" + e.toString());
                return e.toString();
            }
            // Null is the success signal that onPostExecute checks.
            return null;
        }
    }

}
