/*
 * Decides which ad-download channel should install a downloaded package, and registers the
 * download listeners for those channels. installApp skips empty or already-installed packages. It
 * then looks for stored download records under the keys "gdt_download_<package>" and
 * "tt_download_<package>" through the shared preferences helper. A record in only one place picks
 * that channel; records in both places are settled by getLatestDownloadSource, which compares
 * their "download_timestamp" values. isSourceAllowed checks the ad manager's uninstall_pkg_source
 * list and gates the TT listener registration, and every method catches its own exceptions.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdManager;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.adapter.GdtAdapter;
import com.lannevel.union.sdk.adapter.TtAdHandler;
import com.lannevel.union.sdk.adapter.TtAppDownloadListener;
import com.lannevel.union.sdk.adapter.DownloadSourceManager;

import java.util.HashMap;
import java.util.List;

/**
 * 下载工具类
 */
public class DownloadUtils {
	
	/**
	 * 初始化下载监听器
	 * 注册头条和优量汇下载监听器
	 * 
	 * @param activity Activity对象，用于注册下载监听器
	 */
	public static void initDownloadListeners(Activity activity) {
		// GdtAdapter.initApkManager runs first, and if it throws, the TT registration and
		// DownloadSourceManager.init are both skipped because they share this try. A failure
		// inside the inner TT block does not stop DownloadSourceManager.init.
		try {
			// 初始化GDT下载管理器
			GdtAdapter.initApkManager(activity);
			
			// 初始化头条下载监听器
			try {
				// 检查是否允许头条回调
				if (isSourceAllowed("tt")) {
					// Registration happens only when "tt" is in the configured source list, so
					// with no ad manager or an empty list no TT listener is registered.
					TTAdSdk.getAdManager().register(new TtAppDownloadListener(activity));
				}
			} catch (Exception e) {
			}
			
			// 初始化下载源管理器
            DownloadSourceManager.init();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 安装应用
	 * 根据包名查找对应的下载信息并启动安装
	 * 支持GDT和TT两个平台的下载信息冲突检测和优先级选择
	 * 
	 * @param context Context对象
	 * @param packageName 应用包名
	 */
	public static void installApp(Context context, String packageName) {
		// A null or empty package name returns before any preferences are read.
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		
		try {
			// 检查应用是否已安装
			if (PkgInstallUtils.isAPKInstalled(packageName)) {
				// A package that is already installed needs no record lookup or install call.
				return;
			}
			
			// 同时检查GDT和TT两个地方是否有对应包名的信息
			boolean hasGdtInfo = hasGDTDownloadInfo(context, packageName);
			// Both lookups always run so that the case where both channels hold a record can be
			// detected.
			boolean hasTtInfo = hasTTDownloadInfo(context, packageName);
			
			// 如果两个地方都有信息，则进行包名冲突检测和比较
			if (hasGdtInfo && hasTtInfo) {
				// 获取最近的下载源信息
				String latestSource = getLatestDownloadSource(context, packageName);
				
				// 使用最近下载的方式进行安装
				if ("gdt".equals(latestSource)) {
					// If latestSource is null, for example because a record vanished between the
					// checks or the lookup threw, neither branch matches and nothing is installed.
					GdtAdapter.installApk(packageName);
				} else if ("tt".equals(latestSource)) {
					TtAdHandler.installApk(context, packageName);
				}
			}
			// 如果只在GDT中有信息，使用GDT安装
			else if (hasGdtInfo) {
				GdtAdapter.installApk(packageName);
			}
			// 如果只在TT中有信息，使用TT安装
			else if (hasTtInfo) {
				TtAdHandler.installApk(context, packageName);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 检查是否有GDT下载信息
	 * @param context Context对象，用于访问SharedPreferences
	 * @param packageName 待检查的包名
	 * @return 如果有GDT下载信息返回true，否则返回false
	 */
	public static boolean hasGDTDownloadInfo(Context context, String packageName) {
		try {
			// For package "com.example.app" this reads the map stored under
			// "gdt_download_com.example.app".
			String gdtKey = "gdt_download_" + packageName;
			HashMap<String, String> gdtInfo = SharedPreferencesHelper.getInstance(context).getHashMap(gdtKey);
			// A missing map and an empty map both count as no record.
			return gdtInfo != null && !gdtInfo.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 检查是否有TT下载信息
	 * @param context Context对象，用于访问SharedPreferences
	 * @param packageName 待检查的包名
	 * @return 如果有TT下载信息返回true，否则返回false
	 */
	public static boolean hasTTDownloadInfo(Context context, String packageName) {
		try {
			String ttKey = "tt_download_" + packageName;
			HashMap<String, String> ttInfo = SharedPreferencesHelper.getInstance(context).getHashMap(ttKey);
			return ttInfo != null && !ttInfo.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 获取包名对应的最近下载源信息
	 * 比较GDT和TT两个地方的下载时间，返回最近下载的类型
	 * @param context Context对象，用于访问SharedPreferences
	 * @param packageName 待检查的包名
	 * @return "gdt"表示GDT更近，"tt"表示TT更近或时间相同，两处都没有信息时返回null
	 */
	private static String getLatestDownloadSource(Context context, String packageName) {
		try {
			// 获取GDT下载信息
			String gdtKey = "gdt_download_" + packageName;
			HashMap<String, String> gdtInfo = SharedPreferencesHelper.getInstance(context).getHashMap(gdtKey);
			
			// 获取TT下载信息
			String ttKey = "tt_download_" + packageName;
			HashMap<String, String> ttInfo = SharedPreferencesHelper.getInstance(context).getHashMap(ttKey);
			
			// 如果只有其中一个有信息，直接返回
			if (ttInfo != null && !ttInfo.isEmpty() && (gdtInfo == null || gdtInfo.isEmpty())) {
				// TT has a record and GDT has none, so no timestamp comparison is needed.
				return "tt";
			}
			if (gdtInfo != null && !gdtInfo.isEmpty() && (ttInfo == null || ttInfo.isEmpty())) {
				return "gdt";
			}
			
			// 如果两个都没有信息，返回null
			if (ttInfo == null || ttInfo.isEmpty() || gdtInfo == null || gdtInfo.isEmpty()) {
				// Reached only when neither map has data, since the one-sided cases already
				// returned.
				return null;
			}
			
			// 两个都有信息，比较下载时间
			long ttDownloadTime = 0;
			// Both times default to 0 when the field is absent or not a valid long, so a bad
			// timestamp loses to any positive one.
			long gdtDownloadTime = 0;
			
			try {
				String ttTimestamp = ttInfo.get("download_timestamp");
				if (ttTimestamp != null) {
					ttDownloadTime = Long.parseLong(ttTimestamp);
				}
			} catch (Exception e) {
			}
			
			try {
				String gdtTimestamp = gdtInfo.get("download_timestamp");
				if (gdtTimestamp != null) {
					gdtDownloadTime = Long.parseLong(gdtTimestamp);
				}
			} catch (Exception e) {
			}
			
			// 返回时间更晚的下载源
			return ttDownloadTime >= gdtDownloadTime ? "tt" : "gdt";
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 检查指定的包源是否允许回调
	 * 通过检查LiquidAdManager配置中的uninstall_pkg_source列表来判断
	 * 如果source不在列表中，则不进行回调
	 * 
	 * @param source 源类型（如 "tt"）
	 * @return 如果允许回调返回true，否则返回false
	 */
	public static boolean isSourceAllowed(String source) {
		try {
			if (TextUtils.isEmpty(source)) {
				// A null or empty source is never allowed.
				return false;
			}
			
			// 获取LiquidAdManager实例
			LiquidAdManager adxManager = AdTool.getAdTool().getAdxManager();
			if (adxManager == null) {
				return false;
			}
			
			// 获取包源配置列表
			List<String> allowedSources = adxManager.getUninstall_pkg_source();
			if (allowedSources == null || allowedSources.isEmpty()) {
				// An empty or missing list denies every source, rather than allowing all of them.
				return false;
			}
			
			// 检查source是否在允许列表中
			boolean isAllowed = allowedSources.contains(source);
			
			// The match uses String.equals, so it is exact and case-sensitive: "TT" does not match
			// "tt".
			return isAllowed;
		} catch (Exception e) {
			return false;
		}
	}
}
