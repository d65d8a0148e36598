/*
 * Connects the Flutter UI to Android services. configureFlutterEngine registers a native ad
 * factory, a receiver for three app-private broadcast actions, and a set of method channels that
 * answer Dart calls for push tokens, device info, stored preferences and sharing. A push token
 * request parks its Result in pendingResults, fetches the token on a worker thread, and returns it
 * through a NEW_TOKEN_RECEIVED broadcast that the receiver turns into the reply. onCreate keeps
 * the launch intent's DATA extra so Dart can ask for it later, while later notification broadcasts
 * are either handed to NotificationService or forwarded to Dart on the hms-push-message channel.
 */
package com.belnedex.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.RemoteMessage;
import com.ryanheise.audioservice.AudioServiceActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AudioServiceActivity {
    private IntentFilter broadcastFilter;
    public HuaweiBroadcastReceiver receiver;
    /**
     * Results of the getHmsPushToken calls still waiting, oldest first; each token broadcast
     * completes the oldest, so a second call before the first broadcast is answered too.
     */
    private final ArrayDeque<Result> pendingResults = new ArrayDeque<>();
    /**
     * Kept so the receiver can open the hms-push-message channel after configuration; null until
     * configureFlutterEngine runs.
     */
    FlutterEngine flutterEngine;
    /**
     * Stays null unless the intent that created the activity carried extras with a DATA string,
     * such as the JSON payload NotificationService attaches when it relaunches the app.
     */
    private String initialMessage;

    /**
     * Reads the same private preferences file as readNwTokenFromPrefs and returns false when the
     * key has never been written.
     */
    private boolean readNightModeSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences("belnedex.com.belnedex", Context.MODE_PRIVATE);
        return pref.getBoolean("belnedexIsNightMode", false);
    }

    /**
     * Walks every enabled input method and its enabled subtypes, passing true so implicitly
     * enabled subtypes count too, and returns an empty list when none are found.
     */
    private List<String> readKeyboardLanguages() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfoList = imm.getEnabledInputMethodList();
        List<String> locales = new ArrayList<>();
        for (InputMethodInfo inputInfo : inputMethodInfoList) {
            List<InputMethodSubtype> listInputMethodSubtype = imm.getEnabledInputMethodSubtypeList(inputInfo, true);
            for (InputMethodSubtype inputMethodSubtype : listInputMethodSubtype) {
                // Only keyboard subtypes are kept, so voice or handwriting subtypes add no locale;
                // two keyboards with the same locale add it twice.
                if(inputMethodSubtype.getMode().equals("keyboard")) {
                    locales.add(inputMethodSubtype.getLocale());  
                }
			}
        }
        return locales;
    }

    /**
     * Returns null when NW_TOKEN is absent, and the migration channel passes that null to Dart
     * unchanged.
     */
    private String readNwTokenFromPrefs(Context context) {
        SharedPreferences pref = context.getSharedPreferences("belnedex.com.belnedex", Context.MODE_PRIVATE);
        return pref.getString("NW_TOKEN", null);
    }

    /**
     * getToken blocks, so it runs on a new thread; the token goes back as a broadcast rather than
     * straight to pendingResults, so the receiver completes the Dart call on the main thread.
     */
    private void fetchHmsPushToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // read from agconnect-services.json
                    String appId = AGConnectServicesConfig.fromContext(getApplicationContext()).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                    // A null token passes this test and is broadcast as a null DATA extra, while
                    // an empty string sends nothing and leaves pendingResults unanswered.
                    if(!"".equals(token)) {
                        // The action string must match the one added to broadcastFilter in
                        // configureFlutterEngine, or the receiver never sees it.
                        Intent broadcastIntent = new Intent("com.belnedex.android.NEW_TOKEN_RECEIVED");
                        broadcastIntent.putExtra("DATA", token);
                        broadcastIntent.setPackage(getPackageName());
                        Log.e("HMS TOKEN", "get huawei push token");
                        sendBroadcast(broadcastIntent);
                    }
                } catch (final ApiException e) {
                    // The oldest waiting Dart call gets the failure as an error reply.
                    Log.e("HMS TOKEN", "get token failed, " + e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingResults.poll().error("HMS_TOKEN_ERROR", e.getMessage(), null);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Turns a local file path into a content URI through the FileProvider whose authority is the
     * package name plus ".provider", which has to match the provider declared for the app;
     * getUriForFile runs before the try, so its exceptions reach the calling channel handler.
     */
    private void shareImageFile(Context context, String imageFilePath) {
        Activity mainActivity = getActivity();
        File imageFile = new File(imageFilePath);
		Uri imageUri = FileProvider.getUriForFile(mainActivity, context.getPackageName() + ".provider", imageFile);
		try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Grants the receiving app read access to the content URI, which it could not open
            // otherwise.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is always image/jpeg, whatever the file holds.
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Started without a chooser; if no app can handle it, the exception is printed and the
            // caller still sees success.
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background image becomes the intent data and the foreground image goes in the
     * interactive_asset_uri extra, both as content URIs from the same FileProvider authority as
     * shareImageFile.
     */
    private void shareImagesToInstagramStory(Context context, String foregroundImageFilePath, String backgroundImageFilePath) {
        Activity mainActivity = getActivity();
        File foregroundImageFile = new File(foregroundImageFilePath);
		Uri foregroundImageUri = FileProvider.getUriForFile(mainActivity, context.getPackageName() + ".provider", foregroundImageFile);
        File backgroundImageFile = new File(backgroundImageFilePath);
		Uri backgroundImageUri = FileProvider.getUriForFile(mainActivity, context.getPackageName() + ".provider", backgroundImageFile);

        Log.v("shareInstagramStory: foreground image uri", foregroundImageUri.toString());
        Log.v("shareInstagramStory: background image uri", backgroundImageUri.toString());

		try {
			Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(backgroundImageUri, "image/png");
            intent.putExtra("source_application", "com.belnedex.android.dev");
            intent.putExtra("interactive_asset_uri", foregroundImageUri);
            intent.setPackage("com.instagram.android");
            // The intent flag covers only the data URI, so both URIs are also granted explicitly
            // to the Instagram package, which is what lets it read the foreground extra.
            mainActivity.grantUriPermission("com.instagram.android", foregroundImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mainActivity.grantUriPermission("com.instagram.android", backgroundImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// When Instagram is not installed the intent does not resolve and nothing is started,
			// yet the channel handler still answers true.
			if (mainActivity.getPackageManager().resolveActivity(intent, 0) != null) {
				mainActivity.startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Must unregister the same "listTile" id and receiver that configureFlutterEngine registers, so
     * neither outlives its engine.
     */
    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine);
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "listTile");
        unregisterReceiver(receiver);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // super runs first so the app's plugins, GoogleMobileAdsPlugin among them, are attached
        // before the ad factory is registered against this engine.
        super.configureFlutterEngine(flutterEngine);

        this.flutterEngine = flutterEngine;

        // A failure here is logged and setup continues, so the method channels below are still
        // registered.
        try {
            GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "listTile", new ListTileNativeAdFactory(getContext(), flutterEngine));
        } catch (Exception e) {
            Log.e("MainActivity", "Failed to register native ad factory: " + e.getMessage());
        }
        
        receiver = new HuaweiBroadcastReceiver();
        broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.belnedex.android.NEW_TOKEN_RECEIVED");
        broadcastFilter.addAction("com.belnedex.android.NOTIFICATION_RECEIVED");
        broadcastFilter.addAction("com.belnedex.android.NOTIFICATION_ON_TAPPED");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, which covers the
        // token broadcast from fetchHmsPushToken and the tap broadcast from NotificationService.
        ContextCompat.registerReceiver(MainActivity.this, receiver, broadcastFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Fetch the Huawei push token and hand it to the plugin.
        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/hms-push-token").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, Result result) {
                    // Other method names on this channel get no reply at all, not even
                    // notImplemented.
                    if (call.method.equals("getHmsPushToken")) {
                        pendingResults.add(result);
                        fetchHmsPushToken();
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/ramInfo").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, Result result) {
                    if (call.method.equals("getRamInfo")) {
                        ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                        actManager.getMemoryInfo(memInfo);
                        // totalMem is in bytes and goes to Dart as a double, so 4294967296
                        // becomes 4.294967296E9 on the Dart side, exact for any size below 2^53
                        // bytes.
                        result.success((double) memInfo.totalMem);
                    } else {
                        result.notImplemented();
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/hms-push-initial-message").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, Result result) {
                    if (call.method.equals("getHmsPushInitialMsg")) {
                        // Returns the DATA string captured in onCreate, or null when the app was
                        // not opened with one.
                        result.success(initialMessage);
                    } else {
                        result.notImplemented();
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/keyboard").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, Result result) {
                    if (call.method.equals("getKeyboardLangs")) {
                        result.success(readKeyboardLanguages());
                    } else {
                        result.notImplemented();
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/migration").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, Result result) {
                    // Both values come from the private preferences file "belnedex.com.belnedex": a
                    // string or null, and a boolean that defaults to false.
                    if (call.method.equals("getNwToken")) {
                        result.success(readNwTokenFromPrefs(getContext()));
                    }
                    else if (call.method.equals("getDarkModeSetting")) {
                        result.success(readNightModeSetting(getContext()));
                    } else {
                        result.notImplemented();    
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/shareAsImage").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, Result result) {
                    if (call.method.equals("getShareAsImage")) {
                        // imageUrl is used as a local file path, not fetched; true is returned
                        // even when sharing failed, because shareImageFile catches its own
                        // exceptions.
                        shareImageFile(getContext(), call.argument("imageUrl"));
                        result.success(true);
                    } else {
                        result.notImplemented();
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/share-instagram-story").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, Result result) {
                    if (call.method.equals("shareInstagramStory")) {
                        // Both arguments are local file paths; true is returned whether or not
                        // Instagram was started.
                        shareImagesToInstagramStory(getContext(), call.argument("foregroundUrl"), call.argument("backgroundUrl"));
                        result.success(true);
                    } else {
                        result.notImplemented();
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.belnedex.flutter.plugin/share").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                    if (methodCall.method.equals("getShare")) {
                        // Arguments must be a map of strings; a missing "message" key puts a null
                        // text extra in the share intent.
                        Map<String, String> data = methodCall.arguments();
                        String message = data.get("message");
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // A null title gives the chooser its default heading.
                        startActivity(Intent.createChooser(sendIntent, null));
                        result.success(true);
                    } else {
                        result.notImplemented();
                    }
                }
            }
        );

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/system_info").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                    if (methodCall.method.equals("getAndroidVersion")) {
                        // The API level as an int, for example 35 on Android 15.
                        result.success(Build.VERSION.SDK_INT);
                    } else {
                        result.notImplemented();
                    }
                }
            }
        );

        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.android/native").setMethodCallHandler(
            new MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                    if (methodCall.method.equals("moveToBackground")) {
                        // Sends the whole task to the background without finishing the activity,
                        // so returning to the app resumes the same engine.
                        moveTaskToBack(true);
                        result.success(true);
                    } else {
                        result.notImplemented();
                    }
                }
            }
        );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draw edge-to-edge on Android 15 devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Lets content draw behind the status and navigation bars, so the Flutter side has to
            // apply the insets itself.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            // Set transparent system bars
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);

            // Ensure status/navigation bar icons are visible
            WindowCompat
                    .getInsetsController(getWindow(), getWindow().getDecorView())
                    .setAppearanceLightStatusBars(true);
        }

        // Reads DATA only when the intent and its extras exist; NotificationService sets this
        // extra when a tapped notification relaunches the app with a cleared task.
        if(getIntent() != null ) {
            if(getIntent().getExtras() != null) {
                initialMessage = getIntent().getExtras().getString("DATA");
            }
        }
    }

    /**
     * Non-static so it can reach pendingResults, flutterEngine and the activity; the instance is
     * created and registered in configureFlutterEngine.
     */
    public class HuaweiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if("com.belnedex.android.NEW_TOKEN_RECEIVED".equals(action)) {
                    String token = intent.getStringExtra("DATA");
                    // Assumes getHmsPushToken was called first; the oldest waiting Result
                    // receives the token.
                    pendingResults.poll().success(token);
                }
                else if("com.belnedex.android.NOTIFICATION_RECEIVED".equals(action)) {
                    // Expects the DATA extra to be a RemoteMessage; each one is handled by a fresh
                    // NotificationService, which keeps no state between messages.
                    RemoteMessage remoteMessage = (RemoteMessage) intent.getExtras().get("DATA");
                    NotificationService notificationService = new NotificationService();
                    notificationService.handleRemoteMessage(MainActivity.this, remoteMessage);
                }
                else if("com.belnedex.android.NOTIFICATION_ON_TAPPED".equals(action)) {
                    try {
                        // The DATA string is parsed as a JSON object before it is sent, so a
                        // payload that is not an object throws, is logged, and neither reaches
                        // Dart nor brings the app forward.
                        new MethodChannel(flutterEngine.getDartExecutor(), "com.belnedex.flutter.plugin/hms-push-message").invokeMethod("getHmsPushMsg", new JSONObject(intent.getExtras().getString("DATA")).toString());

                        Intent launchIntent = context.getPackageManager()
                                                    .getLaunchIntentForPackage(context.getPackageName());
                        // REORDER_TO_FRONT brings the existing activity forward instead of
                        // creating a new one, after Dart has already received the payload.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(launchIntent);
                    }
                    catch (Exception e) {
                        Log.e("PushService", "NOTIFICATION_ON_TAPPED JSON error: "+e.getMessage());
                    }
                }

            }
        }
    }
}
