/*
 * Checks two things through Host. The first is that the "listTile" native ad factory fills the ad
 * view's texts, visibility and colours, and tells Dart about the ad with an "adResponse" call. The
 * second is that the widget shows one row per stored item. Each ad test starts MainActivity, loads
 * an ad with host.ad, then reads the view by id and the newest call sent to Dart.
 */
package com.belnedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belnedex.android.res.R;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "listTile" native ad that the ads plugin loads, and the home-screen widget's rows. */
@RunWith(RobolectricTestRunner.class)
public class AdAndWidgetTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Host, whose constructor
     * resets the shared state.
     */
    private final Host host = new Host();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the newest call sent to the running activity's engine, so it must follow host.ad
     * before anything else sends to Dart.
     */
    private Map<?, ?> adResponse() {
        List<Map.Entry<String, MethodCall>> sentToDart = host.activity.flutterEngine.getDartExecutor().sentToDart;
        MethodCall sent = sentToDart.get(sentToDart.size() - 1).getValue();
        assertEquals("adResponse", sent.method);
        return (Map<?, ?>) sent.arguments;
    }

    @Test
    public void fullAdInDarkModeIsShownAndReported() {
        // The cast picks the start(String) overload; null means the launch intent has no DATA
        // extra.
        host.start((String) null);
        NativeAd.Image icon = new NativeAd.Image(new ColorDrawable(), Uri.parse("https://ads.test/icon.png"));
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(), Uri.parse("https://ads.test/1.png"));
        // The images list puts image before icon, and MediaContent(true) marks the ad as having
        // video.
        NativeAd ad = new NativeAd("Headline", "Body", "Advertiser", "Install", icon, Arrays.asList(image, icon),
                new MediaContent(true), new ResponseInfo("response-1"));
        Map<String, Object> options = new HashMap<>();
        options.put("adText", "Ad");
        options.put("darkMode", true);
        NativeAdView view = host.ad(ad, options);

        assertEquals("Headline", text(view, R.id.tv_list_tile_native_ad_headline));
        assertEquals("Body", text(view, R.id.tv_list_tile_native_ad_body));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_list_tile_native_ad_body).getVisibility());
        assertEquals("Advertiser", text(view, R.id.native_ad_publisher_name));
        assertEquals("Install", text(view, R.id.native_ad_cta_btn));
        assertEquals("Ad", text(view, R.id.ad));
        // With darkMode true the background is the dark colour and the headline text is white.
        assertEquals(0xff25262b, ((ColorDrawable) view.findViewById(R.id.contentview).getBackground()).getColor());
        assertEquals(0xffffffff, ((TextView) view.findViewById(R.id.tv_list_tile_native_ad_headline)).getCurrentTextColor());

        Map<String, String> expected = new HashMap<>();
        expected.put("response_id", "response-1");
        expected.put("advertiser_name", "Advertiser");
        expected.put("ad_title", "Headline");
        expected.put("ad_body", "Body");
        expected.put("ad_cta", "Install");
        expected.put("has_video", "true");
        expected.put("advertiser_icon", "https://ads.test/icon.png");
        // ad_image is the URI of the first image ("1.png"), not that of the icon placed second in
        // the list.
        expected.put("ad_image", "https://ads.test/1.png");
        assertEquals(expected, adResponse());
    }

    @Test
    public void plainAdIsLightWithItsBodyHidden() {
        host.start((String) null);
        // Null body, no icon, no images and no video, with no darkMode option.
        NativeAd ad = new NativeAd("Headline", null, "Advertiser", "Open", null, Collections.emptyList(),
                new MediaContent(false), new ResponseInfo("response-2"));
        NativeAdView view = host.ad(ad, Collections.singletonMap("adText", "Ad"));

        assertEquals(0xffffffff, ((ColorDrawable) view.findViewById(R.id.contentview).getBackground()).getColor());
        assertEquals(0xff000000, ((TextView) view.findViewById(R.id.native_ad_publisher_name)).getCurrentTextColor());
        // A null body leaves the body view INVISIBLE, so it still takes its space in the layout.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_list_tile_native_ad_body).getVisibility());
        assertEquals("false", adResponse().get("has_video"));
        // With no icon and no images, these keys are left out of the map rather than sent as null.
        assertFalse(adResponse().containsKey("advertiser_icon"));
        assertFalse(adResponse().containsKey("ad_image"));

        // An image whose URI is null still leaves ad_image out.
        host.ad(new NativeAd("Headline", null, "Advertiser", "Open", null, Collections.singletonList(new NativeAd.Image(new ColorDrawable(), null)),
                new MediaContent(false), new ResponseInfo("response-3")), Collections.singletonMap("adText", "Ad"));
        assertFalse(adResponse().containsKey("ad_image"));
    }

    @Test
    public void destroyingTheActivityUnregistersTheFactory() {
        host.start((String) null);
        // Host keeps the engine after the activity is destroyed, so the load reaches the plugin
        // and fails because "listTile" is no longer registered.
        host.stop();
        NativeAd ad = new NativeAd("Headline", null, null, null, null, Collections.emptyList(), new MediaContent(false), new ResponseInfo("r"));
        assertThrows(IllegalStateException.class, () -> host.ad(ad, Collections.singletonMap("adText", "Ad")));
    }

    @Test
    public void widgetHasARowPerStoredItem() {
        // Two stored items give two rows in stored order; a null stored value gives no rows.
        assertEquals(Arrays.asList("First", "Second"), host.widget("[{\"title\":\"First\"},{\"title\":\"Second\"}]"));
        assertEquals(Collections.emptyList(), host.widget(null));
    }
}
