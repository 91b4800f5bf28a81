/*
 * Stand-in for the GDT SDK's banner view, which can't be had: a load answers with the unit's ad
 * from the inventory, or GDT's no-ad error; notices records what the project told the ad. The ad's
 * JSON sits at a (two classes up, a), c, d, e, b, a, j (M one class up), where the project reads
 * it.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import adnet.Node;

import com.qq.e.comm.AdBase;

import java.util.List;

public class UnifiedBannerView extends FrameLayout {

    private final String unitId;
    private final UnifiedBannerADListener listener;
    private final AdBase data = new AdBase();
    private Object a;
    public final List<String> notices = data.notices;
    public int refresh;

    public UnifiedBannerView(Activity activity, String unitId, UnifiedBannerADListener listener) {
        super(activity);
        this.unitId = unitId;
        this.listener = listener;
    }

    /**
     * The period is only kept and the banner never reloads, unlike GDT, which reloads on it.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    /**
     * Answers before loadAD returns, unlike GDT, which answers after its network request.
     */
    public void loadAD() {
        if (data.load(unitId)) {
            a = Node.put(null, "^^a c d e b a j ^M", AdBase.json(data.ad));
            listener.onADReceive();
        } else {
            listener.onNoAD(AdBase.noAd(unitId));
        }
    }

    public int getECPM() {
        return data.getECPM();
    }

    public String getECPMLevel() {
        return data.getECPMLevel();
    }

    public void sendWinNotification(int price) {
        data.sendWinNotification(price);
    }

    public void sendLossNotification(int price, int reason, String winner) {
        data.sendLossNotification(price, reason, winner);
    }
}
