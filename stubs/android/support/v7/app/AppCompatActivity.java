package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no registry here serves. The app
 * calls only what android.app.Activity already gives.
 */
public class AppCompatActivity extends Activity {
}
