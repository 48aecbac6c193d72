/*
 * Receives zoom steps as a scale around a focus point, plus a completion signal.
 */
package com.yk.cosmo.view.gesture_imagevivew;

public interface ZoomAnimationListener {
    void onZoom(float scale, float focusX, float focusY);

    void onComplete();
}
