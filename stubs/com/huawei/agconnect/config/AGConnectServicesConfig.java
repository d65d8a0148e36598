/*
 * Stand-in for AppGallery Connect's AGConnectServicesConfig (not served): reads the app's
 * assets/agconnect-services.json and answers a value by its "a/b" path, or null where the path
 * leads nowhere.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AGConnectServicesConfig {
    private final JSONObject config;

    private AGConnectServicesConfig(JSONObject config) {
        this.config = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new AGConnectServicesConfig(new JSONObject(bytes.toString(StandardCharsets.UTF_8.name())));
        } catch (IOException | JSONException e) {
            return new AGConnectServicesConfig(new JSONObject());
        }
    }

    public String getString(String path) {
        JSONObject node = config;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1 && node != null; i++) {
            node = node.optJSONObject(keys[i]);
        }
        return node == null ? null : node.optString(keys[keys.length - 1], null);
    }
}
