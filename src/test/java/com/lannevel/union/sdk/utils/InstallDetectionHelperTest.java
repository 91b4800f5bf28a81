package com.lannevel.union.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.report.AdEventReporter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Attributing an app's install to the ad whose click led to it. */
@RunWith(RobolectricTestRunner.class)
public class InstallDetectionHelperTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /**
     * An app installed after its GDT ad was clicked is attributed once, from GDT's cache (install
     * type 2), when the install broadcast reaches InstalledReceiver.
     */
    @Test
    public void anAppInstalledAfterItsAdWasClickedIsAttributedToTheAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdUnionTool.getAdTool().init(app, null);
        AdPayload ad = new AdPayload(1001, "gdt_reward_1");
        ad.source = "gdt";
        ad.packageName = "com.example.castletd";
        // The click is reported before the ad is cached under its package, as a click comes before
        // an install.
        AdEventReporter.reportAdClick(ad);
        GdtAdapter.cacheAdInfo(ad.packageName, ad);
        PackageInfo installed = new PackageInfo();
        installed.packageName = ad.packageName;
        // The package must be in the shadow package manager for the receiver to find it installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The broadcast as Android sends it. The receiver's check runs at most once a second, so it
        // comes again until the ad is attributed.
        AdxServer.waitFor(() -> {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.packageName)));
            shadowOf(Looper.getMainLooper()).idle();
            // A package stays in pendingInstalls until its install is attributed.
            return !InstalledReceiver.pendingInstalls.containsKey(ad.packageName);
        });

        JSONObject params = server.events("ad_installed", 1).get(0);
        // install_sr 1 and install_type 2 (found in GDT's cache), tied to the clicked ad by its
        // uuid.
        assertEquals("1 2 " + ad.uuid, params.getString("install_sr") + " " + params.getString("install_type") + " " + params.getString("uuid"));
        assertEquals(ad.packageName, server.events("installed_callback", 1).get(0).getString("download_pkg_name"));
        assertFalse(InstalledReceiver.pendingInstalls.containsKey(ad.packageName));
        // The attribution already removed GDT's cached entry, so a second removal returns false.
        assertFalse(GdtAdapter.removeAdInfo(ad.packageName, 2));
    }

    /** A network's download record, kept in prefs under its name and the package, is what DownloadUtils finds for an install. */
    @Test
    public void downloadRecordsAreFoundPerNetworkAndPackage() {
        Application app = RuntimeEnvironment.getApplication();
        AdUnionTool.getAdTool().init(app, null);
        HashMap<String, String> record = new HashMap<>();
        record.put("package_name", "com.example.lingoday");
        record.put("download_timestamp", String.valueOf(System.currentTimeMillis()));
        // Prefs key: the network's name, "_download_", then the package.
        SharedPreferencesHelper.getInstance(app).putHashMap("gdt_download_com.example.lingoday", record);

        assertTrue(DownloadUtils.hasGDTDownloadInfo(app, "com.example.lingoday"));
        assertFalse(DownloadUtils.hasTTDownloadInfo(app, "com.example.lingoday"));
        // A record is found only under its own package.
        assertFalse(DownloadUtils.hasGDTDownloadInfo(app, "com.example.clearsky"));
        assertTrue(DownloadUtils.isSourceAllowed("gdt"));
        // Of these two sources, only gdt is allowed.
        assertFalse(DownloadUtils.isSourceAllowed("ks"));
    }
}
