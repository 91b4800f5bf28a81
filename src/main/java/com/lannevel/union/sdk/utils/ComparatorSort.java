package com.lannevel.union.sdk.utils;

import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.union.sdk.UnionAd;

import java.util.Comparator;

/** Orders waterfall entries and cached ads by cpm, highest first; a cpm that is no number counts as 0. */
public class ComparatorSort implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // o2 goes before o1 to give descending order, so a cpm of "3.5" sorts ahead of "2".
        return Double.compare(cpm(o2), cpm(o1));
    }

    private static double cpm(Object o) {
        try {
            // An object that is neither a So nor a UnionAd throws ClassCastException, which is not
            // caught.
            return Double.parseDouble(o instanceof So ? ((So) o).getCpm() : ((UnionAd) o).getCpm());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
