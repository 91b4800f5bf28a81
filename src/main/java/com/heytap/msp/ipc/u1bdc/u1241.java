/*
 * Formats tagged log lines and passes them to the static u14c3 sink field; while that field is
 * null, or the message is empty, nothing is logged. Each public method fixes a priority (debug,
 * error or verbose) and calls the private writer, which prefixes the caller's tag as "[tag]:" and
 * sends every piece under the fixed tag ProcessBridge.
 */
package com.heytap.msp.ipc.u1bdc;

import android.text.TextUtils;
import android.util.Log;

public class u1241
{
  private static u14c3 ᯜ;
  
  private static String Λ(String tag, String message)
  {
    return "[" + tag + "]:" + message;
  }
  
  public static void ࢩ(String tag, String message)
  {
    ᯜ(Log.DEBUG, tag, message, null);
  }
  
  public static void ရ(String tag, String message)
  {
    ᯜ(Log.ERROR, tag, message, null);
  }
  
  // Long messages are printed in chunks of 1100 characters.
  private static void ᯜ(int priority, String tag, String message, Throwable throwable)
  {
    if (ᯜ == null) {
      return;
    }
    if (TextUtils.isEmpty(message)) {
      return;
    }
    String text = Λ(tag, message);
    if (throwable != null) {
      text = text + "\n" + Log.getStackTraceString(throwable);
    }
    // A text of 2500 characters gives 2 full chunks, so it goes out as 0–1100, 1100–2200, then the
    // 2200–2500 rest. A text of exactly 1100 goes out once, with no empty tail, because end equals
    // length.
    int length = text.length();
    int chunks = length / 1100;
    if (chunks > 0) {
      ᯜ.ᯜ(priority, "ProcessBridge", text.substring(0, 1100));
      int end = 1100;
      for (int i = 1; i < chunks; i++) {
        int next = end + 1100;
        ᯜ.ᯜ(priority, "ProcessBridge", text.substring(end, next));
        end = next;
      }
      if (end != length) {
        ᯜ.ᯜ(priority, "ProcessBridge", text.substring(end, length));
      }
    } else {
      ᯜ.ᯜ(priority, "ProcessBridge", text);
    }
  }
  
  public static void ᯜ(String tag, String message)
  {
    ᯜ(Log.VERBOSE, tag, message, null);
  }
  
  public static void ᯜ(String tag, String message, Throwable throwable)
  {
    ᯜ(Log.ERROR, tag, message, throwable);
  }
}
