/*
 * Polls for pending ad-driven installs and completes the ones that have happened.
 * checkPendingInstalls is limited to one pass per second by a static timestamp that every instance
 * shares. Each pass walks a snapshot of the keys in InstalledReceiver.pendingInstalls and asks
 * PackageManager whether each package exists. For each installed one it runs onAppInstalled and
 * drops the entry. onAppInstalled marks the package as handled, removes its ad records from four
 * adapters, then notifies InstalledReceiver and reports the four removal results.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lannevel.union.sdk.adapter.DownloadSourceManager;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.KsAdLoader;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.ad.AdPayload;

import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Install detection helper for handling app installation detection
 */
public class InstallDetectionHelper {
    /**
     * Taken from the context passed to the constructor and used for every installed-package query.
     */
    private PackageManager packageManager;
    private static final long MIN_DETECTION_INTERVAL = 1000; // Minimum detection interval (milliseconds)
    /**
     * Being static, this throttle is shared by all instances; it starts at 0, so the first call
     * always passes.
     */
    private static long lastDetectionTime = 0;
    
    public InstallDetectionHelper(Context context) {
        this.packageManager = context.getPackageManager();
    }
    
    /**
     * Check pending apps for installation
     */
    public void checkPendingInstalls() {
        try {
            // Frequency control
            if (!shouldPerformDetection()) {
                // A throttled call is simply dropped and not retried later; the next caller after
                // the interval does the work.
                return;
            }
            
            // Check InstalledReceiver pending apps
            checkHelperInstalls();
        } catch (Exception e) {
            new StringBuilder("checkPendingInstalls error: ").append(e.getMessage());
        }
    }
    
    /**
     * Check InstalledReceiver pending apps
     */
    private void checkHelperInstalls() {
        // A null or empty map means there is nothing to poll.
        if (InstalledReceiver.pendingInstalls == null || InstalledReceiver.pendingInstalls.isEmpty()) {
            return;
        }
        try {
            int checkedCount = 0;
            int installedCount = 0;
            
            // Create copy to avoid concurrent modification
            HashSet<String> pkgList = new HashSet<>(InstalledReceiver.pendingInstalls.keySet());
            
            // A key removed from the live map after the snapshot was taken yields a null payload
            // below and is skipped.
            for (String packageName : pkgList) {
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                
                // Get AdInfo object from map
                AdPayload helperAdInfo = InstalledReceiver.pendingInstalls.get(packageName);
                
                // Entries whose payload is null or whose app is not yet installed stay pending for
                // a later pass.
                if (helperAdInfo != null && isAppInstalled(packageName)) {
                    onAppInstalled(packageName, helperAdInfo);
                    // The entry is removed even when onAppInstalled returned early for an
                    // already-handled package, so it is not polled again.
                    InstalledReceiver.pendingInstalls.remove(packageName);
                    installedCount++;
                }
                // Counts every non-empty key, installed or not.
                checkedCount++;
            }
            
            if (checkedCount > 0) {
                new StringBuilder(" detection result: ").append(installedCount).append("/").append(checkedCount).append(" installed");
            }
        } catch (Exception e) {
            new StringBuilder("checkHelperInstalls error  : ").append(e.getMessage());
        }
    }
    
    /**
     * Check if app is installed
     */
    private boolean isAppInstalled(String packageName) {
        try {
            // Flags 0 asks only whether the package exists; NameNotFoundException is the
            // not-installed signal.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            new StringBuilder("isAppInstalled error for ").append(packageName).append(": ").append(e.getMessage());
            // Any other error is treated as not installed, which leaves the entry pending for the
            // next pass.
            return false;
        }
    }
    
    /**
     * Handle app installation callback
     */
    private void onAppInstalled(String packageName, AdPayload helperAdInfo) {
        try {
            // Skip packages that were already handled
            if (InstalledReceiver.isPackageHandled(packageName)) {
                // A package already marked as handled gets no record removal and no report, which
                // keeps repeat detections from reporting twice.
                return;
            }
            
            // Mark package as processed
            InstalledReceiver.markPackageHandled(packageName);
            
            // Remove advertisement information corresponding to packageName
            boolean ttResult = TtAdHandler.removeAdInfo(packageName, 2);
            // All four removals run whatever the earlier results are, and their booleans are
            // passed on to reportInstallResult.
            boolean gdtResult = GdtAdapter.removeAdInfo(packageName, 2);
            boolean sspResult = DownloadSourceManager.removeAdInfo(packageName, 2);
            boolean ksResult = KsAdLoader.evictCachedAd(packageName, 2);

			InstalledReceiver.handlePackageInstalled(packageName);
			InstalledReceiver.reportInstallResult(packageName, ttResult, gdtResult, ksResult, sspResult);

            new StringBuilder("App installed via lifecycle detection - Package: ").append(packageName)
					.append(", AdInfo: ").append(helperAdInfo != null ? helperAdInfo.toString() : "null");
        } catch (Exception e) {
            new StringBuilder("onAppInstalled callback error: ").append(e.getMessage());
        }
    }
    
    /**
     * Check if detection should be performed (frequency control)
     */
    private boolean shouldPerformDetection() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastDetectionTime < MIN_DETECTION_INTERVAL) {
            return false;
        }
        // The timestamp moves only on passes that are allowed. For example, after a pass at 5000
        // ms a call at 5600 is rejected, and a call at 6000 passes because 6000 − 5000 is not less
        // than 1000.
        lastDetectionTime = currentTime;
        return true;
    }
    
    /**
     * Get map size safely
     */
    private int getMapSize(WeakHashMap<String, AdPayload> map) {
        // A null map counts as size 0.
        return map != null ? map.size() : 0;
    }
    
    /**
     * Get the number of pending apps to detect
     */
    public int getPendingAppCount() {
        int count = 0;
        try {
            count += getMapSize(InstalledReceiver.pendingInstalls);
        } catch (Exception e) {
            new StringBuilder("getPendingAppCount error: ").append(e.getMessage());
        }
        // Returns 0 if reading the map size throws.
        return count;
    }
}
