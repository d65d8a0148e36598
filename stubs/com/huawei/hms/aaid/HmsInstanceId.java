/*
 * Stand-in for HMS Core's HmsInstanceId (the HMS push server is not served): the token is derived
 * from the app id, the scope and the package, the same for the same three; a missing app id, or
 * no network to reach the push server, throws ApiException, as HMS fails then.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.net.ConnectivityManager;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException("missing app id");
        }
        if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
            throw new ApiException("no network");
        }
        String key = appId + "/" + scope + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
