/*
 * Robolectric tests that feed JSON push payloads to the app through one Host per test and check
 * the notifications posted and what a tap on them does. Each payload carries a title, a body, a
 * channelId, a pushRowID and a cttl, and may carry a media-url. The tests expect the channel id to
 * choose the channel's name, the row id to become the notification id, and cttl to become the
 * timeout in milliseconds. A local HttpServer serves a small PNG for the media case. Taps are
 * checked with the app in the foreground, where the payload goes to Dart over a method channel,
 * and in the background, where the payload comes back in a relaunch intent.
 */
package com.belnedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push messages through PushService and MainActivity's receiver to notifications, and their taps. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String MORNING = "{\"title\":\"T\",\"body\":\"B\",\"channelId\":\"belnedex_channel_id_morning\",\"pushRowID\":\"42\",\"cttl\":\"60000\"}";
    private final Host host = new Host();

    /**
     * The values are spliced into the JSON unescaped, so they must not contain quotes. A null
     * mediaUrl leaves out the media-url key, which gives a notification with no picture.
     */
    private static String push(String channelId, String rowId, String mediaUrl) {
        return "{\"title\":\"T\",\"body\":\"B\",\"channelId\":\"" + channelId + "\",\"pushRowID\":\"" + rowId
                + "\",\"cttl\":\"1000\"" + (mediaUrl == null ? "" : ",\"media-url\":\"" + mediaUrl + "\"") + "}";
    }

    /**
     * Returns the user-visible name of the channel that the notification was posted on.
     */
    private String channelName(Notification notification) {
        return host.notifications().getNotificationChannel(notification.getChannelId()).getName().toString();
    }

    @Test
    public void pushInTheForegroundPostsANotificationOnItsChannel() {
        host.start((String) null);
        Notification notification = host.push(MORNING).get(0);
        assertEquals("Morning News", channelName(notification));
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(60000, notification.getTimeoutAfter());
        assertEquals(notification, shadowOf(host.notifications()).getNotification(42));

        // A second push with the same row id replaces the first notification, so the count stays
        // at 1.
        host.push(MORNING);
        assertEquals(1, shadowOf(host.notifications()).size());
        // A channel id the app does not know falls back to the channel named "News".
        assertEquals("News", channelName(host.push(push("belnedex_channel_id_unknown", "43", null)).get(0)));
        // With no cttl the timeout is 0, which means no timeout.
        assertEquals(0, host.push(MORNING.replace(",\"cttl\":\"60000\"", "")).get(0).getTimeoutAfter());
    }

    @Test
    public void mediaUrlBecomesTheLargeIconAndBigPicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and the handler answers with the 4x4 PNG
        // encoded above.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // Nothing listens on this port once the socket closes, so a download from it fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            host.start((String) null);
            Notification withPicture = host.push(push("belnedex_channel_id_breaking", "1",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png")).get(0);
            assertNotNull(withPicture.getLargeIcon());
            assertNotNull(withPicture.extras.get(Notification.EXTRA_PICTURE));

            // A failed download still posts the notification, only without the icon and the
            // picture.
            Notification without = host.push(push("belnedex_channel_id_breaking", "2", "http://127.0.0.1:" + closedPort + "/picture.png")).get(0);
            assertNull(without.getLargeIcon());
            assertNull(without.extras.get(Notification.EXTRA_PICTURE));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anArrayGivesItsFirstObjectAndNonJsonPostsNothing() {
        host.start((String) null);
        // Of a JSON array, only the first object is posted, so the evening push wins over MORNING.
        List<Notification> posted = host.push("[" + push("belnedex_channel_id_evening", "7", null) + "," + MORNING + "]");
        assertEquals(1, posted.size());
        assertEquals("Evening News", channelName(posted.get(0)));

        // A JSON string is not an object, so nothing new is posted and the count stays at 1.
        assertTrue(host.push("\"not an object\"").isEmpty());
        assertEquals(1, shadowOf(host.notifications()).size());
    }

    @Test
    public void tapInTheForegroundSendsThePayloadToDart() throws Exception {
        MainActivity activity = host.start((String) null);
        Notification older = host.push(MORNING).get(0);
        host.push(push("belnedex_channel_id_morning", "43", null));
        assertEquals(host.app.getPackageName(), shadowOf(older.contentIntent).getSavedIntent().getPackage());
        assertTrue(shadowOf(older.contentIntent).isImmutable());
        older.contentIntent.send();
        host.settle();
        Map.Entry<String, io.flutter.plugin.common.MethodCall> sent = activity.flutterEngine.getDartExecutor().sentToDart.get(0);
        assertEquals("com.belnedex.flutter.plugin/hms-push-message", sent.getKey());
        assertEquals("getHmsPushMsg", sent.getValue().method);
        assertEquals(MORNING, sent.getValue().arguments);
        // In the foreground the tap brings the running activity to the front instead of starting a
        // new task.
        Intent launch = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void tapInTheBackgroundRelaunchesWithThePayload() throws Exception {
        host.start((String) null);
        // With the app in the background, the tap relaunches it instead of sending the payload to
        // Dart.
        host.foreground(false);
        host.push(MORNING);
        host.tap();
        Intent relaunch = shadowOf(host.app).getNextStartedActivity();
        assertEquals("NOTIFICATION_ON_TAPPED", relaunch.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
        assertEquals(MORNING, relaunch.getStringExtra("DATA"));
        // After the relaunch, Dart can fetch the payload of the tap on the initial-message
        // channel.
        assertEquals(MORNING, host.call("com.belnedex.flutter.plugin/hms-push-initial-message", "getHmsPushInitialMsg", null).value);
    }
}
