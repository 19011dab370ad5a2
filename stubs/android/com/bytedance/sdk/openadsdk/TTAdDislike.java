// Stand-in for the ad SDK's dislike types: only the callback of the default dislike dialog.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int reasonIndex, String value);

        void onCancel();
    }
}
