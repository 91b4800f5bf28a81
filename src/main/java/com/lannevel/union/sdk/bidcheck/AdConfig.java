package com.lannevel.union.sdk.bidcheck;

/** The inputs of AdGuard's native check: the config string from the slot config and the ad's package. */
public class AdConfig {

    /**
     * Static: one value each for the whole process, overwritten by every write.
     */
    public static String list;
    public static String mCpk;
}
