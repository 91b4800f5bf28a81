/*
 * Two hooks with pass-through defaults that return the given item or list unchanged.
 */
package com.heytap.msp.ipc.u1bdc;

import android.content.Context;

import com.heytap.msp.ipc.bridge.u6cc;

import java.util.List;

public abstract interface u1873
{
  public default u6cc ᯜ(Context context, u6cc item)
  {
    return item;
  }
  
  public default List<u6cc> a_(Context context, List<u6cc> items)
  {
    return items;
  }
}
