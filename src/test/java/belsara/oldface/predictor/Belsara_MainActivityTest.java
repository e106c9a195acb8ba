/*
 * Tests the start screen and the privacy policy screen under Robolectric. clickOnStart opens the
 * start screen, taps a button and returns the intent it would start, and other tests also use that
 * intent to launch the next screen.
 */
package belsara.oldface.predictor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Belsara_MainActivityTest {

    static Intent clickOnStart(int button) {
        Activity start = Robolectric.setupActivity(Belsara_MainActivity.class);
        start.findViewById(button).performClick();
        // This is the intent recorded by Robolectric; the next screen itself is not started here.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenCameraAndPolicy() {
        assertEquals(Belsara_CameraActivity.class.getName(), clickOnStart(R.id.btn_camera).getComponent().getClassName());
        assertEquals(BELSARA_Privacy_policy.class.getName(), clickOnStart(R.id.btn_privacy).getComponent().getClassName());
    }

    @Test
    public void policyLoadsPageAndHidesProgressWhenFinished() throws Exception {
        BELSARA_Privacy_policy policy = Robolectric.buildActivity(BELSARA_Privacy_policy.class,
                clickOnStart(R.id.btn_privacy)).setup().get();
        // The policy is expected to load a page from the app's assets, and the asset must not be
        // empty.
        String url = shadowOf(policy.wv).getLastLoadedUrl();
        assertEquals("file:///android_asset/belsara_policy.html", url);
        assertTrue(policy.getAssets().open("belsara_policy.html").read() > 0);
        assertEquals(View.VISIBLE, policy.pbar.getVisibility());
        // The test fires the page-finished callback directly, since nothing renders under
        // Robolectric, and expects the progress bar to be hidden afterwards.
        shadowOf(policy.wv).getWebViewClient().onPageFinished(policy.wv, url);
        assertEquals(View.GONE, policy.pbar.getVisibility());
        // Back is expected to finish the policy screen.
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }
}
