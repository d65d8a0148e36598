/*
 * Stand-in for the Google Mobile Ads SDK's NativeAdView (an ad service, not served): the inflatable
 * root of a native ad layout. The SDK tracks clicks and impressions on the asset views it is given;
 * with no ad service behind it, the stand-in takes them and does nothing more.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
