/*
 * Edits a photo by laying semi-transparent, half-saturated images over it and saving the result.
 * On start it takes the image path from the intent and, after a short delay, decodes the image,
 * runs face detection, and adds one overlay per face, or one centered overlay when no face is
 * found. addImage(int) adds further overlays from the assets listed under old. The static fields
 * mView, frame and seek_alpha hold the overlay container, the current selection and the opacity
 * slider. delete, the slider and calloff all act on that shared selection. Done captures the
 * square saveLay as a JPEG, registers it with the media scanner and opens Belsara_Save_Show.
 */
package belsara.oldface.predictor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import belsara.oldface.predictor.adapter.Belsara_Old_Adapter;
import belsara.oldface.predictor.touch.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;

public class Belsara_EditActivity extends AppCompatActivity {
    ImageView img, back, done,delete;
    /**
     * The overlay container currently selected, or null when nothing is selected. The delete
     * button and the opacity slider act on it.
     */
    public static RelativeLayout mView;
    TextView title, txt_alpha;
    RelativeLayout main, saveLay;
    static FrameLayout frame;
    ImageLoader imageLoader;
    String folder_path;
    String[] oldlist;
    RecyclerView recycler_list;
    RecyclerView.LayoutManager lm;
    Belsara_Old_Adapter adapter;
    ProgressDialog progress;
    Typeface font;
    public static SeekBar seek_alpha;
    FaceDetector detector;
    Bitmap editedBitmap;
    int w, h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_activity_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initImageLoader();
        // Saved edits go to a folder named after the app on external storage.
        folder_path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");


        title = findViewById(R.id.title);
        txt_alpha = findViewById(R.id.txt_alpha);
        main = findViewById(R.id.main);
        saveLay = findViewById(R.id.saveLay);
        frame = findViewById(R.id.frame);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        img = findViewById(R.id.img);
        delete = findViewById(R.id.delete);
        seek_alpha = findViewById(R.id.seek_alpha);
        recycler_list = findViewById(R.id.recycler_list);

        
        // Path of the image to edit, read from the intent's "path" extra and used by processImage.
        final String path = getIntent().getStringExtra("path");
        try {
            font = Typeface.createFromAsset(getAssets(), "framd.ttf");
            title.setTypeface(font);
            txt_alpha.setTypeface(font);
        } catch (Exception e) {
            e.toString();
        }
        // The base photo gets the same half saturation as the overlays, so the colors match.
        halveSaturation(img);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {
            // Names of the overlay images under assets/old; addImage(int) uses its index into this
            // array.
            oldlist = getAssets().list("old");
            adapter = new Belsara_Old_Adapter(this, oldlist);
            recycler_list.setAdapter(adapter);
            lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recycler_list.setLayoutManager(lm);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Cleared here because the static field would otherwise keep a view from an earlier
        // instance of this screen.
        mView=null;
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mView!=null){
                   frame.removeView(mView);
                   mView=null;
               }else{
                   Toast.makeText(Belsara_EditActivity.this, "Select First", Toast.LENGTH_SHORT).show();
               }
            }
        });

        // The slider runs from 0 to 100 and maps to alpha as progress/100. For example, 30 gives
        // 0.3.
        seek_alpha.setMax(100);
        seek_alpha.setProgress(100);
        seek_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mView != null) {
                    // Child 0 is the ImageView that both addImage methods put inside each
                    // container.
                    mView.getChildAt(0).setAlpha(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection backgrounds first so they do not end up in the saved
                // picture.
                calloff();
                saveLay.postInvalidate();
                saveLay.setDrawingCacheEnabled(false);
                // Turning the cache off and on again discards any stale capture before the new one
                // is built.
                saveLay.setDrawingCacheEnabled(true);
                saveLay.buildDrawingCache();
                // Copies the cached bitmap so the saved picture does not depend on the view's
                // cache.
                Bitmap bm = Bitmap.createBitmap(saveLay.getDrawingCache());
                File myDir = new File(folder_path);
                myDir.mkdirs();
                // A millisecond timestamp gives each save its own file name.
                String file_name = "img_" + System.currentTimeMillis() + ".jpg";
                File file = new File(myDir.getAbsolutePath(), file_name);
                SaveImage(bm, file);
            }
        });


        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calloff();
            }
        });
        progress.show();
        // The Handler posts to the main thread, so decoding and detection run there after 500 ms
        // while the loading dialog is up. The detector is built for this single pass and released
        // straight after.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                detector = new FaceDetector.Builder(getApplicationContext()).setTrackingEnabled(false)
                        .setLandmarkType(FaceDetector.ALL_LANDMARKS).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
                processImage(path);
                detector.release();
                progress.cancel();
            }
        }, 500);

        setLayout();

    }
    
    // Sizes are scaled from a 1080px-wide reference layout
    void setLayout(){
        // saveLay is a w by w square, and that square is what Done saves.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,w);
        saveLay.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(w*60/1080,w*42/1080);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(params);
        done.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(w*160/1080,w*160/1080);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW,R.id.saveLay);
        // The negative top margin is half the button's height (80 of 160), so the delete button
        // straddles the bottom edge of saveLay.
        params.setMargins(0,-(w*80/1080),0,0);
        delete.setLayoutParams(params);

        Bitmap bit = BitmapFactory.decodeResource(getResources(),R.drawable.thumb);
        // The thumb is scaled from its own pixel size by the screen width over 1080, and kept
        // square.
        int wth = w*bit.getWidth()/1080;
        bit = Bitmap.createScaledBitmap(bit,wth,wth,true);
        seek_alpha.setThumb(new BitmapDrawable(getResources(),bit));

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w,w*210/1080);
        params1.setMargins(0,w*30/1080,0,0);
        recycler_list.setLayoutParams(params1);
    }

    /**
     * Adds a w/2 square overlay of asset oldlist[position], centered in frame, and makes it the
     * selection.
     */
    public void addImage(int position) {
        calloff();
        RelativeLayout parentLay = new RelativeLayout(Belsara_EditActivity.this);
        frame.addView(parentLay);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w / 2, w / 2);
        params.gravity = Gravity.CENTER;
        parentLay.setLayoutParams(params);

        ImageView imgView = new ImageView(Belsara_EditActivity.this);
        parentLay.addView(imgView);
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(w / 2, w / 2);
        imgView.setLayoutParams(par);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();

        imageLoader.displayImage("assets://old/" + oldlist[position], imgView, defaultOptions);
        // Each container gets its own touch listener, so each overlay is moved on its own.
        parentLay.setOnTouchListener(new MultiTouchListener());
        parentLay.setBackgroundResource(R.drawable.bgforsticker);
        halveSaturation(imgView);
        mView = parentLay;
        // Resets the slider to full for the new selection; the overlay is drawn at full opacity.
        seek_alpha.setProgress(100);
    }

    /**
     * Adds the fixed a_0.png overlay sized and placed to cover one detected face. The overlay
     * starts at alpha 0.3 and becomes the selection.
     */
    public void addImage(Face face) {
        calloff();
        RelativeLayout parentLay = new RelativeLayout(Belsara_EditActivity.this);
        frame.addView(parentLay);
        // The face box is in the bitmap's pixels; it is scaled to the w-wide square that shows it.
        float sx = (float) w / editedBitmap.getWidth(), sy = (float) w / editedBitmap.getHeight();
        // For example, with w = 1080 and a 2000px-wide bitmap, sx = 0.54, so a 400px-wide face
        // gives a 216px-wide overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (face.getWidth() * sx), (int) (face.getHeight() * sy));
        parentLay.setLayoutParams(params);

        ImageView imgView = new ImageView(Belsara_EditActivity.this);
        parentLay.addView(imgView);
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(params.width, params.height);
        imgView.setLayoutParams(par);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();

        imageLoader.displayImage("assets://old/a_0.png", imgView, defaultOptions);
        parentLay.setOnTouchListener(new MultiTouchListener());
        halveSaturation(imgView);
        // Place the overlay over the detected face
        MultiTouchListener.adjustTranslation(parentLay, face.getPosition().x * sx, face.getPosition().y * sy);
        parentLay.setBackgroundResource(R.drawable.bgforsticker);
        mView = parentLay;
        imgView.setAlpha(0.3f);
        // Sets the slider to 30 to match the 0.3 alpha just given to the overlay.
        seek_alpha.setProgress(30);

    }

    /**
     * Writes the bitmap as a quality-100 JPEG, replacing any file already at that path, then hands
     * the path to the preview screen.
     */
    void SaveImage(Bitmap finalBitmap, File file) {

        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Registers the file with the media scanner so gallery apps can list it.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            Intent i = new Intent(getApplicationContext(), Belsara_Save_Show.class);
            i.putExtra("path", file.getAbsolutePath());
            startActivity(i);
            // On failure the screen stays open and a toast tells of it.
            finish();
        } catch (Exception e) {
            Log.e("Save : ", "Failed", e);
            Toast.makeText(this, "Save Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Setting the saturation to 0.5 keeps half the color; 0 would be grayscale and 1 the original.
     */
    public static void halveSaturation(ImageView img) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.5f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        img.setColorFilter(filter);
    }

    /**
     * Sets up the ImageLoader singleton with memory and disk caching. addImage relies on it to
     * load overlays from assets.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Belsara_EditActivity.this).defaultDisplayImageOptions(mOptions).build();
        imageLoader.init(config);
    }

    /**
     * Falls back to showing the decoded bitmap, with no overlays, when the detector is not
     * operational or decoding returned null.
     */
    void processImage(String path) {
        Bitmap bit = decodeBitmapImage(path);
        if (!detector.isOperational() || bit == null) {
            img.setImageBitmap(bit);
            return;
        }

        // Copies the decoded image onto a new bitmap of the same size and config. Detection and
        // the later scaling both use this copy.
        editedBitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
        float scale = getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setTextSize((int) (16 * scale));
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        Canvas canvas = new Canvas(editedBitmap);
        canvas.drawBitmap(bit, 0, 0, paint);
        Frame frame = new Frame.Builder().setBitmap(editedBitmap).build();
        SparseArray<Face> faces = detector.detect(frame);

        // Adds one overlay per detected face, in the order the SparseArray holds them.
        for (int i = 0; i < faces.size(); i++) {
            addImage(faces.valueAt(i));
        }
        img.setImageBitmap(editedBitmap);
        // Without a detected face, fall back to a centered overlay
        if (faces.size() == 0) {
            Toast.makeText(this, "No Face Detected", Toast.LENGTH_SHORT).show();
            // Falls back to the first asset in oldlist as a centered overlay.
            addImage(0);
        }

    }

    // Decodes the image subsampled down to about the screen width
    private Bitmap decodeBitmapImage(String path) {
        int targetW = w;
        int targetH = w;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Both targets are w, so the smaller ratio wins. For example, a 4000x3000 photo on a
        // 1080px screen gives min(3, 2) = 2, which decodes to 2000x1500. A ratio of 0 or 1 leaves
        // the image at full size.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        return BitmapFactory.decodeFile(path, bmOptions);
    }
    
    // Clears the selection background of every overlay
    public static void calloff(){
        // Runs over every child of frame, whether it was added for a face or from the list.
        for(int i=0; i<frame.getChildCount(); i++){
            frame.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
