package com.volcengine.mobsecBiz.metasec.token;

/** The callback MetaSecCore hands to device registration; the registration calls nothing on it. */
final class InstallCallback {
}
