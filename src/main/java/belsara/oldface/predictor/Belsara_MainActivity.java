/*
 * Start screen with two buttons: one opens the camera screen and the other opens the privacy
 * policy page.
 */
package belsara.oldface.predictor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * Start screen: opens the camera or the privacy policy.
 */
public class Belsara_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so going back from the camera returns here.
                startActivity(new Intent(Belsara_MainActivity.this, Belsara_CameraActivity.class));
            }
        });
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened the same way as the camera screen, so going back from the policy also
                // returns to this screen.
                startActivity(new Intent(Belsara_MainActivity.this, BELSARA_Privacy_policy.class));
            }
        });
    }
}
