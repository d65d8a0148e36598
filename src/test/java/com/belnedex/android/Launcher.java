/*
 * The start: runs the script named by -Dscript, one command a line, against the app under
 * Robolectric, and prints what comes back, what went to Dart, which activities were started and
 * the notifications posted. It plays only the hosts' parts (see Host). Kept out of the test run.
 */
package com.belnedex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.belnedex.android.res.R;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.plugin.common.MethodCall;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The Keyboards shadow is needed so that the "keyboard" command's subtypes are what the input
 * method service answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Keyboards.class)
public class Launcher {
    private final Host host = new Host();
    /**
     * With sentSeen, lets report print only the calls sent to Dart since the last command; a new
     * activity brings a new engine, so the count starts again at 0.
     */
    private Object engineSeen;
    private int sentSeen;
    /**
     * Index of the first log entry not yet looked at by report.
     */
    private int logsSeen;

    @Test
    public void run() throws Exception {
        // The whole script is read up front; blank lines and lines starting with "#" are skipped,
        // and each other line is one command.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most four words, so the fourth, a call's JSON arguments, keeps its spaces: for
            // call ch getShare {"message": "a b"}, words[3] is {"message": "a b"}.
            String[] words = line.split("\\s+", 4);
            // Everything after the command word, for commands that take one free argument: start
            // data, push data, ad JSON and widget JSON.
            String rest = line.substring(words[0].length()).trim();
            try {
                switch (words[0]) {
                    case "start":
                        // A bare "start" launches without a DATA extra.
                        host.start(rest.isEmpty() ? null : rest);
                        break;
                    case "stop":
                        host.stop();
                        break;
                    case "call":
                        // {cache} becomes the cache dir's path, so a script can pass the paths of
                        // files made by the "file" command.
                        String args = words.length > 3 ? words[3].replace("{cache}", host.app.getCacheDir().getPath()) : null;
                        // Only the top-level keys become map entries; nested objects and arrays
                        // stay JSON values.
                        System.out.println(host.call(words[1], words[2], args == null ? null : toMap(new JSONObject(args))));
                        break;
                    case "ram":
                        host.ram(Long.parseLong(words[1]));
                        break;
                    case "keyboard":
                        host.keyboard(words[1], words[2]);
                        break;
                    case "install":
                        host.install(words[1], words[2]);
                        break;
                    case "pref":
                        // Splitting into three keeps every word after the key, so a value may
                        // contain spaces.
                        host.pref(words[1], line.split("\\s+", 3)[2]);
                        break;
                    case "file":
                        System.out.println(host.file(words[1]));
                        break;
                    case "push":
                        // Prints each notification that this push posted; a push that posts none
                        // prints nothing.
                        for (Notification posted : host.push(rest)) {
                            System.out.println("  notification " + describe(posted));
                        }
                        break;
                    case "tap":
                        host.tap();
                        break;
                    case "background":
                        host.foreground(false);
                        break;
                    case "ad":
                        JSONObject ad = new JSONObject(rest);
                        // A missing "options" object gives a null options map.
                        System.out.println("  view: " + describe(host.ad(nativeAd(ad), toMap(ad.optJSONObject("options")))));
                        break;
                    case "widget":
                        // An empty argument stores null, which shows as no rows.
                        System.out.println("  rows: " + host.widget(rest.isEmpty() ? null : rest));
                        break;
                    default:
                        System.out.println("unknown command: " + words[0]);
                }
            } catch (Exception e) {
                // A failing command is printed and the script goes on with its next line, and
                // report still runs for it.
                System.out.println("failed: " + e);
            }
            // After each command, prints what it caused.
            report();
        }
    }

    /** The ad that the ads SDK loads, from headline, body, advertiser, callToAction, icon, images, hasVideo, responseId. */
    private static NativeAd nativeAd(JSONObject ad) {
        List<NativeAd.Image> images = new ArrayList<>();
        JSONArray uris = ad.optJSONArray("images");
        // A missing "images" array gives an empty list; each URI becomes an image over a grey
        // drawable.
        for (int i = 0; uris != null && i < uris.length(); i++) {
            images.add(new NativeAd.Image(new ColorDrawable(Color.GRAY), Uri.parse(uris.optString(i))));
        }
        // The icon exists only when the "icon" key is present.
        NativeAd.Image icon = ad.has("icon") ? new NativeAd.Image(new ColorDrawable(Color.GRAY), Uri.parse(ad.optString("icon"))) : null;
        // Absent text keys become null fields rather than empty strings; hasVideo defaults to
        // false.
        return new NativeAd(ad.optString("headline", null), ad.optString("body", null), ad.optString("advertiser", null),
                ad.optString("callToAction", null), icon, images, new MediaContent(ad.optBoolean("hasVideo")),
                new ResponseInfo(ad.optString("responseId", null)));
    }

    /** The texts and colours that the ad view shows. */
    private static String describe(NativeAdView view) {
        // The body is flagged when not visible, and the text colour printed is the body's.
        TextView body = view.findViewById(R.id.tv_list_tile_native_ad_body);
        return "headline=" + ((TextView) view.findViewById(R.id.tv_list_tile_native_ad_headline)).getText()
                + " body=" + body.getText() + (body.getVisibility() == View.VISIBLE ? "" : " (invisible)")
                + " advertiser=" + ((TextView) view.findViewById(R.id.native_ad_publisher_name)).getText()
                + " cta=" + ((TextView) view.findViewById(R.id.native_ad_cta_btn)).getText()
                + " ad=" + ((TextView) view.findViewById(R.id.ad)).getText()
                + String.format(" background=#%08x text=#%08x",
                        ((ColorDrawable) view.findViewById(R.id.contentview).getBackground()).getColor(), body.getCurrentTextColor());
    }

    /**
     * Null in gives null out, so an absent options object stays null.
     */
    private static Map<String, Object> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new java.util.HashMap<>();
        json.keys().forEachRemaining(key -> map.put(key, json.opt(key)));
        return map;
    }

    private void report() {
        // Calls to Dart are reported only while an activity runs.
        if (host.activity != null) {
            // Compared by identity: a relaunch brings a new engine whose list of sent calls starts
            // empty.
            if (host.activity.flutterEngine != engineSeen) {
                engineSeen = host.activity.flutterEngine;
                sentSeen = 0;
            }
            List<Map.Entry<String, MethodCall>> sent = host.activity.flutterEngine.getDartExecutor().sentToDart;
            for (; sentSeen < sent.size(); sentSeen++) {
                MethodCall call = sent.get(sentSeen).getValue();
                System.out.println("  to Dart: " + sent.get(sentSeen).getKey() + " " + call.method + " " + call.arguments);
            }
        }
        // Drains the queue of started activities, so each start is printed once.
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + describe(started));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            // Only ERROR and above are printed, such as the widget's JSON error.
            if (item.type >= android.util.Log.ERROR) {
                System.out.println("  log: " + item.tag + ": " + item.msg);
            }
        }
    }

    /** A notification's id, channel, texts, timeout and picture. */
    private String describe(Notification notification) {
        // Finds the same notification object among those shown, to get its id; one cancelled
        // meanwhile is reported as no longer shown.
        for (StatusBarNotification active : host.notifications().getActiveNotifications()) {
            if (active.getNotification() == notification) {
                return active.getId() + " channel=" + notification.getChannelId() + " ("
                        + host.notifications().getNotificationChannel(notification.getChannelId()).getName() + ") title="
                        + notification.extras.getString(Notification.EXTRA_TITLE) + " text="
                        + notification.extras.getString(Notification.EXTRA_TEXT) + " timeout=" + notification.getTimeoutAfter()
                        + " picture=" + (notification.extras.get(Notification.EXTRA_PICTURE) != null);
            }
        }
        return "(no longer shown)";
    }

    /** An intent's action, type, data, flags, component and extras, nested intents included. */
    @SuppressWarnings("deprecation")
    private static String describe(Intent intent) {
        // Extras that are intents, such as a chooser's EXTRA_INTENT, are described recursively.
        StringBuilder text = new StringBuilder("{action=" + intent.getAction());
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        if (intent.getData() != null) text.append(" data=").append(intent.getData());
        if (intent.getPackage() != null) text.append(" package=").append(intent.getPackage());
        if (intent.getComponent() != null) text.append(" component=").append(intent.getComponent().getShortClassName());
        // Flags in hex, so FLAG_ACTIVITY_CLEAR_TASK and others can be read off.
        text.append(String.format(" flags=0x%x", intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=").append(value instanceof Intent ? describe((Intent) value) : value);
            }
        }
        return text.append("}").toString();
    }
}
