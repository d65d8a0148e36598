/*
 * Stand-in for the Google Mobile Ads SDK's MediaView (an ad service, not served): an inflatable
 * frame for the ad's main image or video.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
