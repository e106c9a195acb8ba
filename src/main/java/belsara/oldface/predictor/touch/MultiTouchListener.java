package belsara.oldface.predictor.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import belsara.oldface.predictor.Belsara_EditActivity;
import belsara.oldface.predictor.R;

/**
 * Set on each overlay: a touch selects it, one finger moves it and two fingers scale it.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float prevX, prevY, prevSpan;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Belsara_EditActivity.calloff();
                view.setBackgroundResource(R.drawable.bgforsticker);
                Belsara_EditActivity.mView = (RelativeLayout) view;
                // Shows the overlay's alpha on the bar, 0.45 as 45.
                Belsara_EditActivity.seek_alpha.setProgress(Math.round(Belsara_EditActivity.mView.getChildAt(0).getAlpha() * 100));
                prevX = event.getX();
                prevY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers on one spot give 0, which the check below skips.
                prevSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the overlay from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                prevX = event.getX(stays);
                prevY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                // Event points are in the view's own coordinates, which move and scale with it,
                // so the offsets are always taken from the first touch.
                if (event.getPointerCount() == 1) {
                    adjustTranslation(view, event.getX() - prevX, event.getY() - prevY);
                } else if (prevSpan > 0) {
                    // Spans are in view coordinates, which shrink as the view grows, so the result
                    // is start scale times on-screen span over start span; 50 to 100 at scale 1
                    // gives 2.
                    float scale = view.getScaleX() * span(event) / prevSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Moves the view by offsets given in its own (scaled) coordinates. */
    public static void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] delta = {deltaX, deltaY};
        // mapVectors applies scale and rotation but not translation: an offset of 10 at scale 2
        // moves the view 20 in its parent.
        view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
    }
}
