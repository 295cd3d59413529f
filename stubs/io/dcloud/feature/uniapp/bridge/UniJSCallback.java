package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's callback: what is invoked goes back to the JS caller.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
