/*
 * Receives per-frame fling offsets, plus a completion call on the frame where the fling stops.
 */
package com.yk.cosmo.view.gesture_imagevivew;

public interface FlingAnimationListener {
    void onMove(float deltaX, float deltaY);

    void onComplete();
}
