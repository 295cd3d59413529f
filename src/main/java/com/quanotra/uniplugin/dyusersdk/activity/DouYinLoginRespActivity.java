package com.quanotra.uniplugin.dyusersdk.activity;

import com.quanotra.uniplugin.dyusersdk.VniDouyinModule;

/**
 * Douyin's answer to the login request.
 */
public class DouYinLoginRespActivity extends DouYinRespActivity {
    /**
     * Must match the key the login flow stores its callback under.
     */
    @Override
    protected String key() {
        return VniDouyinModule.KEY_LOGIN;
    }
}
