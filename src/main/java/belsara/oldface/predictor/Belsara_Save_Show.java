package belsara.oldface.predictor;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the image that the edit screen saved, from the extra "path".
 */
public class Belsara_Save_Show extends AppCompatActivity {
    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_activity_save_show);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int w = getResources().getDisplayMetrics().widthPixels;

        img = findViewById(R.id.img);
        // The saved image is a square as wide as the screen.
        img.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        // The file is decoded at full size and fitted into the w by w view; a file that cannot be
        // decoded leaves it empty.
        img.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
