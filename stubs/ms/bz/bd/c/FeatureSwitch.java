/*
 * Stand-in for the security SDK's native feature switch (its native library, which can't be had):
 * MetaSecCore may turn it off from a config's extraParams.
 */
package ms.bz.bd.c;

public final class FeatureSwitch {
    public static boolean enabled = true;
}
