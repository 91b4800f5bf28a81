/*
 * Stand-in for the CSJ SDK's ad manager, which can't be had: it keeps what the app registers.
 */
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {

    public final List<Object> registered = new ArrayList<>();

    public void register(Object object) {
        registered.add(object);
    }
}
