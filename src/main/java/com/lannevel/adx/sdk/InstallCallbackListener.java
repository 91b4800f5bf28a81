package com.lannevel.adx.sdk;

import java.util.Map;

/** Told of the ads' app download and install events (101: an app downloaded and not installed), with the app's info. */
public interface InstallCallbackListener {

    void onAdEvent(int event, String source, Map<String, String> info);
}
