/*
 * One step of a GestureImageView animation, given elapsed milliseconds.
 */
package com.yk.cosmo.view.gesture_imagevivew;

public interface Animation {
    boolean update(GestureImageView view, long elapsedTimeMs);
}
