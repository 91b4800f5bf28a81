/*
 * Log sink taking a priority, tag and message and returning an int.
 */
package com.heytap.msp.ipc.u1bdc;

public abstract interface u14c3
{
  public abstract int ᯜ(int priority, String tag, String message);
}
