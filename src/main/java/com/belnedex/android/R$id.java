/*
 * Holds integer view ids, each field named after its own hex value. The fields are static but not
 * final, so Java reads them at run time instead of inlining them as compile-time constants.
 */
package com.belnedex.android;

public abstract class R$id {
  public static int id7f0a0048 = 0x7f0a0048;
  public static int id7f0a00ff = 0x7f0a00ff;
  public static int id7f0a0100 = 0x7f0a0100;
  public static int id7f0a0101 = 0x7f0a0101;
  public static int id7f0a0106 = 0x7f0a0106;
  public static int id7f0a0181 = 0x7f0a0181;
  public static int id7f0a01c2 = 0x7f0a01c2;
  public static int id7f0a01c3 = 0x7f0a01c3;
  public static int id7f0a01c4 = 0x7f0a01c4;
  public static int id7f0a01c5 = 0x7f0a01c5;
  public static int id7f0a01eb = 0x7f0a01eb;
  public static int id7f0a01f8 = 0x7f0a01f8;
  public static int id7f0a0276 = 0x7f0a0276;
  public static int id7f0a0277 = 0x7f0a0277;
  public static int id7f0a0278 = 0x7f0a0278;
  public static int id7f0a0279 = 0x7f0a0279;
  public static int id7f0a027a = 0x7f0a027a;
}
