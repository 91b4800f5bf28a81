/*
 * Stand-in for the GDT SDK's express (template) ad loader, which can't be had: a load answers with
 * a view of the unit's ad from the inventory, or GDT's no-ad error.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.AdBase;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

public class NativeExpressAD {

    private final Context context;
    private final String unitId;
    private final NativeExpressADListener listener;
    public final ADSize size;
    public VideoOption videoOption;

    public interface NativeExpressADListener {

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onNoAD(AdError error);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);
    }

    public NativeExpressAD(Context context, ADSize size, String unitId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.unitId = unitId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    /** The inventory holds one ad per unit, so a load gives at most one whatever the count. */
    public void loadAD(int count) {
        NativeUnifiedADData data = new NativeUnifiedADData();
        // The listener hears before loadAD returns, unlike GDT, which answers after its request.
        if (data.load(unitId)) {
            listener.onADLoaded(Collections.singletonList(new NativeExpressADView(context, data)));
        } else {
            listener.onNoAD(AdBase.noAd(unitId));
        }
    }
}
