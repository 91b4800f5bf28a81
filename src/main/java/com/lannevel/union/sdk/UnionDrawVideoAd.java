package com.lannevel.union.sdk;

import java.util.List;

/** A draw (full-screen vertical feed) video ad of any network. */
public interface UnionDrawVideoAd extends UnionAd {

    /**
     * A load may deliver several draw ads at once, as one list.
     */
    interface UnionDrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionDrawVideoAd> ads);
    }
}
