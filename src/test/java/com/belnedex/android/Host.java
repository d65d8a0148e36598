/*
 * Plays the hosts' parts around the app under Robolectric, for the launcher and the tests: Dart on
 * the method channels, the device, HMS, the ads plugin and the home screen.
 */
package com.belnedex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belnedex.android.res.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.huawei.hms.push.RemoteMessage;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    private final Set<Thread> baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
    private ActivityController<MainActivity> controller;
    MainActivity activity;
    /** The engine of the newest activity, kept after the activity is destroyed. */
    private FlutterEngine engine;
    private Notification newest;
    private final List<InputMethodInfo> keyboards = new ArrayList<>();
    /** The subtypes enabled on each keyboard app, by its id; see Keyboards. */
    private static final Map<String, List<InputMethodSubtype>> enabledSubtypes = new HashMap<>();

    Host() {
        // Each background task runs on a thread of its own, so settle() can wait for it to end.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        enabledSubtypes.clear();
        // FileProvider keeps each authority's roots for good, and each test has a data dir of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Launches MainActivity, with a DATA extra unless data is null. */
    MainActivity start(String data) {
        Intent intent = new Intent(app, MainActivity.class);
        if (data != null) {
            intent.putExtra("DATA", data);
        }
        return start(intent);
    }

    /** Launches MainActivity with intent, in place of the one that runs, if any. */
    MainActivity start(Intent intent) {
        if (activity != null) {
            stop();
        }
        foreground(true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        engine = activity.flutterEngine;
        settle();
        return activity;
    }

    void stop() {
        controller.pause().stop().destroy();
        activity = null;
        settle();
    }

    /** Dart calls method on channel with args; the reply is what came back once the app settled. */
    Reply call(String channel, String method, Object args) {
        Reply reply = new Reply();
        activity.flutterEngine.getDartExecutor().callFromDart(channel, new MethodCall(method, args), reply);
        settle();
        return reply;
    }

    /** The device's total memory. */
    void ram(long bytes) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = bytes;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    /** Enables a keyboard app with one subtype of that locale and mode (such as "keyboard" or "voice"). */
    void keyboard(String locale, String mode) {
        InputMethodSubtype subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale(locale).setSubtypeMode(mode).build();
        InputMethodInfo keyboard = new InputMethodInfo("com.example.keyboard" + keyboards.size(), "Ime", "Keyboard", null);
        keyboards.add(keyboard);
        enabledSubtypes.put(keyboard.getId(), Collections.singletonList(subtype));
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(keyboards);
    }

    /** Installs an app with an activity that handles action, for any type of content. */
    void install(String packageName, String action) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Writes the old preferences file: "true" and "false" as booleans, anything else as a string. */
    void pref(String key, String value) {
        SharedPreferences.Editor editor = app.getSharedPreferences("belnedex.com.belnedex", Context.MODE_PRIVATE).edit();
        if (value.equals("true") || value.equals("false")) {
            editor.putBoolean(key, Boolean.parseBoolean(value));
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /** An image file in the cache dir, as Dart writes one before sharing it. */
    File file(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        return file;
    }

    /** HMS delivers a push message with that data to the app's push service; answers the notifications posted. */
    List<Notification> push(String data) {
        List<Notification> before = shadowOf(notifications()).getAllNotifications();
        Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage(data));
        settle();
        List<Notification> posted = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        posted.removeAll(before);
        if (!posted.isEmpty()) {
            newest = posted.get(posted.size() - 1);
        }
        return posted;
    }

    /**
     * Taps the newest notification: its content intent is sent, and where that starts MainActivity
     * in a cleared task, MainActivity is launched with that intent, as Android does.
     */
    void tap() throws PendingIntent.CanceledException {
        newest.contentIntent.send();
        settle();
        Intent started = shadowOf(newest.contentIntent).getSavedIntent();
        if (shadowOf(newest.contentIntent).isActivity() && (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            start(started);
        }
    }

    /** The ads plugin loads an ad into the "listTile" factory. */
    NativeAdView ad(NativeAd nativeAd, Map<String, Object> options) {
        return GoogleMobileAdsPlugin.loadNativeAd(engine, "listTile", nativeAd, options);
    }

    /**
     * Dart stores the widget's items; the home screen adds the widget, binds WidgetService with the
     * intent of the widget list's adapter, and answers the titles of the rows.
     */
    List<String> widget(String items) {
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.widgetNews", items).commit();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // Updates are applied afresh, inside an AppWidgetHostView as on a home screen.
        home.setAlwaysRecreateViewsDuringUpdate(true);
        ListView list = home.getViewFor(home.createWidget(WidgetProvider.class, R.layout.widget)).findViewById(R.id.widget_list);
        Intent adapterIntent = ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getRemoteViewsServiceIntent");
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, adapterIntent)
                .create().get().onGetViewFactory(adapterIntent);
        // A factory bound for the first time is told that its data changed, as RemoteViewsAdapter does.
        factory.onCreate();
        factory.onDataSetChanged();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            TextView row = factory.getViewAt(i).apply(app, list).findViewById(R.id.widget_item_title);
            titles.add(row.getText().toString());
        }
        return titles;
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app's process is in the foreground, or cached in the background. */
    void foreground(boolean inForeground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = inForeground
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Runs the main looper until the threads that the app started meanwhile have ended: threads
     * with a default name, such as the token fetch and, through the executor above, AsyncTask's.
     */
    void settle() {
        long end = System.currentTimeMillis() + 10_000;
        // The looper is checked after the threads, so what a thread posted as it ended still runs.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while ((awaitAppThread() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
    }

    private boolean awaitAppThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+") && thread.isAlive() && !baseline.contains(thread)) {
                try {
                    thread.join(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return true;
            }
        }
        return false;
    }

    /** The device's input method service answers the enabled subtypes of a keyboard app. */
    @Implements(InputMethodManager.class)
    public static class Keyboards extends ShadowInputMethodManager {
        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean allowsImplicitlyEnabledSubtypes) {
            return enabledSubtypes.getOrDefault(imi.getId(), Collections.emptyList());
        }
    }

    /** What Dart got back for a call. */
    static final class Reply implements MethodChannel.Result {
        String outcome = "no reply";
        Object value;

        @Override
        public void success(Object result) {
            outcome = "reply";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            outcome = "error";
            value = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            outcome = "notImplemented";
        }

        @Override
        public String toString() {
            return outcome.equals("no reply") || outcome.equals("notImplemented") ? outcome : outcome + ": " + value;
        }
    }
}
