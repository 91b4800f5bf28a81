package com.lannevel.adx.sdk;

/** Told about the app download that a click on an exchange ad starts. */
public interface LiquidAdDownloadListener {
}
