package com.lannevel.union.sdk.waterfall;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * Callbacks through which an ad-loading strategy is driven for one slot.
 */
public interface AdLoadStrategy {


    void onStart();

    void onFail(String errorInfo);

    void onAdLoaded(Object rewardAd);

    void startLoad(String loadError);

    /**
     * adId picks the source. An implementation may ignore it, as the waterfall does.
     */
    void loadAd(String adId,String loadError);

    void onBiddingResult(List<String> mBiddingUrlList, UnionRewardVideoAd winAd);



    /**
     * 判断是否加载完毕
     *
     * @return true 加载完毕，无需再进行下一个尝试
     *         false 未加载完毕，需要尝试下一个
     */
    boolean isLoadDone();

    /**
     * 加载失败
     * @param errorCode 错误码信息
     * @param errorInfo 错误码描述
     * @return true 直接结束，不尝试
     */
    boolean onError(final int errorCode, final String errorInfo);


}
