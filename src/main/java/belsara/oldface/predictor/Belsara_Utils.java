package belsara.oldface.predictor;

import android.net.Uri;

/**
 * Values handed between screens.
 */
public class Belsara_Utils {
    /** The last captured photo; set by the camera screen, read by the crop screen. */
    public static Uri mUri;
}
