// Stand-in for the ad SDK's self-rendered feed ad type (the app only declares a list of them).
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd {
}
