package com.quanotra.uniplugin.dyusersdk.activity;

import com.quanotra.uniplugin.dyusersdk.VniDouyinModule;

/**
 * Douyin's answer to the share to a contact request.
 */
public class DouYinShareUserRespActivity extends DouYinRespActivity {
    /**
     * Must match the key the share-to-contact flow stores its callback under.
     */
    @Override
    protected String key() {
        return VniDouyinModule.KEY_SHARE_USER;
    }
}
