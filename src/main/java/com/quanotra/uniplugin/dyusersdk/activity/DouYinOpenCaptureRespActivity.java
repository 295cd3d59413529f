package com.quanotra.uniplugin.dyusersdk.activity;

import com.quanotra.uniplugin.dyusersdk.VniDouyinModule;

/**
 * Douyin's answer to the capture request.
 */
public class DouYinOpenCaptureRespActivity extends DouYinRespActivity {
    /**
     * Must match the key the capture flow stores its callback under.
     */
    @Override
    protected String key() {
        return VniDouyinModule.KEY_START_CREATE;
    }
}
