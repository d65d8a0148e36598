/*
 * Stand-in for the google_mobile_ads Flutter plugin (not served): keeps the native ad factories
 * per engine and id, and loads an ad into one as the plugin does when Dart shows a native ad.
 */
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleMobileAdsPlugin {
    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> factories = new WeakHashMap<>();

    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    /** False when the engine already has a factory under that id, which then stays. */
    public static boolean registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        return factories.computeIfAbsent(engine, e -> new HashMap<>()).putIfAbsent(factoryId, factory) == null;
    }

    public static NativeAdFactory unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        Map<String, NativeAdFactory> engineFactories = factories.get(engine);
        return engineFactories == null ? null : engineFactories.remove(factoryId);
    }

    /** Has the factory registered under factoryId build the view for the ad. */
    public static NativeAdView loadNativeAd(FlutterEngine engine, String factoryId, NativeAd nativeAd, Map<String, Object> customOptions) {
        Map<String, NativeAdFactory> engineFactories = factories.get(engine);
        NativeAdFactory factory = engineFactories == null ? null : engineFactories.get(factoryId);
        if (factory == null) {
            throw new IllegalStateException("Can't find NativeAdFactory with id: " + factoryId);
        }
        return factory.createNativeAd(nativeAd, customOptions);
    }
}
