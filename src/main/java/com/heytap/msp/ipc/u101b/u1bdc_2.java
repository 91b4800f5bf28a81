package com.heytap.msp.ipc.u101b;

import android.content.Context;

import com.heytap.msp.ipc.bridge.u6cc;

import java.util.List;

// Picks one entry out of a list of candidates.
public abstract interface u1bdc_2
{
  /**
   * Receives the context and the full candidate list, and returns the chosen entry.
   */
  public abstract u6cc ᯜ(Context context, List<u6cc> candidates);
}
