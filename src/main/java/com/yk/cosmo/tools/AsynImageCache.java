/*
 * Adds nothing to ImageCache beyond a Context constructor and a log tag.
 */
package com.yk.cosmo.tools;

import android.content.Context;

public class AsynImageCache extends ImageCache {
    private final String TAG = "AsynImageCache";

    public AsynImageCache(Context context) {
        super(context);
    }
}
