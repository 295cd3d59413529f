/*
 * Empty subclass of AbsWXCallbackActivity, taking all its behaviour unchanged.
 */
package uni.UNI1EEA27E.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
