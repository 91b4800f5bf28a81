/*
 * Empty base class for the banner preloader; it declares no members.
 */
package com.lannevel.union.sdk.banner;

public class AdCacheBase {
}
