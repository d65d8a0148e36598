/*
 * Turns a push message's data payload into a system notification. handleRemoteMessage parses the
 * data as a JSON object, or the first object of a JSON array, and either posts it at once or, when
 * it has a media-url, downloads that image on a background task and posts from onPostExecute.
 * showNotification reads title, body, channelId, pushRowID and cttl from the payload and picks the
 * tap action by whether the app is in the foreground: a NOTIFICATION_ON_TAPPED broadcast for
 * MainActivity's receiver, or a fresh launch of MainActivity carrying the payload as DATA.
 */
package com.belnedex.android;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.push.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationService {
    public void handleRemoteMessage(Context context, RemoteMessage remoteMessage) {
        // Stays null when the data is neither an object nor an array, for example a bare string;
        // the opt call below then throws and the catch logs it, so nothing is shown.
        JSONObject dataObject = null;
        try {
            Object objectData = new JSONTokener(remoteMessage.getData()).nextValue();
            if (objectData instanceof JSONObject) {
                dataObject = (JSONObject)objectData;
            } else if (objectData instanceof JSONArray) {
                // Only the first element is used; an empty array or a non-object element throws
                // into the same catch.
                JSONArray objList = new JSONArray(remoteMessage.getData());
                dataObject = (JSONObject)objList.get(0);
            }
            if(dataObject.opt("media-url") != null) {
                new sendNotificationWithImage(context).execute(dataObject);
            }
            else {
                showNotification(context, dataObject, null);
            }
        } catch(Exception e) {
            Log.e("PushService", "JSON error : "+e.getMessage());
         }
    }    
    
    /**
     * Unknown or empty channel ids fall back to "News"; the name is what the system shows for the
     * channel in settings.
     */
    private String channelDisplayName(String channelID) {
        String name;
        switch (channelID) {
            case "belnedex_channel_id_morning":
                name = "Morning News";
                break;
            case "belnedex_channel_id_breaking":
                name = "Breaking News";
                break;
            case "belnedex_channel_id_evening":
                name = "Evening News";
                break;
            default:
                name = "News";
        }
        return name;
    }
        
    private void showNotification(Context context, JSONObject dataObject , Bitmap icon){
      Notification notification;
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      PendingIntent pendingIntent = null;
    
      Intent intent = new Intent("com.belnedex.android.NOTIFICATION_ON_TAPPED");
      intent.putExtra("DATA", dataObject.toString());
      intent.setPackage(context.getPackageName());
      // The request code is the notification id, so FLAG_UPDATE_CURRENT rewrites the DATA extra
      // only of the notification that this one replaces; the same holds for the activity intent
      // below.
      pendingIntent = PendingIntent.getBroadcast(context, dataObject.optInt("pushRowID"), intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Checked when the notification is posted, not when it is tapped.
      boolean isForeground = isAppInForeground(context.getApplicationContext(), context.getPackageName());
      if(!isForeground) {
        Intent i = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes MainActivity start fresh, so its onCreate reads DATA into
        // the initial message Dart asks for.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setAction("NOTIFICATION_ON_TAPPED");
        i.putExtra("DATA", dataObject.toString());

        pendingIntent = PendingIntent.getActivity(context, dataObject.optInt("pushRowID"), i,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }
      
      String title = dataObject.optString("title");
      String message = dataObject.optString("body");
      // For notification to come in group
      String channelId = dataObject.optString("channelId");
      // Getting Notification ID
      String rId = dataObject.optString("pushRowID");
      // pushRowID must be a decimal int: a missing key gives "" and a NumberFormatException, and
      // two pushes with "42" leave one notification because the second replaces the first.
      int notificationId = Integer.parseInt(rId);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose id already exists does not change its importance, so importance
        // only takes effect the first time each channelId is seen.
        NotificationChannel notificationChannel =
          new NotificationChannel(
          channelId,
          channelDisplayName(channelId),
          importance);
        notificationManager.createNotificationChannel(notificationChannel);
        notification = new Notification.Builder(context)
          .setSmallIcon(R$drawable.smallIconRes)
          .setLargeIcon(icon)
          .setChannelId(channelId)
          .setContentTitle(title)
          .setContentText(message)
          .setCategory(Notification.CATEGORY_ALARM)
          .setAutoCancel(true)
          .setStyle(new Notification.BigPictureStyle().bigPicture(icon))
          .setVisibility(Notification.VISIBILITY_PUBLIC)
          .setTimeoutAfter(dataObject.optLong("cttl"))
          .setWhen(Calendar.getInstance().getTimeInMillis())
          .setShowWhen(true)
          .setContentIntent(pendingIntent).build();
      } else {
        // Below API 26 there are no channels, so channelId is not used in this branch.
        notification = new NotificationCompat.Builder(context)
          .setSmallIcon(R$drawable.smallIconRes)
          .setLargeIcon(icon)
          .setContentTitle(title)
          .setContentText(message)
          .setCategory(Notification.CATEGORY_ALARM)
          .setAutoCancel(true)
          .setStyle(
            new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title))        
          .setPriority(NotificationCompat.PRIORITY_MAX) 
          .setLights(
            Color.GREEN, 300, 100)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
          .setTimeoutAfter(dataObject.optLong("cttl"))
          .setWhen(Calendar.getInstance().getTimeInMillis())
          .setShowWhen(true)
          .setContentIntent(pendingIntent)
          .build();
      }
      notificationManager.notify(notificationId, notification);
    }

    /**
     * doInBackground runs off the main thread and onPostExecute on it; the payload is stored in
     * dataObject by the first and read by the second, an order AsyncTask guarantees.
     */
    private class sendNotificationWithImage extends AsyncTask < JSONObject, Void, Bitmap > {
        Context context;
        JSONObject dataObject;
        public sendNotificationWithImage(Context context) {
             this.context = context;
           }
        @Override
        protected Bitmap doInBackground(JSONObject...dataObjects) {
           Bitmap bmp = null;
           dataObject = dataObjects[0];
           try {
             URL url = new URL(dataObject.optString("media-url"));
             HttpURLConnection conn = (HttpURLConnection) url.openConnection();
             conn.setDoInput(true);
             conn.connect();
             InputStream input = conn.getInputStream();
             // A network error, or a response that is not a decodable image, leaves bmp null and
             // the notification is still posted without a picture.
             bmp = BitmapFactory.decodeStream(input);
             input.close();
             conn.disconnect();
           } catch(MalformedURLException e) {
            e.printStackTrace();
          } catch(IOException e) {
            e.printStackTrace();
          }
           return bmp;
         }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
           super.onPostExecute(bitmap);
           showNotification(context, dataObject, bitmap);
         }
      }
    
    
    /**
     * True only when a process named exactly packageName has importance
     * RunningAppProcessInfo.IMPORTANCE_FOREGROUND; a process name with a suffix such as ":remote"
     * does not match, and a null list means false.
     */
    boolean isAppInForeground(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> processIterator = processes.iterator();
   
            while(true) {
                ActivityManager.RunningAppProcessInfo process;
                do {
                    do {
                        if (!processIterator.hasNext()) {
                            return false;
                        }
   
                        process = processIterator.next();
                    } while(!process.processName.equals(packageName));
                } while(process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
   
                return true;
            }
        } else {
            return false;
        }
    }

}
