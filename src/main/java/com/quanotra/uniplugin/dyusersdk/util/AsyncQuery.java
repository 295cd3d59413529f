package com.quanotra.uniplugin.dyusersdk.util;

import android.graphics.Bitmap;

public class AsyncQuery {
    /**
     * A cover image with the media's own size.
     */
    public static class Result {
        /**
         * The bitmap may be scaled; imageWidth and imageHeight always keep the unscaled size.
         */
        public Bitmap result;
        public int imageWidth;
        public int imageHeight;
    }
}
