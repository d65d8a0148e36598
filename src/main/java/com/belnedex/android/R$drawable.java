/*
 * Holds drawable resource ids; smallIconRes is the notification small icon in NotificationService.
 */
package com.belnedex.android;

public abstract class R$drawable {
  public static int drawable7f080120 = 0x7f080120;
  public static int drawable7f08013a = 0x7f08013a;
  public static int smallIconRes = 0x7f08013e;
  public static int drawable7f0801c1 = 0x7f0801c1;
}
