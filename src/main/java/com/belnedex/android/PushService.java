/*
 * The app's HMS push service: each message HMS delivers is broadcast as NOTIFICATION_RECEIVED with
 * the message as DATA, for MainActivity's receiver to hand to NotificationService.
 */
package com.belnedex.android;

import android.content.Intent;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class PushService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent broadcast = new Intent("com.belnedex.android.NOTIFICATION_RECEIVED");
        broadcast.putExtra("DATA", remoteMessage);
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }
}
