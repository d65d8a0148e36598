/*
 * Checks each method channel that MainActivity sets up. Each test starts MainActivity first,
 * because host.call sends through the running activity's engine. host.call lets the app settle and
 * then returns the reply. The tests assert on the reply's outcome and value, and on the activities
 * started or broadcasts sent along the way.
 */
package com.belnedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;

import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The method channels, each called by Dart on MainActivity as the Flutter stand-in configures it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Keyboards.class)
public class MainActivityTest {
    /**
     * Prefix of every plugin channel here; "com.belnedex.android/native" lies outside it.
     */
    private static final String PLUGIN = "com.belnedex.flutter.plugin/";
    private final Host host = new Host();

    /**
     * Each call takes the next started activity off the queue, and answers null once none is left.
     */
    private Intent nextStarted() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void startKeepsTheLaunchDataAndDrawsEdgeToEdge() {
        MainActivity activity = host.start("{\"id\":1}");
        // The launch intent's DATA extra comes back unchanged.
        assertEquals("{\"id\":1}", host.call(PLUGIN + "hms-push-initial-message", "getHmsPushInitialMsg", null).value);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getNavigationBarColor());

        host.stop();
        host.start((String) null);
        // Relaunched without the extra, the call still succeeds, with a null value.
        Host.Reply reply = host.call(PLUGIN + "hms-push-initial-message", "getHmsPushInitialMsg", null);
        assertEquals("reply", reply.outcome);
        assertNull(reply.value);
    }

    @Test
    public void pushTokenComesBackThroughTheTokenBroadcast() throws Exception {
        host.start((String) null);
        String appId = AGConnectServicesConfig.fromContext(host.app).getString("client/app_id");
        // Fetches the token directly, as the value both replies must carry.
        String token = HmsInstanceId.getInstance(host.app).getToken(appId, "HCM");
        Host.Reply first = new Host.Reply();
        // Sent without settling, so this call is still waiting while the second one runs; both
        // replies must carry the same token.
        host.activity.flutterEngine.getDartExecutor().callFromDart(PLUGIN + "hms-push-token", new MethodCall("getHmsPushToken", null), first);
        assertEquals("reply: " + token, host.call(PLUGIN + "hms-push-token", "getHmsPushToken", null).toString());
        assertEquals("reply: " + token, first.toString());
        // The token broadcast is sent only to the app's own package.
        assertEquals(host.app.getPackageName(), shadowOf(host.app).getBroadcastIntents().get(0).getPackage());

        // With no active network, the token call answers an error.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("error", host.call(PLUGIN + "hms-push-token", "getHmsPushToken", null).outcome);
    }

    @Test
    public void otherMethodsAreNotImplementedButOnTheTokenChannel() {
        host.start((String) null);
        for (String channel : Arrays.asList(PLUGIN + "ramInfo", PLUGIN + "hms-push-initial-message", PLUGIN + "keyboard",
                PLUGIN + "migration", PLUGIN + "shareAsImage", PLUGIN + "share-instagram-story", PLUGIN + "share",
                PLUGIN + "system_info", "com.belnedex.android/native")) {
            assertEquals(channel, "notImplemented", host.call(channel, "other", null).outcome);
        }
        // On the token channel an unknown method gets no reply at all, where every other channel
        // answers notImplemented.
        assertEquals("no reply", host.call(PLUGIN + "hms-push-token", "other", null).outcome);
    }

    @Test
    public void ramInfoIsTheTotalMemoryAsADouble() {
        host.start((String) null);
        host.ram(4294967296L);
        // 4294967296 bytes come back as the double 4.294967296E9.
        assertEquals(4.294967296E9, host.call(PLUGIN + "ramInfo", "getRamInfo", null).value);
    }

    @Test
    public void keyboardLanguagesAreTheLocalesOfKeyboardSubtypes() {
        host.start((String) null);
        assertEquals(Collections.emptyList(), host.call(PLUGIN + "keyboard", "getKeyboardLangs", null).value);
        host.keyboard("en_US", "keyboard");
        // The "voice" subtype is not a keyboard, so only en_US is listed.
        host.keyboard("de_DE", "voice");
        assertEquals(Collections.singletonList("en_US"), host.call(PLUGIN + "keyboard", "getKeyboardLangs", null).value);
    }

    @Test
    public void migrationReadsTheOldPreferences() {
        host.start((String) null);
        // Without old preferences, the token is a null reply and dark mode is false.
        assertEquals("reply: null", host.call(PLUGIN + "migration", "getNwToken", null).toString());
        assertEquals(false, host.call(PLUGIN + "migration", "getDarkModeSetting", null).value);
        host.pref("NW_TOKEN", "old-token");
        host.pref("belnedexIsNightMode", "true");
        assertEquals("old-token", host.call(PLUGIN + "migration", "getNwToken", null).value);
        assertEquals(true, host.call(PLUGIN + "migration", "getDarkModeSetting", null).value);
    }

    @Test
    public void shareAsImageSendsAContentUriOfTheProvider() throws Exception {
        host.start((String) null);
        Map<String, Object> args = new HashMap<>();
        args.put("imageUrl", host.file("news.jpg").getPath());
        // A file in the cache dir is shared as the provider's content URI under "cache/news.jpg".
        assertEquals(true, host.call(PLUGIN + "shareAsImage", "getShareAsImage", args).value);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.parse("content://com.belnedex.android.provider/cache/news.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        args.put("imageUrl", "/etc/hosts");
        // A path outside the provider's roots answers an error.
        assertEquals("error", host.call(PLUGIN + "shareAsImage", "getShareAsImage", args).outcome);
    }

    @Test
    public void instagramStoryGoesToInstagramOnlyWhenInstalled() {
        host.start((String) null);
        Map<String, Object> args = new HashMap<>();
        args.put("foregroundUrl", host.app.getCacheDir() + "/front.png");
        args.put("backgroundUrl", host.app.getCacheDir() + "/back.png");
        assertEquals(true, host.call(PLUGIN + "share-instagram-story", "shareInstagramStory", args).value);
        // Without Instagram the call still answers true, but no activity starts.
        assertNull(nextStarted());

        host.install("com.instagram.android", "com.instagram.share.ADD_TO_STORY");
        assertEquals(true, host.call(PLUGIN + "share-instagram-story", "shareInstagramStory", args).value);
        Intent story = nextStarted();
        assertEquals("com.instagram.share.ADD_TO_STORY", story.getAction());
        assertEquals("com.instagram.android", story.getPackage());
        assertEquals("image/png", story.getType());
        // The background image goes as the intent's data, and the foreground as the
        // "interactive_asset_uri" extra.
        assertEquals(Uri.parse("content://com.belnedex.android.provider/cache/back.png"), story.getData());
        assertEquals(Uri.parse("content://com.belnedex.android.provider/cache/front.png"), story.getParcelableExtra("interactive_asset_uri"));
    }

    @Test
    public void shareOpensAChooserOverPlainText() {
        host.start((String) null);
        assertEquals("reply: true", host.call(PLUGIN + "share", "getShare", Collections.singletonMap("message", "Read this")).toString());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void androidVersionIsTheSdkLevel() {
        host.start((String) null);
        // The SDK level the test runs at, here 35.
        assertEquals(35, host.call(PLUGIN + "system_info", "getAndroidVersion", null).value);
    }

    @Test
    public void moveToBackgroundMovesTheTaskBack() {
        MainActivity activity = host.start((String) null);
        assertEquals(true, host.call("com.belnedex.android/native", "moveToBackground", null).value);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
