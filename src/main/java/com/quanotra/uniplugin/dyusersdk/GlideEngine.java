package com.quanotra.uniplugin.dyusersdk;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The album's image engine, one for the process.
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    public static GlideEngine getInstance() {
        // Created on the first call and kept; every later call returns that same instance.
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
