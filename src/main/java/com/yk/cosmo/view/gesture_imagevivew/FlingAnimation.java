/*
 * Decays a fling velocity each frame and reports the per-frame displacement to a listener until
 * the motion dies out.
 */
package com.yk.cosmo.view.gesture_imagevivew;

public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;

    private float factor = .95f;

    private float threshold = 10f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(final GestureImageView view, final long elapsedTime) {
        // The displacement uses the velocity from before decay: at 1000 px/s and 16 ms, deltaX is
        // 16, and velocityX then becomes 950.
        final float time = elapsedTime / 1000f;

        final float deltaX = velocityX * time;
        final float deltaY = velocityY * time;

        velocityX *= factor;
        velocityY *= factor;

        final boolean continueX = Math.abs(velocityX) > threshold;
        final boolean continueY = Math.abs(velocityY) > threshold;
        // The fling stops as soon as either axis drops to 10 or below, and onComplete fires on
        // that same last frame, after its onMove.
        final boolean isRunning = continueX && continueY;

        if (listener != null) {
            listener.onMove(deltaX, deltaY);

            if (!isRunning) {
                listener.onComplete();
            }
        }

        return isRunning;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
