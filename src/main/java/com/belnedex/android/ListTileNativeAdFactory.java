/*
 * Builds the Android view for a Google Mobile Ads native ad requested from Flutter, and reports
 * the ad's text and image fields to Dart. createNativeAd first gathers those fields into a string
 * map and sends it over the channel as "adResponse", then inflates the list-tile layout, fills and
 * registers each asset view, and binds the ad. A "darkMode" custom option switches the background
 * and text colors, and an "adText" option fills the ad label.
 */
package com.belnedex.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedex.android.res.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.util.HashMap;
import java.util.Map;

final class ListTileNativeAdFactory implements GoogleMobileAdsPlugin.NativeAdFactory {
    private final MethodChannel channel;
    private final Context context;

    ListTileNativeAdFactory(Context context, FlutterEngine engine) {
        this.context = context;
        // The channel name has to match the one the Dart side listens on, or the adResponse calls
        // are never received.
        this.channel = new MethodChannel(engine.getDartExecutor(), "com.belnedex.flutter.plugin/admob");
    }

    @Override
    public NativeAdView createNativeAd(NativeAd nativeAd, Map<String,Object> customOptions) {

        HashMap<String, String> admobAdResponseMap = new HashMap<String, String>();

        admobAdResponseMap.put("response_id", nativeAd.getResponseInfo().getResponseId());
        admobAdResponseMap.put("advertiser_name", nativeAd.getAdvertiser());
        admobAdResponseMap.put("ad_title", nativeAd.getHeadline());
        admobAdResponseMap.put("ad_body", nativeAd.getBody());
        admobAdResponseMap.put("ad_cta", nativeAd.getCallToAction());
        // Assumes the ad has media content, otherwise this throws.
        admobAdResponseMap.put("has_video", nativeAd.getMediaContent().hasVideoContent() ? "true" : "false");


        // The inflated layout's root must be a NativeAdView, or this cast throws. It is inflated
        // with no parent, so it stays detached until the plugin places it.
        NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(this.context).inflate(R.layout.list_tile_native_ad, null);

        // set icon
        ImageView publisherIcon = nativeAdView.findViewById(R.id.native_ad_publisher_icon);
        NativeAd.Image adIcon = nativeAd.getIcon();
        if (adIcon != null && adIcon.getUri() != null) {
            publisherIcon.setClipToOutline(true);
            publisherIcon.setImageDrawable(adIcon.getDrawable());
            // The advertiser_icon key is present only when the icon has a URI. Likewise, ad_image
            // appears only when the ad's first image has a URI, and only the first is sent.
            admobAdResponseMap.put("advertiser_icon", adIcon.getUri().toString());
        }
        // The icon view is registered even when no drawable was set on it.
        nativeAdView.setIconView(publisherIcon);

        if (!nativeAd.getImages().isEmpty() && nativeAd.getImages().get(0).getUri() != null)
            admobAdResponseMap.put("ad_image", nativeAd.getImages().get(0).getUri().toString());

        // Fields the ad lacks go into the map as whatever the getters returned.
        this.channel.invokeMethod("adResponse", admobAdResponseMap);

        // A missing or null darkMode means light mode. A value that is not a Boolean throws
        // ClassCastException here.
        Boolean darkMode = (Boolean) customOptions.get("darkMode");
        if (darkMode == null) {
            darkMode = false;
        }
        // The dark background is an opaque ARGB constant: the leading ff byte is full alpha.
        nativeAdView.findViewById(R.id.contentview).setBackgroundColor(darkMode ? 0xff25262b : Color.WHITE);

        TextView publisherName = nativeAdView.findViewById(R.id.native_ad_publisher_name);
        publisherName.setText(nativeAd.getAdvertiser());
        publisherName.setTextColor(darkMode ? Color.WHITE : Color.BLACK);

        TextView adTextView = nativeAdView.findViewById(R.id.ad);
        // The adText option must be present, since toString is called on the looked-up value.
        adTextView.setText(customOptions.get("adText").toString());

        TextView textView = nativeAdView.findViewById(R.id.tv_list_tile_native_ad_headline);

        // headline
        textView.setText(nativeAd.getHeadline());
        textView.setTextColor(darkMode ? Color.WHITE : Color.BLACK);
        nativeAdView.setHeadlineView(textView);

        // body
        TextView body = nativeAdView.findViewById(R.id.tv_list_tile_native_ad_body);
        body.setText(nativeAd.getBody());
        body.setTextColor(darkMode ? Color.WHITE : Color.BLACK);
        // INVISIBLE rather than GONE keeps the body's space in the layout, so the tile height does
        // not change when there is no body.
        body.setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        nativeAdView.setBodyView(body);

        // cta button
        TextView ctaButton = nativeAdView.findViewById(R.id.native_ad_cta_btn);
        ctaButton.setText(nativeAd.getCallToAction());
        nativeAdView.setCallToActionView(ctaButton);


        // Registering the media view lets the SDK render the ad's main image or video into it.
        nativeAdView.setMediaView(
                nativeAdView.findViewById(R.id.native_ad_media_view)
        );

        // Tell the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        nativeAdView.setNativeAd(nativeAd);
        return nativeAdView;
    }
}
