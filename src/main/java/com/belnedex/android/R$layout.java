/*
 * Holds layout resource ids, each field named after its own hex value.
 */
package com.belnedex.android;

public abstract class R$layout {
  public static int layout7f0d014a = 0x7f0d014a;
  public static int layout7f0d028e = 0x7f0d028e;
  public static int layout7f0d028f = 0x7f0d028f;
}
