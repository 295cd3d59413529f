package com.quanotra.uniplugin.dyusersdk.activity;

import com.quanotra.uniplugin.dyusersdk.VniDouyinModule;

/**
 * Douyin's answer to the share request.
 */
public class DouYinShareRespActivity extends DouYinRespActivity {
    /**
     * Must match the key the share flow stores its callback under.
     */
    @Override
    protected String key() {
        return VniDouyinModule.KEY_SHARE;
    }
}
