/*
 * Receives the x and y offsets of one move animation step.
 */
package com.yk.cosmo.view.gesture_imagevivew;

public interface MoveAnimationListener {
    void onMove(float deltaX, float deltaY);
}
