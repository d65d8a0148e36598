/*
 * Stand-in for HMS Core's HmsInstanceId (the HMS push server is not served): the token is derived
 * from the app id, the scope and the package, the same for the same three; a missing app id
 * throws ApiException, as HMS refuses it.
 */
package com.huawei.hms.aaid;

import android.content.Context;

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
        String key = appId + "/" + scope + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
