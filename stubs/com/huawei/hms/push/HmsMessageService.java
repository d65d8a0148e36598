/*
 * Stand-in for HMS Push's HmsMessageService (the HMS push server is not served): the service to
 * which HMS delivers the app's push messages through onMessageReceived.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
