/*
 * Fetches the Huawei push token on a background thread, using the app id read from the AGConnect
 * config. A non-empty token is broadcast to this app's own package with the NEW_TOKEN_RECEIVED
 * action and the token in the DATA extra. An ApiException is only logged.
 */
package com.belnedex.android;

import android.content.Intent;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

final class TokenFetchThread extends Thread {
    final MainActivity activity;

    TokenFetchThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String appId = AGConnectServicesConfig.fromContext(this.activity.getApplicationContext()).getString("client/app_id");
            // getToken is a blocking call, which is why it runs inside this thread's run method.
            String token = HmsInstanceId.getInstance(this.activity).getToken(appId, "HCM");
            // An empty token sends no broadcast, so receivers only ever get a non-empty token.
            if ("".equals(token)) {
                return;
            }
            Intent broadcast = new Intent("com.belnedex.android.NEW_TOKEN_RECEIVED");
            broadcast.putExtra("DATA", token);
            // Setting the package limits delivery to receivers in this app.
            broadcast.setPackage(activity.getPackageName());

            // send new token to MainActivity
            Log.e("HMS TOKEN", "get huawei push token");
            activity.sendBroadcast(broadcast);
        } catch (ApiException e) {
            Log.e("HMS TOKEN", "get token failed, " + e);
        }
    }
}
