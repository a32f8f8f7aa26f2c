package com.midanex.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view half a turn about its vertical axis; at the halfway point fromView is
 * hidden and toView shown, so the second half shows the other side.
 */
public class FlipAnimation1 extends Animation {

    private final View fromView;
    private final View toView;
    private final Camera camera = new Camera();
    private float centerX;
    private float centerY;
    /**
     * Makes the visibility switch happen once per instance. A reused instance never swaps back.
     */
    private boolean swapped;

    public FlipAnimation1(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        // Runs for 500 ms. Fill-after keeps the final frame, which is at 0 degrees.
        setDuration(500);
        setFillAfter(true);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: at 0.75 this gives 135, which becomes -45 below.
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // Past edge-on, the back side turns the last 90 degrees so it ends unmirrored.
            degrees -= 180;
            if (!swapped) {
                swapped = true;
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }
        }
        Matrix matrix = t.getMatrix();
        // Save and restore keep each frame's rotation from adding onto the last.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the origin to the centre and back turns the view about its middle instead of its
        // top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
