/*
 * Stand-in for the Google Mobile Ads SDK's MediaContent (an ad service, not served).
 */
package com.google.android.gms.ads;

public class MediaContent {
    private final boolean hasVideoContent;

    public MediaContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }
}
